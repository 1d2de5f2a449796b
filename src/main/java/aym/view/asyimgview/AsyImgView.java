/*
 * ImageView that loads a bitmap from a URL on its own thread, caches decoded images by URL in one
 * static map shared by every instance, and sets the result on the main thread. imgUrl remembers
 * the latest request, so a late reply for an older URL is dropped. This matters when views are
 * reused in lists.
 */
package aym.view.asyimgview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import aym.util.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步加载网络图片的 ImageView，加载过的图片缓存在内存中
 */
public class AsyImgView extends ImageView {
	private static final String TAG = "AsyImgView";
	private static final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private String imgUrl;

	public AsyImgView(Context context) {
		super(context);
	}

	public AsyImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 加载 url 的图片；加载完成前 view 又换了 url 时，旧图片不再显示 */
	public void setImgUrl(final String url) {
		imgUrl = url;
		// url must not be null, because ConcurrentHashMap rejects null keys. A cache miss leaves
		// the current image showing until the download finishes.
		Bitmap cached = cache.get(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					// Data that is not a decodable image is neither cached nor shown.
					if (bitmap == null) {
						return;
					}
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(imgUrl)) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "load " + url + " failed: " + e.getMessage());
				}
			}
		}).start();
	}
}

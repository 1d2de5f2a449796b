/*
 * Loads the image at the path extra, scaled down by a power of two, and lets the user rotate it in
 * 90-degree steps. On save it writes a JPEG to the cache folder and returns that file's path.
 * Decoding happens once in onCreate, and each rotation replaces the bitmap field with a new
 * rotated copy. Saving captures the current bitmap and finishes only after the write succeeds. A
 * failed decode shows a failure toast and closes the screen.
 */
package com.telrivia.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telrivia.MyActivity;
import com.telrivia.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 注册头像的调整：显示 extra "path" 的图片，可左右旋转，保存后返回 RESULT_OK 与保存文件的 "path"。
 * extra "index" 为 "1" 时图片来自相册，"2" 时来自拍照
 */
public class CropImageActivity extends MyActivity implements View.OnClickListener {
	/** 保存的最大边长 */
	private static final int MAX_SIZE = 640;
	private ImageView image;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature request must come before any content view, so it precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);
		image = (ImageView) findViewById(R.id.gl_modify_avatar_image);
		findViewById(R.id.gl_modify_avatar_rotate_left).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_rotate_right).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(this);
		bitmap = decode(getIntent().getStringExtra("path"));
		if (bitmap == null) {
			toast.showToast(R.string.msg_load_data_failure);
			finish();
			return;
		}
		image.setImageBitmap(bitmap);
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, so the full image is never decoded just to measure
		// it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while both sides would still be at least MAX_SIZE after another
		// halving. For 3000 x 2000: at 2 the sides are 1500 x 1000, at 4 they would be 750 x 500,
		// so the sample stays 2. An unreadable file reports sizes of -1, the loop never runs, and
		// the second decode returns null.
		while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_modify_avatar_rotate_left:
			rotate(-90);
			break;
		case R.id.gl_modify_avatar_rotate_right:
			rotate(90);
			break;
		case R.id.gl_modify_avatar_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.gl_modify_avatar_save:
			save();
			break;
		}
	}

	private void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// filter true smooths the rotated pixels, and width and height swap on each 90-degree
		// turn.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		image.setImageBitmap(bitmap);
	}

	private void save() {
		loadingToast.show();
		// The current bitmap is captured, so a rotation during the write does not change what is
		// saved.
		final Bitmap result = bitmap;
		// A millisecond timestamp makes each saved file name different.
		final File file = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
		GLRequestExecutor.doAsync(new Runnable() {
			@Override
			public void run() {
				boolean saved;
				try {
					FileOutputStream out = new FileOutputStream(file);
					// compress returns false when it cannot encode; quality is 90 out of 100.
					saved = result.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (Exception e) {
					saved = false;
				}
				final boolean ok = saved;
				// The dialog and result are handled through runOnUiThread, because views must be
				// touched on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingToast.dismiss();
						if (ok) {
							setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
							finish();
						} else {
							// On failure the screen stays open, so saving can be tried again.
							toast.showToast(R.string.msg_load_data_failure);
						}
					}
				});
			}
		});
	}
}

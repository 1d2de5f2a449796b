/*
 * Binds each JsonMap row to a layout the way SimpleAdapter does: the value under key from[i] feeds
 * the view with id to[i]. TextView children get the value as text, and AsyImgView children get it
 * as an image URL after a default image is set. Row views are recycled through convertView and
 * bound again on each getView.
 */
package aym.view.listview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;

import java.util.List;

/**
 * 与 SimpleAdapter 相同地把 JsonMap 的 from 键绑定到 to 的 view：TextView 显示文字，
 * AsyImgView 加载图片地址（先显示默认图片）
 */
public class SimpleAsyImgAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<JsonMap<String, Object>> data;
	private final int resource;
	private final String[] from;
	private final int[] to;
	private final int defaultImgResource;

	public SimpleAsyImgAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.defaultImgResource = defaultImgResource;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its old content, so every bound child is overwritten below.
		View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		JsonMap<String, Object> item = data.get(position);
		// Pairs run to the shorter of the two arrays. A to id missing from the layout yields null,
		// which both instanceof checks skip.
		for (int i = 0; i < to.length && i < from.length; i++) {
			View child = view.findViewById(to[i]);
			String value = item.getStringNoNull(from[i]);
			if (child instanceof AsyImgView) {
				// Resetting to the default first stops a recycled row from showing the previous
				// row's image; 0 means no default image.
				if (defaultImgResource != 0) {
					((ImageView) child).setImageResource(defaultImgResource);
				}
				// An empty value leaves the default image in place.
				if (!TextUtils.isEmpty(value)) {
					((AsyImgView) child).setImgUrl(value);
				}
			} else if (child instanceof TextView) {
				((TextView) child).setText(value);
			}
		}
		return view;
	}
}

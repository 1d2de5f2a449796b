/*
 * Passes every argument unchanged to SimpleAsyImgAdapter and adds no behaviour of its own; it is
 * the common type for adapters whose rows hold clickable views.
 */
package com.telrivia.adapter;

import android.content.Context;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

/**
 * 条目内有可点击控件的列表的基类：按 from/to 绑定数据，子类在 getView 中设置各控件的点击
 */
public class HasClickAdapter extends SimpleAsyImgAdapter {

	public HasClickAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to,
			int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}

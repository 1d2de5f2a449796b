/*
 * Shows the text of a single notice with the list-item layout: the header row is hidden and only
 * the content text is shown. The text first comes from the message held by the MyLocation
 * singleton. If the intent carries a JSON "msg1" extra, its NoticeContent replaces that text.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import com.telrivia.AymActivity;
import com.telrivia.MyLocation;
import com.telrivia.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 通知的Activity
 * 
 */
public class NoticeDetaileActivity extends AymActivity {

	private final String TAG = "NoticeDetaileActivity";

	@ViewInject(id = R.id.item_notice_list_rl_top)
	private RelativeLayout rl_top;
	@ViewInject(id = R.id.item_notice_list_tv_context)
	private TextView tv_context;
	
	private JsonMap<String, Object> map;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化activity
		setContentView(R.layout.item_notice_list);
		initActivityTitle(getString(R.string.more_tv_6), true);
		tv_context.setVisibility(View.VISIBLE);
		rl_top.setVisibility(View.GONE);
		message = MyLocation.getInstance().getMyMassage();
		if (!TextUtils.isEmpty(message)) {
			tv_context.setText(message);// 对界面内容进行填充；
			Log.e("", "NoticeDetaileActivity map:\n" + message);
		}
		// Runs after the stored message, so a non-empty extra always wins over it.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("msg1"))) {
			map = JsonParseHelper.getJsonMap(getIntent().getStringExtra("msg1"));
			tv_context.setText(map.getStringNoNull("NoticeContent"));
		}
	}
}

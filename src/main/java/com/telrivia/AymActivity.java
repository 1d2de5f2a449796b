/*
 * Activity base that wraps every content view in the shared all_activity_view layout, inside the
 * view with id center, and fills in the shared title bar. initActivityTitle finds the title views
 * in that wrapper, so it must run after setContentView.
 */
package com.telrivia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 带公共标题栏(all_activity_top)的界面：内容放在 all_activity_view 的 center 中
 */
public class AymActivity extends MyActivity {

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent so the view can be added to the center container below.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		View root = getLayoutInflater().inflate(R.layout.all_activity_view, null);
		((ViewGroup) root.findViewById(R.id.center)).addView(view,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(root);
	}

	public void initActivityTitle(int titleResId) {
		initActivityTitle(getString(titleResId), false);
	}

	public void initActivityTitle(int titleResId, boolean showBack) {
		initActivityTitle(getString(titleResId), showBack);
	}

	/**
	 * @param showBack 显示返回按钮，点击关闭界面
	 */
	public void initActivityTitle(String title, boolean showBack) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		View back = findViewById(R.id.btn_back);
		// INVISIBLE keeps the button's space so the title stays in place; the click listener is
		// attached either way.
		back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Shows the courier guide layout without a window title and sets its title text.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.telrivia.MyActivity;
import com.telrivia.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 使用向导
 */
public class CourierGuideActivity extends MyActivity {
	@ViewInject(id = R.id.courier_guid_tv_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature request has to come before any content is set, so it precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courier_guide);
		// tv_title is read right after setContentView, so this relies on the @ViewInject field
		// being filled by then.
		tv_title.setText(R.string.more_tv_3);
	}
}

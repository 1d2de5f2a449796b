/*
 * Base activity that requests portrait orientation on every resume, changing it only when another
 * orientation is currently requested.
 */
package com.telrivia;

import android.content.pm.ActivityInfo;

import aym.activity.AAAAcitivty;

/**
 * 强制竖屏显示的Activity
 * */
public class IntrusionActivity extends AAAAcitivty{

	@Override
	protected void onResume() {
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}

/*
 * Base activity whose onCreate builds the request helper, the replacing toast, the loading dialog
 * and the request error texts that subclasses use. The error array is indexed by the index GetData
 * passes to its callback.
 */
package com.telrivia;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import aym.view.toast.LoadingToast;
import aym.view.toast.Toast;

import com.baidu.location.LocationClient;
import com.telrivia.util.getdata.GetData;

/**
 * 每个界面的基类：网络请求、提示、加载框、请求失败的提示文字与定位
 */
public class MyActivity extends IntrusionActivity {
	protected GetData getData;
	protected Toast toast;
	protected LoadingToast loadingToast;
	/** 请求失败时的提示，按 GetData 回调的下标取 */
	protected String[] error;
	protected LocationClient mLocClient;
	/** 界面自己注册的广播接收者，InitActivity 启动时注销 */
	protected BroadcastReceiver goShoppingCartBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These helpers are built after super.onCreate, so a subclass must call super.onCreate
		// before it uses them.
		getData = new GetData(this);
		toast = new Toast(this);
		loadingToast = new LoadingToast(this);
		error = getResources().getStringArray(R.array.getdata_msg);
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed before the activity goes away, so it is not left on a
		// closed window.
		loadingToast.dismiss();
		super.onDestroy();
	}

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}
}

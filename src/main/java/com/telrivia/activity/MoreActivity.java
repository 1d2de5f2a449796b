/*
 * Builds the "More" menu: each row opens another screen, and the exit button opens a two-option
 * dialog. Both options broadcast START_SERVICE and post the end-work request. The first then stops
 * location and closes the dialog. The second runs initGPS, which also marks the user logged out in
 * the local database, opens the login screen and stops location. A receiver for "indexActivity" is
 * registered in onStart and removed in onStop, but it ignores what it gets. The database manager
 * is set up in onCreate only when the StringUtil checks allow it.
 */
package com.telrivia.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrivia.BackstageService;
import com.telrivia.MyActivity;
import com.telrivia.MyLocation;
import com.telrivia.R;
import com.telrivia.util.StringUtil;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;
import com.telromex.express.sql.DBManager;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 更多
 *
 */
public class MoreActivity extends MyActivity {
	/**
	 * Stays null unless load_Customer ran in onCreate; initGPS checks for that before updating.
	 */
	private DBManager myDbManager;

	/**
	 * A new instance is created and registered in each onStart and unregistered in onStop;
	 * unregistering a receiver that was never registered would throw.
	 */
	private MoreReceiver mReceiver;

	@ViewInject(click = "top_iv_left", id = R.id.more_iv_top_left)
	private ImageView top_iv_left;

	@ViewInject(click = "ll_1", id = R.id.more_ll_1)
	private LinearLayout ll_1;
	@ViewInject(click = "ll_2", id = R.id.more_ll_2)
	private LinearLayout ll_2;
	@ViewInject(click = "ll_3", id = R.id.more_ll_3)
	private LinearLayout ll_3;
	@ViewInject(click = "ll_4", id = R.id.more_ll_4)
	private LinearLayout ll_4;
	@ViewInject(click = "ll_5", id = R.id.more_ll_5)
	private LinearLayout ll_5;

	@ViewInject(click = "bottom_iv_center", id = R.id.more_btn_exit)
	private Button more_btn_exit;

	/**
	 * Rebuilt on every showDialog; the click listener cancels it, so it relies on showDialog
	 * having run first.
	 */
	Dialog dialogExit;

	/**
	 * 点击上下班进行开启关闭服务跳转至界面
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Ids belong to rows in item_exit_dialog, the view built in showDialog.
			switch (v.getId()) {
			case R.id.item_edit_dialog_ll_1:
				// First option: broadcast, post the end-work request, stop location and close the
				// dialog, leaving this screen open.
				startOrStopWork(START_SERVICE);
                ThreadPoolManager.getInstance().execute(
                        CourierEndActivity);
                MyLocation.getInstance().exit();
                dialogExit.cancel();
                break;
			case R.id.item_edit_dialog_ll_2:
                // Second option sends the same broadcast, then ends work and logs out through
                // initGPS.
                startOrStopWork(START_SERVICE);
                initGPS();
                dialogExit.cancel();
                break;
			}
		}
	};

	/**
	 * 
	 * 联网请求，下班请求服务器
	 * 
	 */
	private Runnable CourierEndActivity = new Runnable() {

		@Override
		public void run() {
			// Parameters are read from the application when the worker thread runs, not when the
			// task is queued.
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("ActivityId", getMyApplication().getStartworkId());
			par.put("CourierId", getMyApplication().getUserId_2());
			par.put("EndAddress", getMyApplication().getLocationAddr());
			par.put("EndY", getMyApplication().getLatitude());
			par.put("EndX", getMyApplication().getLongitude());

			// The reply goes to callBack, whose body is empty, so the result of request 130 is
			// never checked.
			getData.doPost(callBack,"http://app.courier-express.example/CommandHandler.ashx", par,
					"CourierEndActivity", 130);

			// Clears the stored activity id once the post call returns, so a later end-work
			// request sends null as ActivityId.
			getMyApplication().setStartworkId(null);
		}
	};

	/**
	 * 
	 * 线程启动后处理回传信息
	 * 
	 */
	private GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {

		@Override
		public void response(String msage, int what,int index) {

		}
	};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// Registers this activity with the MyLocation singleton, whose exit() both dialog options
		// call.
		MyLocation.getInstance().addData_activity(this);
		// The database is loaded when judgeTelriviaDB is not -1, or when it is -1 and
		// getCompareSize is at least 300; for example, -1 with a size of 120 skips loading and
		// leaves myDbManager null.
		if (StringUtil.judgeTelriviaDB() == -1) {
			long compareSize = StringUtil.getCompareSize();
			if (300 <= compareSize) {
				load_Customer();
			}
		} else {
			load_Customer();
		}

	}

    public void login(View view) {
    }

    public void bottom_iv_center(View view) {
		showDialog();
	}

	private void showDialog() {
		dialogExit = new Dialog(this, R.style.loginDialogTheme); // 定义全屏弹出框
		dialogExit.setCanceledOnTouchOutside(false); // 设置点击对话框之外的区域，对话框不自动消失
		// Still cancelable with the back key, although outside touches are ignored.
		dialogExit.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.item_exit_dialog, null);
		LinearLayout ll_1 = (LinearLayout) view
				.findViewById(R.id.item_edit_dialog_ll_1);
		LinearLayout ll_2 = (LinearLayout) view
				.findViewById(R.id.item_edit_dialog_ll_2);
		// Both rows share one listener, which tells them apart by view id.
		ll_1.setOnClickListener(onClickListener);
		ll_2.setOnClickListener(onClickListener);
		dialogExit.setContentView(view);
		dialogExit.show();
	}

	/**
	 * 停止后台服务
	 */
	public void stopService() {
		Intent myIntent = new Intent(this, BackstageService.class);
		stopService(myIntent);
	}

	/**
	 * 下班并退出登录
	 */
	private void initGPS() {
        // 下班请求服务器
        ThreadPoolManager.getInstance().execute(CourierEndActivity);
		// Sets the server count to -1 before logging out.
		getMyApplication().setServerCount(-1);
		// Source of the saved userPhone, which defaults to "" if absent.
		SharedPreferences sp = this.getSharedPreferences("sp_userinfo", MODE_APPEND);

		this.toast.showToast(getMyApplication().getUserPhone());
		// Skipped when the database was not loaded in onCreate; otherwise passes null together
		// with the saved phone.
		if (myDbManager != null)
			myDbManager.update_UserLogin(null, sp.getString("userPhone", ""));
		Intent intent = new Intent(this, UserLoginActivity.class);
		// Extra msg1 "2" tells the login screen how it was opened.
		intent.putExtra("msg1", "2");
		startActivity(intent);
		// 停止GPS,关闭数据库 关闭程序
		MyLocation.getInstance().exit();
	}

    public void top_iv_left(View view) {
		finish();
	}

	/**
	 * 排行榜
	 */
	public void ll_1(View view) {
		// Each row handler opens one screen with an explicit intent and keeps this screen on the
		// back stack.
		Intent intent = new Intent(this, RanklistActivity.class);
		startActivity(intent);
	}

	/**
	 * 推荐给好友
	 */
	public void ll_2(View view) {
		Intent intent = new Intent(this, UserRecommendedActivity.class);
		startActivity(intent);
	}

	/**
	 * 使用向导
	 */
	public void ll_3(View view) {
		Intent intent = new Intent(this, CourierGuideActivity.class);
		startActivity(intent);
	}

	/**
	 * 公告
	 */
	public void ll_4(View view) {
		Intent intent = new Intent(this, NoticeListActivity.class);
		startActivity(intent);
	}

	/**
	 * 系统设置
	 */
	public void ll_5(View view) {
		Intent intent = new Intent(this, SystemSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 常见问题
	 */
	public void ll_6(View view) {
		Intent intent = new Intent(this, ProblemActivity.class);
		startActivity(intent);
	}

	/**
	 * 运费标准
	 */
	public void ll_7(View view) {
		Intent intent = new Intent(this, FreightActivity.class);
		startActivity(intent);
	}

	/**
	 * 银行卡
	 */
	public void ll_8(View view) {
		Intent intent = new Intent(this, BankCardActivity.class);
		startActivity(intent);
	}

	private void load_Customer() {
		// Gets the shared DBManager and makes sure the user-login table exists before initGPS
		// updates it.
		myDbManager = DBManager.getInstance(this);
		myDbManager.createUserLoginTable();
	}

	/**
	 * Sent as the indexServiceId extra by both dialog options.
	 */
	private final int START_SERVICE = 1800;

	private void startOrStopWork(int serviceId) {
		Intent intent = new Intent();
		// Implicit broadcast with action "com.telrivia.service", carrying the given id.
		intent.setAction("com.telrivia.service");
		intent.putExtra("indexServiceId", serviceId);
		sendBroadcast(intent);
	}

	/**
	 * 新建广播接收器
	 */
	public class MoreReceiver extends BroadcastReceiver {

		/**
		 * Empty, so "indexActivity" broadcasts are received but have no effect.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	protected void onStart() {
		// RECEIVER_NOT_EXPORTED below means only broadcasts from this app or the system reach it.
		mReceiver = new MoreReceiver();
		// 实例化过滤器
		IntentFilter intentFilter = new IntentFilter();
		// 添加过滤的Action值
		intentFilter.addAction("indexActivity");
		// 注册广播接收器
		registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		super.onStart();
	}

	@Override
	protected void onStop() {

		// Unregistered before super.onStop, matching the registration in onStart.
		unregisterReceiver(mReceiver);// 注销广播接收器
		super.onStop();
	}

}

/*
 * Singleton holding three pieces of app state: location requests through LocationClient, a list of
 * opened activities that exit finishes together, and the text of the clicked push message.
 * getInstance(Context) must run once before the no-argument getInstance, which otherwise returns
 * null.
 */
package com.telrivia;

import android.app.Activity;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位（百度定位），打开的界面列表（exit 时全部关闭），以及被点击的推送消息
 */
public class MyLocation {
	private static MyLocation instance;
	private final Context context;
	private final List<Activity> activities = new ArrayList<Activity>();
	private String myMassage;

	public interface LocateCallBack {
		void setText(Double latitude, Double longitude, String address, String province, String city, String district);
	}

	private MyLocation(Context context) {
		// The application context is kept, so the singleton does not hold an Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized MyLocation getInstance(Context context) {
		if (instance == null) {
			instance = new MyLocation(context);
		}
		return instance;
	}

	public static MyLocation getInstance() {
		return instance;
	}

	/**
	 * 开始定位，结果回调 callBack
	 * @param client 为 null 时新建一个
	 */
	public void loadAddre(final LocateCallBack callBack, LocationClient client) {
		if (client == null) {
			client = new LocationClient(context);
		}
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each location the client delivers is passed to callBack, with latitude and
				// longitude boxed as Double.
				callBack.setText(location.getLatitude(), location.getLongitude(), location.getAddrStr(),
						location.getProvince(), location.getCity(), location.getDistrict());
			}
		});
		client.start();
	}

	public void addData_activity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭所有记录的界面 */
	public void exit() {
		// Activities already finishing are skipped, and the list is cleared afterwards so a later
		// exit does not touch them again.
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	public String getMyMassage() {
		return myMassage;
	}

	public void setMyMassage(String myMassage) {
		this.myMassage = myMassage;
	}
}

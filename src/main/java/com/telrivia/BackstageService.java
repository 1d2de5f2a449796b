/*
 * Runs in the background as a started service that tracks a courier's location, uploads track
 * points, polls for active orders and counts online time, driven by broadcasts with action
 * "com.telrivia.service" and reporting back through "indexActivity" broadcasts. Every periodic
 * task is a Runnable that reschedules itself on the one main-thread Handler, and network requests
 * run on the ThreadPoolManager pool with results going to the shared callBack. Location fixes
 * arrive through callBack2, which stores the position that the tracking loop and track uploads
 * read. Online time and order count are kept per userId and per day as a JSON list under
 * "dataList" in the "sp_userinfo" preferences, so userId must be set by a command before the time
 * code runs.
 */
package com.telrivia;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import com.baidu.location.LocationClient;
import com.telrivia.util.LogUtil;
import com.telrivia.util.StringUtil;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.GetDataConfing;
import com.telrivia.util.getdata.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackstageService extends Service {

	/** 底层 Service **/
	private final String TAG = "BackstageService";

	/**
	 * Created lazily by startLocation; commands 1001 and 1800 stop it and set it to null, so a
	 * later 1000 builds a new one, while 1600 stops it but keeps reusing it.
	 */
	protected LocationClient mLocClient;
	private IBinder binder = new LocalBinder();
	/** 唯一标示 **/
	private String userId;
	/** 声明一个处理器用来接受Handler **/
	Handler handler = new Handler();
	/**
	 * 位置服务的网络连接对象
	 */
	GetData getData;
	/**
	 * 接收 Activity 发送的指令
	 */
	CommandReceiver myReceiver;
	/** Amend Data */
	SharedPreferences time_Preferences;
	/** 拉取订单的请求参数 **/
	StringBuffer sBuffer;
	/** 省份 **/
	private String Province;
	/** 城市 **/
	private String City;
	/** 县地区 **/
	private String District;
	/** 上报次数累计 **/
	private int reportNumber;
	/**
	 * Also serves as a flag: commands 1000 and 1600 set it to -1 so the next valid fix starts the
	 * tracking loop, and each tracking run resets it to 0 so later fixes do not restart the loop.
	 */
	private int distance;
	/** 自动上传 轨迹信息 (秒) **/
	private int ReportingTime = 300;
	/**
	 * -1.0 means no fix yet; the tracking loop and callBack2 only act when latitude is positive.
	 */
	private Double latitude = -1.0;
	private Double longitude = -1.0;
	/**
	 * Position of the last track upload, used as the baseline for the distance check.
	 */
	private Double twoLatitude = -1.0;
	private Double twoLongitude = -1.0;
	/** 订单信息 **/
	private int serviceType = 0;
	/**
	 * Sent as IsAppointment and in the polling string; it is updated together with serviceType
	 * whenever a command carries serviceType.
	 */
	private int checkLeft = 0;
	/** list 时 累加1 */
	private int orderNum;
	/** Map onLine time */
	private int hour;
	/**
	 * Goes up by 5 on each online-time tick and rolls into hour when it is exactly 60.
	 */
	private int minute;
	/**
	 * Zero-padded text forms used in the formatted message; the null check in command 1102 treats
	 * null as nothing loaded yet.
	 */
	private String st_hour;
	private String st_minute;
	private String st_orderNum;
	private int second;
	private PendingIntent pintent;
	private PowerManager.WakeLock mWakeLock;
	MyApplication myApplication;
	/**
	 * Once a 1102 command has set it, refreshTime also saves orderNum and not only the time.
	 */
	private int updateOrderNum;
	private GetOrders getOrders;

	/**
	 * 添加快递员 在线上报轨迹
	 */
	private Runnable submitCourierTracking = new Runnable() {
		@Override
		public void run() {
			try {
				// Forced report when the counter reaches 1, 11, 21 and so on. After command 1000
				// the counter is 0, so the first run makes it 1, uploads and keeps 1. Runs 2 to 10
				// upload only after a move of more than 100, and the run that reaches 11 uploads
				// again. At 300 s per run that is at least one upload every 3000 s.
				reportNumber++;
				// 每 10 次上报一次当前位置
				if (1 == reportNumber % 10) {
					if (0 < latitude) {
						twoLatitude = latitude;
						twoLongitude = longitude;
						// 添加快递员上报地址
						addAddress();
						reportNumber = 1;
					} else {
						// Without a fix the counter goes back to 0, so the next run tries a forced
						// upload again.
						reportNumber = 0;
					}
				}
				// 位置移动超过 100m 时上报
				else {
					if (0 < latitude) {
						distance = (int) StringUtil.GetDistance(longitude,
								latitude, twoLongitude, twoLatitude);
						if (100 < distance) {
							// 添加快递员上报地址
							addAddress();
							twoLatitude = latitude;
							twoLongitude = longitude;
							reportNumber = 1;
						}
					}
				}
				// Clears the -1 flag so that later fixes in callBack2 do not repost this loop.
				distance = 0;
				// Rescheduling happens only when the steps above finish without throwing; 300 s
				// becomes 300000 ms.
				handler.postDelayed(submitCourierTracking, ReportingTime * 1000);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 活动订单列表
	 */
	private Runnable GetTimeOrder = new Runnable() {
		@Override
		public void run() {
			// One-shot order request, started by command 1300 on the pool; the
			// GetTimeOrderMark2101 tag makes callBack broadcast any orders it returns.
			HashMap<String, Object> par = new HashMap<String, Object>();

			par.put("ServiceType", serviceType);
			par.put("IsAppointment", checkLeft);
			par.put("CourierId", userId);

			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par,
					"GetTimeOrder", GetDataConfing.GetTimeOrderMark2101);
		}
	};

	/**
	 * Polling loop: each run hands one request to the pool and posts itself again after times
	 * seconds (10 by default, or the value sent with command 1202). A new interval applies from
	 * the next reschedule.
	 */
	public class GetTimeOrderSimplifyClass implements Runnable {

		private int times = 10;

		public void setTimes(int time) {
			times = time;
		}

		@Override
		public void run() {
			if (getOrders == null)
				getOrders = new GetOrders();
			ThreadPoolManager.getInstance().execute(getOrders);
			// Reposts the shared field instance, so removeCallbacks(GetTimeOrderSimplify) can
			// cancel the loop.
			handler.postDelayed(GetTimeOrderSimplify, times * 1000);
			LogUtil.Log(TAG, "GetTimeOrderSimplify timely = " + times);
		}
	}

	GetTimeOrderSimplifyClass GetTimeOrderSimplify = new GetTimeOrderSimplifyClass();

	class GetOrders implements Runnable {

		@Override
		public void run() {
			try {
				// 快递id、快递当前状态和快递服务类型
				if (null == sBuffer)
					sBuffer = new StringBuffer();

				// The buffer is reused, so it is emptied first; otherwise each poll would add to
				// the previous string.
				sBuffer.delete(0, sBuffer.length());

				// Builds "userId,checkLeft,serviceType", for example "c7,1,2", and sends it as the
				// single parameter sBuffer.
				sBuffer.append(userId).append(",").append(checkLeft)
						.append(",").append(serviceType);

				HashMap<String, Object> par = new HashMap<String, Object>();
				par.put("sBuffer", sBuffer);

				getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par,
						"GetTimeOrderSimplify", GetDataConfing.GetTimeOrderSimplifyMark2100);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 快递员在线时间
	 */
	private Runnable updateOnLineTime = new Runnable() {
		@Override
		public void run() {
			try {

				// Loads today's stored values for userId, or zeroes them for a new day, before
				// they are counted.
				initializeTime();

				// 满 60 分钟进一小时
				if (60 == minute) {
					hour++;
					minute = 0;
				}

				// Pads to two digits: 7 becomes "07", 12 stays "12".
				if (10 <= hour)
					st_hour = hour + "";
				else
					st_hour = "0" + hour;

				if (10 <= minute)
					st_minute = minute + "";
				else
					st_minute = "0" + minute;

				String order_num = String.format(
						getString(R.string.index_order_num), orderNum, st_hour,
						st_minute);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Index 1 carries the formatted order/time text and the raw order count.
				bundle.putSerializable("index", 1);
				bundle.putSerializable("orderNum", order_num);
				bundle.putSerializable("num", orderNum);
				intent.setAction("indexActivity");
				intent.putExtras(bundle);// 加进去
				sendBroadcast(intent);

				// Added after the broadcast, so each message shows the time before the current
				// 5-minute interval.
				minute = minute + 5;

				refreshTime();

				// 300000 ms, matching the 5 minutes added per tick.
				handler.postDelayed(updateOnLineTime, 5 * 60 * 1000);
			} catch (Exception e) {
			}
		}
	};

	public class LocalBinder extends Binder {
		/* 获取提供接口的Service对象 */
		BackstageService getService() {
			return BackstageService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients cannot bind; the service is driven only by start calls and command broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		// The cast requires the application class to be MyApplication, which shares the latest
		// position and address with other components.
		myApplication = (MyApplication) getApplicationContext();
		getData = new GetData(getApplicationContext());
		// A partial wake lock is held from creation to destruction so the CPU keeps running the
		// Handler loops while the screen is off.
		acquireWakeLock();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// All three loops are cancelled first so that none of them runs on the destroyed instance.
		handler.removeCallbacks(GetTimeOrderSimplify);
		handler.removeCallbacks(submitCourierTracking);
		handler.removeCallbacks(updateOnLineTime);

		Log.e(TAG, "服务销毁onDestroy");
		// Starting itself again from onDestroy makes the system create a new instance after this
		// one is stopped.
		Intent localIntent = new Intent();
		localIntent.setClass(this, BackstageService.class);
		this.startService(localIntent);
		releaseWakeLock();
		unregisterReceiver(myReceiver);

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "开始服务onStartCommand");
		System.out.println("onStartCommand");

		// 实例化广播接收者，服务再次启动时沿用已注册的接收者
		if (null == myReceiver) {
			myReceiver = new CommandReceiver();
			// 创建一个添加好Action的对象IntentFilter
			IntentFilter filter = new IntentFilter();
			// 添加广播接收者接收的样式
			filter.addAction("com.telrivia.service");
			// 注册广播接收者，只收本应用的指令
			BackstageService.this.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}

		// Each start broadcasts index 5 with orderNum "-1".
		Intent intentReceiver = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("index", 5);
		bundle.putSerializable("orderNum", "-1");
		intentReceiver.setAction("indexActivity");
		intentReceiver.putExtras(bundle);
		sendBroadcast(intentReceiver);

		// The return value comes from Service's default implementation; the START_STICKY passed
		// here is only the flags argument.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * Reads the fields when it runs on the pool, so it sends the newest position and not the one
	 * from when it was queued. Latitude goes as TrackingY and longitude as TrackingX, and what
	 * 2000 lets callBack retry a failed upload.
	 */
	class AddCourierAddress implements Runnable {

		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();

			par.put("CourierId", userId);
			par.put("Province", Province);
			par.put("City", City);
			par.put("District", District);
			par.put("Address", myApplication.getLocationAddr());

			par.put("TrackingY", latitude);
			par.put("TrackingX", longitude);

			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par,
					"AddCourierTracking", 2000);
		}

	}

	private AddCourierAddress addCourierAddress;

	/**
	 * One runnable instance is reused for every upload.
	 */
	private void addAddress() {
		if (null == addCourierAddress)
			addCourierAddress = new AddCourierAddress();

		ThreadPoolManager.getInstance().execute(addCourierAddress);
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		if (null == mLocClient)
			mLocClient = new LocationClient(getApplicationContext());
		// MyLocation reports fixes through callBack2 using the given client.
		MyLocation myLocation = MyLocation.getInstance(this);
		myLocation.loadAddre(callBack2, mLocClient);
	}

	private MyLocation.LocateCallBack callBack2 = new MyLocation.LocateCallBack() {

		@Override
		public void setText(Double latitude, Double longitude, String address,
				String Province, String City, String District) {
			// Fixes with an empty address or a non-positive latitude are ignored, so the last good
			// position stays in place.
			if (!TextUtils.isEmpty(address)) {
				if (0 < latitude) {
					BackstageService.this.Province = Province;
					BackstageService.this.City = City;
					BackstageService.this.District = District;

					BackstageService.this.latitude = latitude;
					BackstageService.this.longitude = longitude;

					myApplication.setLatitude(BackstageService.this.latitude);
					myApplication.setLongitude(BackstageService.this.longitude);
					myApplication.setLocationAddr(address);

					// Only true after command 1000 or 1600 and before the first tracking run.
					// Removing first keeps a single loop pending, and the immediate post makes the
					// first run a forced upload.
					if (-1 == distance) {
						handler.removeCallbacks(submitCourierTracking);
						handler.post(submitCourierTracking);
					}
				}
			}
		}
	};

	public class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Without an indexServiceId extra the default 1 falls through to default, but userId
			// and serviceType are still updated.
			int indexServiceId = intent.getIntExtra("indexServiceId", 1);

			if (!(TextUtils.isEmpty(intent.getStringExtra("userId")))) {
				userId = intent.getStringExtra("userId");
			}

			// checkLeft becomes -1 when serviceType is sent without checkLeft.
			if (-1 != intent.getIntExtra("serviceType", -1)) {
				serviceType = intent.getIntExtra("serviceType", -1);
				checkLeft = intent.getIntExtra("checkLeft", -1);
			}

			Log.e(TAG, "bb=:" + indexServiceId);
			switch (indexServiceId) {

			// Sets the order count; if no time has been loaded yet it starts from 00:00, saves,
			// and broadcasts index 1 like the online-time tick.
			case 1102:
				updateOrderNum = 1102;

				if (-1 != intent.getIntExtra("num", -1))
					orderNum = intent.getIntExtra("num", -1);

				if (null == st_minute || null == st_hour) {
					st_minute = "0";
					st_hour = "0";
					hour = 0;
					minute = 0;
				}
				refreshTime();

				String order_num = String.format(
						getString(R.string.index_order_num), orderNum, st_hour,
						st_minute);

				Log.e(TAG, "order_num:" + order_num);

				Intent intentReceiver = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("index", 1);
				bundle.putSerializable("num", orderNum);
				bundle.putSerializable("orderNum", order_num);
				intentReceiver.setAction("indexActivity");
				intentReceiver.putExtras(bundle);// 加进去
				sendBroadcast(intentReceiver);
				break;
			// Starts tracking: the next valid fix runs the loop with a forced upload. If a client
			// already exists, location is not restarted here.
			case 1000:

				reportNumber = 0;
				distance = -1;
				twoLatitude = latitude;
				twoLongitude = longitude;

				if (null == mLocClient) 
					startLocation();
				break;
			// Stops polling, tracking and location; the online-time loop keeps running.
			case 1001:

				handler.removeCallbacks(GetTimeOrderSimplify);
				handler.removeCallbacks(submitCourierTracking);
				if (null != mLocClient) {
					mLocClient.stop();
					mLocClient = null;
				}
				break;
			// A missing or non-numeric "timely" extra makes Integer.valueOf throw here.
			case 1202:
				GetTimeOrderSimplify.setTimes(Integer.valueOf(intent
						.getStringExtra("timely")));
				break;
			// Removing before posting keeps only one polling loop queued.
			case 1200:
				handler.removeCallbacks(GetTimeOrderSimplify);
				handler.post(GetTimeOrderSimplify);
				break;
			case 1201:
				handler.removeCallbacks(GetTimeOrderSimplify);
				break;
			case 1100:
				handler.removeCallbacks(updateOnLineTime);
				handler.post(updateOnLineTime);

				break;
			case 1101:

				handler.removeCallbacks(updateOnLineTime);
				break;
			case 1300:
				ThreadPoolManager.getInstance().execute(GetTimeOrder);
				break;
			// Full restart: position is reset for tracking, location restarts on the same client,
			// and the online-time and polling loops restart at once.
			case 1600:
				if (null != mLocClient) {
					mLocClient.stop();
				}
				reportNumber = 0;
				distance = -1;
				twoLatitude = latitude;
				twoLongitude = longitude;
				startLocation();

				handler.removeCallbacks(updateOnLineTime);
				handler.post(updateOnLineTime);
				handler.removeCallbacks(GetTimeOrderSimplify);
				handler.post(GetTimeOrderSimplify);
				break;
			case 1800:
				// 当日条目数还原为 0
				hour = 0;
				minute = 0;
				orderNum = 0;
				handler.removeCallbacks(GetTimeOrderSimplify);
				handler.removeCallbacks(submitCourierTracking);
				handler.removeCallbacks(updateOnLineTime);
				if (null != mLocClient) {
					mLocClient.stop();
					mLocClient = null;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 网络请求回调
	 */
	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {

		@Override
		public void response(String msage, int what, int index) {
			// An index other than -1 counts as failure; only track uploads (what 2000) are
			// retried, and each failure queues another upload at once.
			if (-1 != index) {
				if (2000 == what) {
					// 轨迹上传失败后重新上传
					addAddress();
				}
			} else {

				JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
				Log.d(TAG,
						String.format(getString(R.string.tojson), what) + data);
				// Orders are broadcast only when ResultFlag is "1", MessageContent is not "0",
				// isOk1 accepts it, and Result is a non-empty list; the list goes out as JSON with
				// index 2.
				if ("1".equals(data.getStringNoNull("ResultFlag"))) {
					if ("0".equals(data.getStringNoNull("MessageContent"))) {
					} else {
						JsonMap<String, Object> data_ = data
								.getJsonMap("MessageContent");
						if (getData.isOk1(data_)) {
							if ((GetDataConfing.GetTimeOrderMark2101 == what)
									|| (GetDataConfing.GetTimeOrderSimplifyMark2100 == what)) {

								List<JsonMap<String, Object>> data_list = data_
										.getList_JsonMap("Result");

								if (null != data_list && 0 < data_list.size()) {
									Intent intent = new Intent();
									JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
									Bundle bundle = new Bundle();
									bundle.putSerializable("index", 2);
									bundle.putSerializable("orderData",
											util.listJsonMap2Json(data_list));
									intent.setAction("indexActivity");
									intent.putExtras(bundle);// 加进去
									sendBroadcast(intent);

									if (GetDataConfing.GetTimeOrderMark2101 == what) {
										android.util.Log
												.v(TAG,
														"接送消息方式：信鸽推送");
									} else if (GetDataConfing.GetTimeOrderSimplifyMark2100 == what) {
										android.util.Log
												.v(TAG,
														"拉取方式： 主动拉取");
									}
								}

							}
						}
					}
				}
			}
		}
	};

	/**
	 * Finds the entry whose timeId is userId. For today it loads hour, minute and orderNum; for
	 * another date it zeroes them and rewrites the date. With no stored list it creates a list
	 * holding one entry with the current values, and if the list has no entry for userId it
	 * appends one. The list is then saved back.
	 */
	private void initializeTime() {

		if (null != time_Preferences) {
			time_Preferences = null;
		}

		time_Preferences = getSharedPreferences("sp_userinfo",
				Context.MODE_APPEND);

		boolean isbool = false;
		List<JsonMap<String, Object>> data_list = null;
		// 第一次进入后写入本地 大集合
		if (!TextUtils.isEmpty(time_Preferences.getString("dataList", ""))) {
			data_list = JsonParseHelper.getList_JsonMap(time_Preferences
					.getString("dataList", ""));
			// 遍历集合 找到 符合条件的 JsonMap
			for (int i = 0; i < data_list.size(); i++) {

				JsonMap<String, Object> jsonMap = data_list.get(i);

				// userId must be non-null here; the exception would be caught by
				// updateOnLineTime's catch.
				if (userId.equals(jsonMap.getStringNoNull("timeId"))) {
					if (jsonMap.getStringNoNull("data").equals(
							StringUtil.getData_yyyy_MM_dd())) {
						st_hour = jsonMap.getStringNoNull("hour");
						st_minute = jsonMap.getStringNoNull("minute");
						st_orderNum = jsonMap.getStringNoNull("orderNum");

						if (!TextUtils.isEmpty(st_hour))
							hour = Integer.parseInt(st_hour);
						if (!TextUtils.isEmpty(st_minute))
							minute = Integer.parseInt(st_minute);
						if (!TextUtils.isEmpty(st_orderNum))
							orderNum = Integer.parseInt(st_orderNum);

					} else {
						hour = 0;
						minute = 0;
						orderNum = 0;
						jsonMap.put("orderNum", orderNum);
						jsonMap.put("hour", hour);
						jsonMap.put("data", StringUtil.getData_yyyy_MM_dd());
						jsonMap.put("minute", minute);
					}
					isbool = true;
				}
			}
		} else {
			if (!isbool) {
				data_list = new ArrayList<JsonMap<String, Object>>();
			}

			JsonMap<String, Object> map = new JsonMap<String, Object>();
			map.put("hour", hour);
			map.put("minute", minute);
			map.put("data", StringUtil.getData_yyyy_MM_dd());
			map.put("orderNum", orderNum);
			map.put("timeId", userId);

			data_list.add(map);
			isbool = true;
		}

		if (!isbool) {
			JsonMap<String, Object> map = new JsonMap<String, Object>();
			map.put("hour", hour);
			map.put("minute", minute);
			map.put("data", StringUtil.getData_yyyy_MM_dd());
			map.put("orderNum", orderNum);
			map.put("timeId", userId);

			data_list.add(map);
		}

		/** 将 data_list 集合 转 Json 存起来 */
		JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
		time_Preferences.edit()
				.putString("dataList", util.listJsonMap2Json(data_list))
				.commit();
	}

	/**
	 * Writes the current hour and minute, plus orderNum once 1102 has been seen, into every entry
	 * for userId regardless of date. It never adds an entry, so initializeTime must have created
	 * one first.
	 */
	private void refreshTime() {

		if (null != time_Preferences) {
			time_Preferences = null;
		}

		time_Preferences = getSharedPreferences("sp_userinfo",
				Context.MODE_APPEND);

		List<JsonMap<String, Object>> data_list = null;

		if (!TextUtils.isEmpty(time_Preferences.getString("dataList", ""))) {

			data_list = JsonParseHelper.getList_JsonMap(time_Preferences
					.getString("dataList", ""));
			for (int i = 0; i < data_list.size(); i++) {

				JsonMap<String, Object> jsonMap = data_list.get(i);
				if (userId.equals(jsonMap.getStringNoNull("timeId"))) {
					if (1102 == updateOrderNum) {
						jsonMap.put("orderNum", orderNum);
					}

					jsonMap.put("hour", hour);
					jsonMap.put("minute", minute);
				}
			}
		}

		/** 将 data_list 集合 转 Json 存起来 */
		JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
		time_Preferences.edit()
				.putString("dataList", util.listJsonMap2Json(data_list))
				.commit();
	}

	private void acquireWakeLock() {
		// The null check prevents acquiring a second lock on repeated calls.
		if (null == mWakeLock) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, TAG);

			if (null != mWakeLock) {
				mWakeLock.acquire();
			}
		}
	}

	// 释放设备电源锁
	private void releaseWakeLock() {
		if (null != mWakeLock) {
			mWakeLock.release();
			// Set to null so that a later acquire creates a fresh lock.
			mWakeLock = null;
		}
	}

}

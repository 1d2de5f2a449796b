/*
 * The courier's main screen: it starts and ends a work shift, polls the server for open orders,
 * lets the courier grab the listed orders, reports the courier's position on a timer, and keeps a
 * per-user count of today's online time and orders in SharedPreferences. Button handlers and
 * Handler runnables hand each server request to ThreadPoolManager, and every reply comes back
 * through callBack, which uses the index to tell the requests apart. checkCenter is the state of
 * the center button, and checkOperation gates polling. data_order and reverse_order hold the order
 * list that the handlers, callBack and the adapter's delete callback all change. The order poll,
 * the location report and the online-time update are each a runnable that posts itself again, so a
 * chain stops only when its callbacks are removed.
 */
package com.telrivia.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.view.toast.Toast;

import com.baidu.location.LocationClient;
import com.telrivia.MyActivity;
import com.telrivia.MyLocation;
import com.telrivia.R;
import com.telrivia.adapter.IndexOrderAdapter;
import com.telrivia.util.DataUtil;
import com.telrivia.util.StringUtil;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class IndexBackupsActivity extends MyActivity {
	private final String TAG = "IndexActivity";
	@ViewInject(id = R.id.index_day)
	private TextView tv_onday;
	@ViewInject(click = "top_tv_yuyue",id = R.id.index_top_tv_yuyue)
	private TextView top_tv_yuyue; 
	@ViewInject(click = "top_tv_now",id = R.id.index_top_tv_now)
	private TextView top_tv_now; 
	@ViewInject(click = "top_tv_whole",id = R.id.index_top_tv_whole)
	private TextView top_tv_whole; 
	@ViewInject(id = R.id.index_rl_listen)
	private RelativeLayout rl_listen; 
	@ViewInject(id = R.id.index_rl_top2)
	private RelativeLayout rl_top2; 
	@ViewInject(id= R.id.index_order_num)
	private TextView order_num;
	@ViewInject(click = "top_iv_right",id = R.id.index_top_iv_right)
	private ImageView top_iv_right;
	@ViewInject(click = "top_iv_left",id = R.id.index_top_iv_left)
	private ImageView top_iv_left;
	@ViewInject(click = "bottom_iv_center",id = R.id.index_bottom_iv_center)
	private ImageView bottom_iv_center;
	@ViewInject(click = "bottom_iv_left",id = R.id.index_bottom_iv_left)
	private ImageView bottom_iv_left;
	@ViewInject(click = "bottom_iv_right",id = R.id.index_bottom_iv_right)
	private ImageView bottom_iv_right;
	@ViewInject(click = "ll_top",id= R.id.index_ll_top)
	private LinearLayout ll_top;
	@ViewInject( id = R.id.order_list)
	private ListView list_order;
	/**
	 * Orders collected by polling, oldest first. Each poll result trims it to
	 * CourierVieOrderMaxCount and copies it newest-first into reverse_order, which is what the
	 * list shows and what ContendForOrder sends, so a removal has to touch both lists.
	 */
	private List<JsonMap<String, Object>> data_order=new ArrayList<JsonMap<String,Object>>();
	private List<JsonMap<String, Object>> reverse_order=new ArrayList<JsonMap<String,Object>>();
	private IndexOrderAdapter adapter;
	/**
	 * Order-kind filter sent as IsAppointment. bottom_iv_left cycles it 0, 1, 2, 0, and a
	 * successful start of work sets it back to 0.
	 */
	private int checkLeft;
	/**
	 * Poll period in seconds for updateOrder. ReportingTime is the location report period in
	 * seconds, and CourierVieOrderMaxCount caps how many orders are kept.
	 */
	private int CourierRefreshTime;
	private int CourierVieOrderMaxCount;
	private int CourierType;
	private int ReportingTime;
	private String City;
	private String District;
	private String Province;
	/**
	 * Counts poll replies in a row that brought no orders, so the server's message is shown only
	 * for the first one; each successful poll sets it back to 0.
	 */
	private int indexOrder;
	int runCount=0;
	private int orderNum;
	private float PlayTime;
	private String activityId;
	private int serviceType;//配送类型
	private int distance;
	private Double latitude = -1.0;
	private Double longitude = -1.0;
	/**
	 * Counter used by submitCourierTracking to force a location report every tenth run.
	 */
	private int reportNumber;
	String center ;
	SharedPreferences time_Preferences;
	private String st_hour;
	private String st_minute;
	private String st_orderNum;
	private String userId;
	private List<String> data_IdList = new ArrayList<String>();
	public static IndexBackupsActivity instance=null;
	/**
	 * True while on shift and polling may go on. A poll reply that arrives while it is false stops
	 * polling and resets the start button. A grab sets it to false until the results are cleared
	 * or an order is removed.
	 */
	private boolean checkOperation;
	Handler handler = new Handler();
	/**
	 * Center button state: 1 shows start, 4 means on shift with no orders, 2 means orders are
	 * listed and a press grabs them, 3 means grab results are shown and a press clears them and
	 * resumes polling.
	 */
	private int checkCenter;
	private int checkLLTop;
	/**
	 * Last checkCenter recorded after start, poll, grab and end replies; the 11113 branch of
	 * callBack restores it.
	 */
	private int saveCenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// 检测GPS是否开启
		initGPS();
 		//设置当前音量
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Sets the music stream to its maximum with no UI flag, because tinkle plays its prompts
		// on STREAM_MUSIC.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		voicePlayer = new MediaPlayer();
		CourierType = getMyApplication().getCourierType();
		// Only courier types 1 and 2 can see the start button; for any other type the shift can't
		// be started from here.
		if(1 == CourierType || 2== CourierType){
			bottom_iv_center.setVisibility(View.VISIBLE);
		}else{
			bottom_iv_center.setVisibility(View.INVISIBLE);
		}
		time_Preferences = getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
		checkCenter = 1;
		checkLLTop = 1;
		runCount=0;
		tv_onday.setText(DataUtil.StringData());
		instance=this;
		MyLocation.getInstance().addData_activity(this);
		//刷新在线时长
		handler.post(updateOnLineTime);
		// If the refresh time is not yet cached on the application, the config is fetched in the
		// background and the lines below work on the fields' default of 0; the index 110 reply
		// later assigns the fetched values as they arrive.
		if(TextUtils.isEmpty(getMyApplication().getCourierRefreshTime())){
			ThreadPoolManager.getInstance().execute(GetAppConfig);
		}else {
			CourierRefreshTime = Integer.parseInt(getMyApplication().getCourierRefreshTime());
			CourierVieOrderMaxCount = getMyApplication().getCourierVieOrderMaxCount();
			ReportingTime = getMyApplication().getReportingTime();
		}
		// A reporting time below 5 is raised to 5, and the next line then sets it to 120 in every
		// case, so reports run every 120 seconds until a config reply replaces it. The refresh
		// time gets a 5-second floor, so an unloaded value of 0 gives a 5000 ms poll.
		ReportingTime = ReportingTime > 5 ? ReportingTime : 5;
		ReportingTime = 120;
		CourierRefreshTime = CourierRefreshTime >5? CourierRefreshTime : 5;
	}
	/**
	 * 设置adapter
	 */
	private void setorder(List<JsonMap<String, Object>> order, int mode,List<JsonMap<String, Object>> list){
		// A null list leaves the current adapter in place. The adapter is built anew each time,
		// not updated: mode 0 lists the orders, mode 1 shows them along with the grab results in
		// list, and the latitude and longitude at this moment are passed in with delete.
		if(null != order){
			adapter = new IndexOrderAdapter(this, order, R.layout.item_index_order,
					new String[] {"CustomerLoctionAddress","ReceiveAddressDetail"}, new int[] {R.id.item_index_tv_order_startpoint,R.id.item_index_tv_order_start},
					1,mode,delete,latitude,longitude,list);
			list_order.setAdapter(adapter);
		}
	}
	
	/** 中间产品点击事件 */
	public void bottom_iv_center(View v) {
		// In state 1 the UI switches to listening (state 4) before the start request goes out; a
		// failed start reply at index 0 puts it back to 1. A press in state 4 does nothing.
		if(1== checkCenter){
			tinkle("start_work_mp3.mp3");
			checkCenter = 4;
			list_order.setVisibility(View.VISIBLE);
			bottom_iv_left.setVisibility(View.VISIBLE);
			bottom_iv_right.setVisibility(View.VISIBLE);
			bottom_iv_center.setImageResource(R.drawable.index_off_isten);
			ThreadPoolManager.getInstance().execute(CourierStartActivity);
		}else if(2 == checkCenter){
		   ThreadPoolManager.getInstance().execute(ContendForOrder);
		}else if(3 == checkCenter){
			// State 3: drops the grab results, restarts the poll chain and returns to state 2; the
			// next poll reply then picks 2 or 4 from what it finds.
			if(null != data_order)
				data_order.clear();
			if(null != adapter){
				list_order.setAdapter(null);
				adapter=null;
			}
			handler.post(updateOrder);
			checkOperation = true;
			checkCenter = 2;
		}
	}

	/** 下班 */
	public void bottom_iv_right(View v) {
		// Polling and location chains are removed before the end request, so no further poll reply
		// can redraw the list. The UI resets right away, whatever the server answers.
		tinkle("stop_work_mp3.mp3");
		handler.removeCallbacks(updateOrder);
		handler.removeCallbacks(submitCourierTracking);
		checkCenter = 1;
		stopVoice();
		checkOperation = false;
		bottom_iv_center.setImageResource(R.drawable.index_start);
		list_order.setVisibility(View.GONE);
		rl_listen.setVisibility(View.VISIBLE);
		bottom_iv_left.setVisibility(View.GONE);
		bottom_iv_right.setVisibility(View.GONE);
		saveCenter = checkCenter;
		list_order.setAdapter(null);
		//清空数据
		if(null != data_order){
			data_order.clear();
		}
		if(null != adapter){
			adapter = null;
		}
		rl_top2.setVisibility(View.GONE);
		// CourierEndActivity reads activityId and then clears it, so it has to run while the id
		// from the start reply is still set.
		ThreadPoolManager.getInstance().execute(CourierEndActivity);
	}

	/** 配送类型选择 */
	public void bottom_iv_left(View v) {
		//判断接单类型
		switch (checkLeft) {
		case 0:  //全部
			checkLeft =1; 
			bottom_iv_left.setImageResource(R.drawable.index_off_whole2);
			break;
		case 1:	//预约 
			checkLeft =2; 
			bottom_iv_left.setImageResource(R.drawable.index_off_whole1);
			break;
	    case 2:	//即时
	    	checkLeft =0; 
	    	bottom_iv_left.setImageResource(R.drawable.index_off_whole);
			break;
		default:
			break;
		}	
	}

	public void top_iv_right(View v) {
		// Leaving for another screen stops the voice, the polling and the location client;
		// onResume creates a new client and restarts polling if checkOperation is still true.
		stopVoice();
		handler.removeCallbacks(updateOrder);
		if (mLocClient != null) {
			//退出时销毁定位
			mLocClient.stop();
			mLocClient = null;
		}
		startActivity(new Intent(this, MoreActivity.class));
	}

	public void top_iv_left(View v) {
		stopVoice();
		handler.removeCallbacks(updateOrder);
		if (mLocClient != null) {
			//退出时销毁定位
			mLocClient.stop();
			mLocClient = null;
		}
		startActivity(new Intent(this, MyselfActivity.class));
	}
	public void ll_top(View v){
		if(1==checkCenter){
		}
	}
	//接单信息提示--未成单 
	public void top_tv_whole(View v){
		// Each of the three top labels only hides the rl_top2 bar.
		rl_top2.setVisibility(View.GONE);
	}
	//接单信息--接单状态
	public void top_tv_now(View v){
		rl_top2.setVisibility(View.GONE);
	}
	//接单信息提示--接单状态
	public void top_tv_yuyue(View v){
		rl_top2.setVisibility(View.GONE);
	}
	/** 声音播放 */
	private MediaPlayer voicePlayer;
	/** 正在播放录音的订单 id */
	private String voiceId;
	/** 获取订单 */
	private Runnable GetTimeOrder = new Runnable() {

		@Override
		public void run() {
			// Polls orders for serviceType and the checkLeft filter. The reply arrives in callBack
			// with index 1, which merges it into data_order.
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("ServiceType", serviceType);
			par.put("IsAppointment", checkLeft);
			par.put("CourierId", getMyApplication().getUserId_2());
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par, "GetTimeOrder", 1);
		}
	};
	/** 抢单 */
	private Runnable ContendForOrder = new Runnable() {

		@Override
		public void run() {
			// Collects ids from reverse_order, newest first, so a single request contends for
			// every order on screen. data_IdList is a field that is cleared on each run. The reply
			// arrives with index 2.
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("CourierId", getMyApplication().getUserId_2());
			data_IdList.clear();
			for(int i=0;i<reverse_order.size();i++){
				data_IdList.add(reverse_order.get(i).getStringNoNull("OrderId"));
			}
			par.put("OrderId", data_IdList);
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par, "ContendForOrder", 2);
		}
	};
	/** 快递员下班 */
	private Runnable CourierEndActivity = new Runnable() {
		@Override
		public void run() {
			// Sends the current shift id with the end address and coordinates held by the
			// application (Y is latitude, X longitude), then clears the id; the reply arrives with
			// index 3.
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("ActivityId", activityId);
			par.put("CourierId", getMyApplication().getUserId_2());
			par.put("EndAddress", getMyApplication().getLocationAddr());
			par.put("EndY", getMyApplication().getLatitude());
			par.put("EndX", getMyApplication().getLongitude());
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par, "CourierEndActivity", 3);
			activityId = null;
		}
	};
	/** 快递员上班 */
	private Runnable CourierStartActivity = new Runnable() {
		@Override
		public void run() {
			// The reply at index 0 stores the returned activity id and starts the polling and
			// reporting chains.
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("CourierId", getMyApplication().getUserId_2());
			par.put("StartAddress", getMyApplication().getLocationAddr());
			par.put("StartY", getMyApplication().getLatitude());
			par.put("StartX", getMyApplication().getLongitude());
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par, "CourierStartActivity", 0);
		}
	};
	/**快递员今日在线时长*/
	private Runnable GetStartWorkDataByCourierId = new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("CourierId", getMyApplication().getUserId_2());
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par, "GetStartWorkDataByCourierId", 4);
		}
	};
	/** 推送当前位置 */
	private Runnable AddCourierTracking = new Runnable() {
		@Override
		public void run() {
			// Skipped until a location callback with a district has filled Province, so a report
			// is sent only once the region fields are known.
			if (!TextUtils.isEmpty(Province)) {
				HashMap<String, Object> par = new HashMap<String, Object>();
				par.put("CourierId", getMyApplication().getUserId_2());
				par.put("Province", Province);
				par.put("City", City);
				par.put("District", District);
				par.put("Address", getMyApplication().getLocationAddr());
				par.put("TrackingY", latitude);
				par.put("TrackingX", longitude);
				getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par,"AddCourierTracking", 111);
			}
		}
	};
	/** 订单刷新 */
	private int updateOrderNum;
 	private Runnable updateOrder = new Runnable() {
		@Override
		public void run() {
			// Each run requests orders and reschedules itself; with a refresh time of 5 that means
			// a request every 5000 ms. Posting it while a chain is already pending starts a second
			// one, which is why onResume removes it first.
			ThreadPoolManager.getInstance().execute(GetTimeOrder);
			//订单列表再次刷新
			handler.postDelayed(updateOrder, (CourierRefreshTime*1000));
		}
	};
	private Double twoLatitude = -1.0;
	private Double twoLongitude = -1.0;
	//快递员位置上报
	private Runnable submitCourierTracking = new Runnable() {
 		@Override
		public void run() {
 			// Trace from a shift start (reportNumber 0): the first run makes it 1, 1 % 10 == 1, so
 			// it reports at once and stays 1. Later runs count 2..10 through the distance check,
 			// and at 11 a report is forced, that is, after ten runs with no report.
 			reportNumber = reportNumber + 1;
 			if(1 == reportNumber%10){//每十次强制上报一次
 				twoLatitude = latitude;				
 				twoLongitude = longitude;				
				ThreadPoolManager.getInstance().execute(AddCourierTracking);
				reportNumber =1;
 			}else if(-1 != distance){
 				if(0 < latitude){
 					// Distance is measured only once a positive latitude has arrived; the starting
 					// value of -1.0 keeps distance at 0 and so below the threshold.
 					distance = (int) StringUtil.GetDistance(longitude, latitude, twoLongitude, twoLatitude);
 				}
 				// Moving more than 30, in the units StringUtil.GetDistance returns, from the last
 				// reported point triggers a report and restarts the count of ten.
 				if(30 < distance){//移动超过30才上报
 					twoLatitude = latitude;				
 					twoLongitude = longitude;				
 					ThreadPoolManager.getInstance().execute(AddCourierTracking);
 					reportNumber =1;
 				}else{//未发生改变
 					Log.e(TAG, "你的位置没有发生改变distance = "+distance);
 				}
 			}else {//最近的一次位置
 				twoLatitude = latitude;				
 				twoLongitude = longitude;				
 				Log.e(TAG, "你的当前位置distance = "+distance);
 				ThreadPoolManager.getInstance().execute(AddCourierTracking);
 				reportNumber =1;
 			} 			
			//再次上报
 			distance = 0;
			handler.postDelayed(submitCourierTracking, (ReportingTime*1000));
		}
	};
	//快递员一小时上班时长
	private Runnable submitStartWorkDataByCourierId = new Runnable() {
 		@Override
		public void run() {
 			// Requests today's work data, then reschedules itself 3,600,000 ms (one hour) later.
 			ThreadPoolManager.getInstance().execute(GetStartWorkDataByCourierId);
			//一小时后再次获取
			handler.postDelayed(submitStartWorkDataByCourierId, (1*60*60*1000));
		}
	};
	//获取程序配置 -- 刷新时间列表中拿到
	private Runnable GetAppConfig = new Runnable() {
		@Override
		public void run() {
 			// The index 110 reply copies each known ConfigKey into the application and the
 			// matching fields.
 			HashMap<String, Object> parame = new HashMap<String, Object>();
			parame.put("Type", "1");
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", parame, "Config", "GetAppConfig", 110);
		}
	};
	
	/** 回调 */
	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {
		@Override
		public void response(String date, int index, int resId_loading) {
			// Any resId_loading other than -1 means the request failed, and the value indexes the
			// error messages. Failed polls (index 1) show no toast, so a poll every few seconds
			// does not flood the screen; a failed start puts the buttons back.
			if (-1 != resId_loading) {// 加载判空
				if (1 != index) {
					toast.showToast(error[resId_loading]);
				}
				if (0 == index) {
					checkCenter = 1; // 上下班操作结果为失败
					bottom_iv_center.setImageResource(R.drawable.index_start);
					bottom_iv_left.setVisibility(View.GONE);
					bottom_iv_right.setVisibility(View.GONE);
				}
				return;
			}
			JsonMap<String, Object> data = JsonParseHelper.getJsonMap(date);
			Log.d(TAG,
					String.format(getString(R.string.tojson), index) + data);
			// 数据解析
			if ("1".equals(data.getStringNoNull("ResultFlag"))) {
				data = data.getJsonMap("MessageContent");
				if (getData.isOk1(data)) {
					if( 0 == index){ // 快递员上班
						checkOperation = true;//上下班状态
						activityId = data.getStringNoNull("Result");// 存在活动
						getMyApplication().setStartworkId(activityId);
						checkLeft = 0;
						serviceType = 0;
						saveCenter = checkCenter;
						ThreadPoolManager.getInstance().execute(GetTimeOrder);
						// distance -1 with reportNumber 0 makes the first tracking run report
						// straight away, and the current position becomes the reference point for
						// later distance checks.
						distance = -1;
	        			twoLatitude = latitude;//最近的一次地址
	        			twoLongitude = longitude;
	        			handler.post(updateOrder);
	        			reportNumber  = 0;
	        			handler.post(submitCourierTracking);
					} else if (1 == index) {// 获取订单
						indexOrder = 0;
						// Results are applied only while on shift with an activity id; otherwise
						// polling stops and the start button returns.
						if(checkOperation && !TextUtils.isEmpty(activityId)){
							bottom_iv_left.setVisibility(View.VISIBLE);
							bottom_iv_right.setVisibility(View.VISIBLE);
							
							data_order.addAll(data.getList_JsonMap("Result"));
							//数据量为管理员设置的时长数量
							if(CourierVieOrderMaxCount < data_order.size()){
								int count = data_order.size() - CourierVieOrderMaxCount;
								for(int j=0;j<count;j++){
									data_order.remove(0);
								}
							}
							reverse_order.clear();
	                        for (int i = (data_order.size()-1); i > -1; i--) {
	                        	reverse_order.add(data_order.get(i));//反转，最新数据放在前面
	                        }
							if(null == data_order || 0 == data_order.size()){
								bottom_iv_center.setImageResource(R.drawable.index_off_isten);
								checkCenter = 4;
							}else{
								// The sound and the adapter rebuild happen only when this poll
								// brought new orders; with none the list stays as it is, yet the
								// state still becomes 2.
								if(data.getList_JsonMap("Result").size()>0){
									tinkle("ling.mp3");
									if(null != adapter){
										adapter=null;
										list_order.setAdapter(null);
									}
									setorder(reverse_order, 0,null);
								}
								bottom_iv_center.setImageResource(R.drawable.index_grab);
								list_order.setVisibility(View.VISIBLE);
								bottom_iv_left.setVisibility(View.VISIBLE);
								bottom_iv_right.setVisibility(View.VISIBLE);
								checkCenter = 2;
							}
						}else{
							handler.removeCallbacks(updateOrder);
							//切换图片--上班
							bottom_iv_center.setImageResource(R.drawable.index_start);
							bottom_iv_left.setVisibility(View.GONE);
							bottom_iv_right.setVisibility(View.GONE);
							checkCenter = 1;
						}
						saveCenter = checkCenter;
					} else if (2 == index) {// 抢单
						// A grab stops polling and shows each order next to its result in mode 1
						// until the courier presses continue.
						stopVoice();
						//停止刷新
						handler.removeCallbacks(updateOrder);
						checkOperation = false;//抢单禁止刷新
						List<JsonMap<String, Object>> list = data.getList_JsonMap("Result");
						setorder(reverse_order, 1,list);
						bottom_iv_center.setImageResource(R.drawable.index_continue_grab);
						checkCenter = 3;
						// A success plays a sound, raises orderNum and sets updateOrderNum to 1102
						// so that refreshTime also saves orderNum. Because tinkle releases the
						// player before each sound, with several results only the last sound is
						// heard in full.
						for(int j=0;j<data.getList_JsonMap("Result").size();j++){
							if(data.getList_JsonMap("Result").get(j).getBoolean("IsSuccess")){
								tinkle("snage_work_mp3.mp3");
								++orderNum;
								updateOrderNum = 1102;
								refreshTime();
							}else{
								tinkle("no_snage_work_mp3.mp3");
							}
						}
						Log.e("", "orderNum"+orderNum);
						// The text uses the hour and minute strings last set by updateOnLineTime.
						order_num.setText(String.format(
								getString(R.string.index_order_num), orderNum,st_hour,st_minute));
						saveCenter = checkCenter;
					} else if (3 == index) {// 下班结果 
						// The end reply repeats the clearing done in bottom_iv_right and removes
						// both chains again, in case a poll had re-posted them meanwhile.
						activityId = null;
						checkCenter = 1;
						saveCenter = checkCenter;
						list_order.setAdapter(null);
						//清空数据
						if(null != data_order){
							data_order.clear();
						}
						if(null != adapter){
							adapter=null;
						}
						handler.removeCallbacks(updateOrder);
						handler.removeCallbacks(submitCourierTracking);
					} else if(4 == index){ // 获取时长
						orderNum = data.getJsonMap("Result").getInt("OrderCount");
						PlayTime = data.getJsonMap("Result").getFloat("OlineSum");
						order_num.setText(String.format(
								getString(R.string.index_order_num), orderNum,PlayTime));
					}
					else if( 110 ==index){ //获取刷新频率
						// Each entry is a ConfigKey/ConfigValue pair, and unknown keys are
						// ignored. The refresh time goes through Integer.parseInt, so a value that
						// is not a number throws NumberFormatException; values arriving here
						// replace the fields as given, without the floors set in onCreate.
						List<JsonMap<String, Object>> data_list = data.getList_JsonMap("Result");
						for(int j=0;j<data_list.size();j++){
							if("CourierRefreshTime".equals(data_list.get(j).getStringNoNull("ConfigKey"))){
								getMyApplication().setCourierRefreshTime(data_list.get(j).getStringNoNull("ConfigValue"));
								CourierRefreshTime = Integer.parseInt(getMyApplication().getCourierRefreshTime());
							}else if("ServiceTel".equals(data_list.get(j).getStringNoNull("ConfigKey"))){
								getMyApplication().setServiceTel(data_list.get(j).getStringNoNull("ConfigValue"));
							}else if("CompanyQQ".equals(data_list.get(j).getStringNoNull("ConfigKey"))){
								getMyApplication().setCompanyQQ(data_list.get(j).getStringNoNull("ConfigValue"));
							}else if("SinaWeiBo".equals(data_list.get(j).getStringNoNull("ConfigKey"))){
								getMyApplication().setSinaWeiBo(data_list.get(j).getStringNoNull("ConfigValue"));
							}else if("TecentWeChat".equals(data_list.get(j).getStringNoNull("ConfigKey"))){
								getMyApplication().setTecentWeChat(data_list.get(j).getStringNoNull("ConfigValue"));
							}else if("CourierVieOrderMaxCount".equals(data_list.get(j).getStringNoNull("ConfigKey"))){
								getMyApplication().setCourierVieOrderMaxCount(data_list.get(j).getInt("ConfigValue"));
								CourierVieOrderMaxCount = data_list.get(j).getInt("ConfigValue");
							}else if("ReportingTime".equals(data_list.get(j).getStringNoNull("ConfigKey"))){
								getMyApplication().setReportingTime(data_list.get(j).getInt("ConfigValue"));
								ReportingTime = data_list.get(j).getInt("ConfigValue");
							}
						}
					} 
				} else {
					// A poll that the server rejects empties the order list and shows the
					// listening icon (state 4); indexOrder limits the toast to the first such
					// reply in a row.
					if(1 == index){
						if(null != data_order){
							data_order.clear();
						}
						if(null != adapter){
							adapter=null;
						}
						if(0 == indexOrder){
							toast.showToast(data.getJsonMap("ResponseStatus").getStringNoNull("Message"));
						}
						//无订单信息
						bottom_iv_center.setImageResource(R.drawable.index_off_isten);
						checkCenter = 4;
						++indexOrder;
					}else{
						toast.showToast(data.getJsonMap("ResponseStatus").getStringNoNull("Message"));
					}
					if( 0 == index ){
						checkCenter = 1; // 上下班操作结果为失败
						bottom_iv_center.setImageResource(R.drawable.index_start);
						bottom_iv_left.setVisibility(View.GONE);
						bottom_iv_right.setVisibility(View.GONE);
					}else if(11113 == index){
						//服务接口异常
						handler.post(updateOrder);
						checkOperation = true;
						checkCenter = saveCenter;
						if(2 == checkCenter){
							bottom_iv_center.setImageResource(R.drawable.index_grab);
						}else if(3 == checkCenter){
							bottom_iv_center.setImageResource(R.drawable.index_continue_grab);
						}else if(4 == checkCenter){
							bottom_iv_center.setImageResource(R.drawable.index_off_isten);
						}
						list_order.setVisibility(View.GONE);
						rl_listen.setVisibility(View.VISIBLE);
						bottom_iv_left.setVisibility(View.VISIBLE);
						bottom_iv_right.setVisibility(View.VISIBLE);
						rl_top2.setVisibility(View.GONE);
					}
				}
			}else{
				toast.showToast(data.getStringNoNull("ErrorMessage"));
			}
		}
	};

	
	/** 订单操作 -- 拔打电话、播放录音 */
	private IndexOrderAdapter.DeleteItem delete = new IndexOrderAdapter.DeleteItem() {
		//确认当前订单是哪一个，当前页面会添加新数据，所以不是第一笔数据
		@Override
		public void deleteItem(JsonMap<String, Object> item,
				int index, int type) {
			//移除订单
			if(1==type){
				//播放录音时点击订单选项--释放播放器
				if(null != voiceId && voiceId.equals(item.getStringNoNull("OrderId"))){
					stopVoice();
				}
				for(int i=0;i<data_order.size();i++){
					if(item.getStringNoNull("OrderId").equals(
							data_order.get(i).getStringNoNull("OrderId"))){
						data_order.remove(i);
					}
				}
				reverse_order.remove(index);
				setorder(reverse_order,0,null);
				//表单无订单数据
				if(0 == data_order.size()){
					bottom_iv_center.setImageResource(R.drawable.index_off_isten);
				}
				// Removing an order resumes polling and clears the post-grab block.
				handler.post(updateOrder);
				checkOperation = true;
			}else if(0 == type){//录音
				voiceId = item.getStringNoNull("OrderId");
				for(int i=0;i<data_order.size();i++){
					
					// Plays the recording only if the order is still in data_order. The player is
					// stopped and reset before the new source, so a new choice cuts off the
					// current one; prepare is synchronous, so start follows a loaded source. An
					// IOException is only logged.
					if(voiceId.equals(data_order.get(i).getStringNoNull("OrderId"))){
						try {
							if(null == voicePlayer){
								voicePlayer = new MediaPlayer();
							}
							stopVoice();
							voicePlayer.reset();
							voicePlayer.setDataSource(item.getStringNoNull("OrderVoice"));
							voicePlayer.prepare();
							voicePlayer.start();
						} catch (IOException e) {
							Log.v(TAG, "" + e);
						}
					}
				}
			}else if(2 == type){
				//拨打电话
				String CustomerCode = item.getStringNoNull("CustomerPhone");
				// ACTION_CALL dials at once rather than opening the dialer, which needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CustomerCode)); 
				startActivity(intent);
			}
		}
	};
	/**地址重新定位回调 */
	private MyLocation.LocateCallBack callBack2 = new MyLocation.LocateCallBack() {
		@Override
		public void setText(Double latitude1, Double longitude1, String address,
				String Province1, String City1, String District1) {
			// Only fixes that carry a district are taken; the coordinates and address are copied
			// to the application, where the start, end and tracking requests read them.
			if (!TextUtils.isEmpty(District1)) {
				Province = Province1;
				City = City1;
				District = District1;
				latitude = latitude1;
				longitude = longitude1;
				getMyApplication().setLatitude(latitude);
				getMyApplication().setLongitude(longitude);
				getMyApplication().setLocationAddr(address);
			}
			if(0 == runCount){
				runCount = 1;
			}
		}
	};
	//程序退出按钮 - 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PackageManager pm = getPackageManager();
		ResolveInfo homeInfo = pm.resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		// Back does not finish the screen: it starts the home launcher and returns true, so this
		// activity and its chains keep running in the background.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityInfo ai = homeInfo.activityInfo;
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
            startActivitySafely(startIntent);
            return true;
        } else
			return super.onKeyDown(keyCode, event);
	}
	private void startActivitySafely(Intent intent) {
		// NEW_TASK is added because the target is another package's launcher activity. If it is
		// missing or refused, only a toast appears and the key is still consumed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(this, "null", 0).show();
        } catch (SecurityException e) {
        	Toast.makeText(this, "null", 0).show();
        }
    }
	private MediaPlayer myMediaPlayer;
	// 发声函数
	private void tinkle(String sound) {
		try {
			// Each prompt releases the previous player before making a new one, so a new sound
			// always cuts off the one before. The file descriptor can be closed after
			// setDataSource has taken it; a missing asset throws IOException, which is printed and
			// ignored.
			AssetFileDescriptor assetFileDescritor = getAssets().openFd(sound);
			if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
				myMediaPlayer.stop();
			}
			if (myMediaPlayer != null) {
				myMediaPlayer.release();
			}
			myMediaPlayer = new MediaPlayer();
			myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			myMediaPlayer.setDataSource(assetFileDescritor
					.getFileDescriptor(), assetFileDescritor.getStartOffset(),
					assetFileDescritor.getLength());
			assetFileDescritor.close();
			myMediaPlayer.prepare();
			myMediaPlayer.setVolume(1f, 1f);
			myMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		// Removes the three self-posting chains so no runnable fires after the activity is gone,
		// then releases both players and the location client.
		handler.removeCallbacks(updateOnLineTime);
		handler.removeCallbacks(updateOrder);
		handler.removeCallbacks(submitCourierTracking);
		voicePlayer.release();
		if (myMediaPlayer != null) {
			myMediaPlayer.release();
		}
		if (mLocClient != null) {
			//退出时销毁定位
			mLocClient.stop();
			mLocClient = null;
		}
		super.onDestroy();
	}
	//停止播放语音
	private void stopVoice() {
		// Only stops; the player is kept for reuse, and deleteItem resets it before loading a new
		// source.
		if (voicePlayer != null && voicePlayer.isPlaying()) {
			voicePlayer.stop();
		}
	}
	
	//刷新当天在线时长的时间戳
	private int hour;
	private int minute;
	private Runnable updateOnLineTime = new Runnable() {
		@Override
		public void run() {
			// Each tick loads today's stored time for the user, shows it and then adds 5 minutes.
			// Example: stored 1:55 shows "01" and "55", then saves minute 60; the next tick loads
			// 60, turns it into hour 2 minute 0 and shows "02" and "00".
			userId = time_Preferences.getString("userid", "");
			initializeTime();
			if(60==minute){
				++hour;
				minute=0;
			} 
			if(10<=hour){
				st_hour=hour+"";
			}else{
				st_hour="0"+hour;
			}
			// Minutes move in steps of 5, so 0 and 5 are the only one-digit values that need a
			// leading zero.
			if(0 == minute || 5 == minute){
				st_minute="0"+minute;
			}else st_minute = minute+"";
			String order_num1=String.format(getString(R.string.index_order_num),orderNum,st_hour,st_minute);
			order_num.setText(order_num1);
			minute += 5;
			refreshTime();
			// Reschedules after 300,000 ms (five minutes).
			handler.postDelayed(updateOnLineTime, 5*60*1000);
		}
	};
	/**
	 * 初始化时间 
	 */
	private void initializeTime() {
		// Reads the JSON list under "dataList" in sp_userinfo, where each entry holds one user's
		// hour, minute, orderNum and date under timeId. A matching entry for today loads the
		// fields; one from another day is reset to zero with today's date.
		if(null != time_Preferences){
			time_Preferences = null;
		}
 		time_Preferences = getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
		List<JsonMap<String, Object>> data_list = null;
 		boolean isExist = false;
 		if (!TextUtils.isEmpty(time_Preferences.getString("dataList", ""))) {// 存在
			data_list = JsonParseHelper.getList_JsonMap(time_Preferences
					.getString("dataList", ""));
			for (int i = 0; i < data_list.size(); i++) {
				JsonMap<String, Object> jsonmap = data_list.get(i);
				if (userId.equals(jsonmap.getStringNoNull("timeId"))) {
					isExist = true;
					if (jsonmap.getStringNoNull("data").equals(StringUtil.getData_yyyy_MM_dd())) {
 						st_hour = jsonmap.getStringNoNull("hour");
						st_minute = jsonmap.getStringNoNull("minute");
						st_orderNum = jsonmap.getStringNoNull("orderNum");
 						if(!TextUtils.isEmpty(st_hour))
							hour = Integer.parseInt(st_hour);
 	                    if(!TextUtils.isEmpty(st_minute))
	                    	minute = Integer.parseInt(st_minute);
 	                    if(!TextUtils.isEmpty(st_orderNum))
	                    	orderNum = Integer.parseInt(st_orderNum);
					} else {
						hour = 0;
						minute = 0;
						orderNum = 0;
						jsonmap.put("orderNum",orderNum);
						jsonmap.put("hour",hour);
						jsonmap.put("data",StringUtil.getData_yyyy_MM_dd());
						jsonmap.put("minute",minute);
					}
				}
			}
		} else {
			// With no stored list yet, a new list is started holding an entry for the current user
			// from the current fields.
			if (!isExist) {
				data_list = new ArrayList<JsonMap<String, Object>>();
			}
			JsonMap<String, Object> json = new JsonMap<String, Object>();
			json.put("hour", hour);
			json.put("minute", minute);
			json.put("data", StringUtil.getData_yyyy_MM_dd());
			json.put("orderNum", orderNum);
			json.put("timeId", userId);
			data_list.add(json);
			isExist = true;
 		}
		// A stored list with no entry for this user gets one appended; in every case the list is
		// written back.
		if (!isExist) {
			JsonMap<String, Object> json = new JsonMap<String, Object>();
			json.put("hour", hour);
			json.put("minute", minute);
			json.put("data", StringUtil.getData_yyyy_MM_dd());
			json.put("orderNum", orderNum);
			json.put("timeId", userId);
			data_list.add(json);
		}
		Log.e(TAG, "data_list:" + data_list);
		JsonMapOrListJsonMap2JsonUtil<String, Object> j2j = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
		time_Preferences.edit().putString("dataList", j2j.listJsonMap2Json(data_list)).commit();
	}
	/**
	 * 刷新时间 
	 */
	private void refreshTime() {
		if(null != time_Preferences){
			time_Preferences = null;
		}
 		time_Preferences = getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
		List<JsonMap<String, Object>> data_list = null;
		// Writes hour and minute into the user's entry, and orderNum too once a successful grab
		// has set updateOrderNum to 1102; entries of other users are kept as they are.
		if (!TextUtils.isEmpty(time_Preferences.getString("dataList", ""))) {// 存在
			data_list = JsonParseHelper.getList_JsonMap(time_Preferences.getString("dataList", ""));
			for (int i = 0; i < data_list.size(); i++) {
				JsonMap<String, Object> jsonmap = data_list.get(i);
				if (userId.equals(jsonmap.getStringNoNull("timeId"))) {
					if(1102 == updateOrderNum)
					jsonmap.put("orderNum",orderNum);
					jsonmap.put("hour",hour);
					jsonmap.put("minute",minute);
				}
			}
		}
		JsonMapOrListJsonMap2JsonUtil<String, Object> j2j = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
		time_Preferences.edit().putString("dataList", j2j.listJsonMap2Json(data_list)).commit();
 	}

	@Override
	protected void onResume() {
		super.onResume();
		// Creates the location client again if a top button released it. Polling is removed before
		// posting so that exactly one chain runs after coming back.
		if( null == mLocClient){
			mLocClient = new LocationClient(this);
		}
		if(checkOperation) {
			handler.removeCallbacks(updateOrder);
			handler.post(updateOrder);
		}
		MyLocation.getInstance(this).loadAddre(callBack2, mLocClient);
	}
	
	/**
	 * 初始化GPS开启弹窗
	 */
	private void initGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		// Shown only when GPS is off. It can't be dismissed by back or an outside tap: the button
		// labelled Cancel just closes it, and the one labelled Ensure opens the location settings.
		if (!gps) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.main_toast_tishi));
			builder.setCancelable(false);
			builder.setMessage("请打开GPS以便更准确的定位");
			builder.setPositiveButton(getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNegativeButton(getString(R.string.Ensure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 转到手机设置界面，用户设置GPS
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 0); // 设置完成后返回原来的界面
						}
					});
			builder.show();
		}

	}
}

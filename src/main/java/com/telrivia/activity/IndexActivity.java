/*
 * Runs a work screen where the user starts and ends a work session, receives pushed orders, views
 * them as swipeable pages and tries to grab one. Network requests are built in Runnables and run
 * on a shared thread pool. They all post to one endpoint and reply through the single callBack,
 * which tells replies apart by the numeric tag given to doPost (0 start, 1 order list, 2 grab, 3
 * end, 110 config, 111 tracking). The integer checkCenter decides what the centre bottom button
 * does on its next tap; button handlers, replies and page changes all set it. Location fixes
 * arrive through callBack2 and are copied into the application object, where the request Runnables
 * read them. data_order, reverse_order, listViews and selectOrderIndex must stay index-aligned;
 * any change to the orders is followed by a rebuild of the pages and the pager adapter.
 */
package com.telrivia.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.telrivia.adapter.MyPagerAdapter;
import com.telrivia.util.DataUtil;
import com.telrivia.util.StringUtil;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * getData, toast, error and mLocClient are used below but not declared here, so they come from
 * MyActivity.
 */
public class IndexActivity extends MyActivity {
    private final String TAG = "IndexActivity";
    private LayoutInflater mInflater;
    @ViewInject(click = "top_tv_whole", id = R.id.index_top_tv_whole)
	private TextView top_tv_whole;	
	@ViewInject(click = "top_tv_now", id = R.id.index_top_tv_now)
	private TextView top_tv_now;
	@ViewInject(click = "top_tv_yuyue", id = R.id.index_top_tv_yuyue)
	private TextView top_tv_yuyue;
	@ViewInject(click = "top_iv_left", id = R.id.index_top_iv_left)
	private ImageView top_iv_left;
	@ViewInject(click = "ll_top", id = R.id.index_ll_top)
	private LinearLayout ll_top;
	@ViewInject(click = "bottom_iv_left", id = R.id.index_bottom_iv_left)
	private ImageView bottom_iv_left;
	@ViewInject(click = "bottom_iv_center", id = R.id.index_bottom_iv_center)
	private ImageView bottom_iv_center;
	@ViewInject(click = "bottom_iv_right", id = R.id.index_bottom_iv_right)
	private ImageView bottom_iv_right;
	@ViewInject(click = "top_iv_right", id = R.id.index_top_iv_right)
	private ImageView top_iv_right;
	@ViewInject(id = R.id.index_rl_top2)
	private RelativeLayout rl_top2;
	@ViewInject(id = R.id.index_rl_listen)
	private RelativeLayout rl_listen;
	@ViewInject(id = R.id.index_day)
	private TextView tv_onday;// 日期
	@ViewInject(id = R.id.index_order_num)
	private TextView order_num; // 你今天共在线
	@ViewInject(id = R.id.index_ll_weizhi)
	private LinearLayout index_ll_weizhi;
	@ViewInject(id = R.id.index_vPager)
	private ViewPager index_vPager;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
	 * newer instance is not wiped by an older one's teardown.
	 */
	public static IndexActivity instance = null;
	@ViewInject(id = R.id.order_list)
	private ListView list_order;
	/**
	 * data_order holds the current orders in arrival order, capped in updatdeData; reverse_order
	 * is rebuilt there as a same-order copy. Pager pages and selectOrderIndex index into
	 * reverse_order, and delete_order removes the same index from both lists, so the two lists
	 * must never differ in length or order.
	 */
	private List<JsonMap<String, Object>> data_order = new ArrayList<JsonMap<String, Object>>();
	private List<JsonMap<String, Object>> reverse_order = new ArrayList<JsonMap<String, Object>>();
	private IndexOrderAdapter adapter;
	
	int runCount;
	/**
	 * selectOrderIndex is the reverse_order position of the page on screen, used by grab, delete,
	 * voice, call and transfer actions; refreshPageIndicator overwrites pageNum with data_order's
	 * size.
	 */
	private int selectOrderIndex,pageNum;
	String center;
	Handler handler = new Handler();
	private boolean checkOperation;
	/**
	 * 服务类型
	 */
	private int serviceType;
	/**
	 * 预约时间
	 */
	private String AppointTime;
	/**
	 * 选择服务时效
	 */
	private int checkLeft;
	/**
	 * 页面控件的记录
	 */
	private int checkCenter, checkLLTop, saveCenter;
	private boolean IsSuccess,IsVoice;
	private float PlayTime;
	/**
	 * orderNum is today's count of successful grabs, persisted under "orderNum"; addNum is sent
	 * along with service id 1102 after each success.
	 */
	private int orderNum,addNum, distance, m_Distance,minute,hour;
	private String st_minute,st_hour,st_orderNum;
	
	///////////////////////////////////////////////////////////////// 百度地图相关的
	private Double latitude = -1.0;
	private Double longitude = -1.0;
	private String Province, City, District;
	/**
	 * 抢单的订单id
	 */
	private List<String> data_IdList = new ArrayList<String>();
	/**
	 * 上一次提交位置时的 纬度，经度
	 */
	private Double twoLatitude = -1.0;
	private Double twoLongitude = -1.0;
	
	/**
	 * Set to 1 while a grab request is in flight and reset to 0 when any tag-2 reply arrives, so a
	 * second tap cannot send a parallel grab.
	 */
	private int isGrab;
	private int openFirst; //标记 点就上班 后，接口返回成功
	SharedPreferences time_Preferences;
	private int CourierType; //标记 上下班 是否显示
	
	private MediaPlayer myMediaPlayer;          //提示音
	/**
	 * Remembered so that deleting the order whose voice clip is playing also stops the player.
	 */
	private String voiceId;//需要播放语音的 id
	private MediaPlayer voicePlayer;//语音播放器
	private int oneIndex;
	
	/**
	 * These three values are in seconds, loaded from the application object or from the config
	 * reply, and clamped to at least 5 in onCreate.
	 */
	private int CourierRefreshTime;
	private int CourierVieOrderMaxCount;//抢单数
	private int ReportingTime;//位置上报间隔
	
	/**
	 * Start-work request, tag 0; its start position comes from the application object, which
	 * callBack2 fills once a fix arrives.
	 */
	private Runnable CourierStartActivity=new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("CourierId", getMyApplication().getUserId_2());
			par.put("StartAddress", getMyApplication().getLocationAddr());
			par.put("StartY", getMyApplication().getLatitude());
			par.put("StartX", getMyApplication().getLongitude());
			par.put("Province", getMyApplication().getProvince());
			par.put("City", getMyApplication().getCity());
			par.put("District", getMyApplication().getDistrict());			
			getData.doPost(callBack,"http://app.courier.example/CommandHandler.ashx",par,"CourierStartActivity",0);			
		}
	};
	   
	/**
	 * Posted on the main handler for a delayed retry, then hands the request to the thread pool so
	 * the network call does not run on the main thread.
	 */
	private Runnable startWorkAgain = new Runnable() {
		
		@Override
		public void run() {
			ThreadPoolManager.getInstance().execute(CourierStartActivity);
		}
	};
	   
	/**
	 * Order-list request, tag 1; it sends the current filter fields, so serviceType and checkLeft
	 * must be set before it runs.
	 */
	private Runnable GetTimeOrder = new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();			
			par.put("ServiceType", serviceType);//1-当日送 2-普通当日 3-长途当日
			par.put("IsAppointment", checkLeft);//0-全部 1-预约 2-即时
			par.put("CourierId", getMyApplication().getUserId_2());
			getData.doPost(callBack,"http://app.courier.example/CommandHandler.ashx",par,"GetTimeOrder",1);
		}
	};
	
	/**
	 * Grab request, tag 2; the OrderId list sent holds only the selected order's id, so
	 * selectOrderIndex must be a valid reverse_order index when this runs.
	 */
	private Runnable ContendForOrder=new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("CourierId", getMyApplication().getUserId_2());
			data_IdList.clear();
			for (int i = 0; i < reverse_order.size(); i++) {				
				data_IdList.add(reverse_order.get(i).getStringNoNull("OrderId"));
			}
			data_IdList.clear();
			data_IdList.add(reverse_order.get(selectOrderIndex).getStringNoNull("OrderId"));
			par.put("OrderId", data_IdList);
			getData.doPost(callBack,"http://app.courier.example/CommandHandler.ashx",par,"ContendForOrder",2);
		}
	};
	
	MyBroadcastReceiver mReceiver;
	/**
	 * End-work request, tag 3, which needs the activityId from the start reply.
	 */
	private Runnable CourierEndActivity=new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("ActivityId", activityId);
			par.put("CourierId", getMyApplication().getUserId_2());
			par.put("EndAddress", getMyApplication().getLocationAddr());
			par.put("EndY", getMyApplication().getLatitude());
			par.put("EndX", getMyApplication().getLongitude());
			
			getData.doPost(callBack,"http://app.courier.example/CommandHandler.ashx",par,"CourierEndActivity",3);
			// activityId is cleared as soon as the request is issued, so from then on the
			// receiver's index-5 branch sends 1100 instead of 1600.
			activityId = null;
		}
	};
	
	/**
	 * Position report, tag 111; nothing is sent until callBack2 has set Province, which needs a
	 * fix with a non-empty address.
	 */
	private Runnable AddCourierTracking=new Runnable() {		
		@Override
		public void run() {
			HashMap<String, Object> par;	
			if (!TextUtils.isEmpty(Province)) {				
				par = new HashMap<String, Object>();	
				par.put("CourierId", getMyApplication().getUserId_2());
				par.put("Province",Province);
				par.put("City",City);
				par.put("District",District);
				par.put("Address",getMyApplication().getLocationAddr());
				par.put("TrackingY",latitude);
				par.put("TrackingX",longitude);
				getData.doPost(callBack,"http://app.courier.example/CommandHandler.ashx",par,"AddCourierTracking",111);
			}
		}
	};
	
	/**
	 * Periodic report step. When latitude is positive, it measures the move from the last reported
	 * point and sends a report only if the result exceeds 30. Then it makes the current point the
	 * new baseline, resets distance and reposts itself every ReportingTime seconds, e.g. 5 gives
	 * 5000 ms.
	 */
	private Runnable submitCourierTracking= new Runnable() {
		public void run() {
			// The whole report step, including the repost, runs only when distance holds -182 at
			// the moment of the run; any other value ends the run without rescheduling.
			if (-182 == distance) {
				if (-1 != distance) {
					if (0 < latitude) {
						distance = (int) StringUtil.GetDistance(longitude, latitude, twoLongitude, twoLatitude);
					}
					if (30 < distance) {
						ThreadPoolManager.getInstance().execute(AddCourierTracking);
					}else {
						Log.e(TAG,"你的位置没有发生改变distance = "+distance);
					}
				}else {
					Log.e(TAG,"你的当前位置distance = "+distance);
					ThreadPoolManager.getInstance().execute(AddCourierTracking);
				}
				// The baseline moves even when no report was sent, so small moves never add up
				// across runs.
				twoLatitude = latitude;
				twoLongitude = longitude;
				distance = 0;
				handler.postDelayed(this, ReportingTime*1000);	
			}
		}
	};
	
	/**
	 * Config request, tag 110; onCreate runs it only when no refresh time is stored yet.
	 */
	private Runnable GetAppConfig=new Runnable() {		
		@Override
		public void run() {				
			HashMap<String, Object> parame = new HashMap<String, Object>();
			parame.put("Type", "1");	
			getData.doPost(callBack,"http://app.courier.example/CommandHandler.ashx",parame,"Config","GetAppConfig",110);		
		}
	};	
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this line stays ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		initGPS();
		
		openFirst = 0;
		
		list_order.setVisibility(View.VISIBLE);
		bottom_iv_left.setVisibility(View.VISIBLE);
		bottom_iv_right.setVisibility(View.VISIBLE);
		bottom_iv_center.setImageResource(R.drawable.index_off_isten);

		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE); //调为媒体音量最大
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		
		voicePlayer=new MediaPlayer();
		CourierType = getMyApplication().getCourierType();
		if (1 == CourierType || 2 == CourierType) {
			bottom_iv_center.setVisibility(View.VISIBLE);
		}else {
			bottom_iv_center.setVisibility(View.INVISIBLE);
		}
		// Must be assigned before startOrStopWork(1100) below, which reads "userid" from these
		// preferences.
		time_Preferences= getSharedPreferences("sp_userinfo", Context.MODE_APPEND);	
		checkCenter = checkLLTop = 1;
		runCount=oneIndex=0;
		
		tv_onday.setText(DataUtil.StringData());
		
		// Asks for one location fix; callBack2 receives it and may start work automatically.
		MyLocation.getInstance(this).loadAddre(callBack2, mLocClient); //初始加载一次地址
		
		startOrStopWork(1100);	
		instance = this;
		MyLocation.getInstance().addData_activity(this);
		//加载常用配置
		if(TextUtils.isEmpty(getMyApplication().getCourierRefreshTime())){
			ThreadPoolManager.getInstance().execute(GetAppConfig);
		}else{
			CourierRefreshTime=Integer.parseInt(getMyApplication().getCourierRefreshTime());
			CourierVieOrderMaxCount=getMyApplication().getCourierVieOrderMaxCount();
			ReportingTime=getMyApplication().getReportingTime();
		}
		// Enforces a floor of 5 seconds, e.g. 3 becomes 5. While GetAppConfig is still pending
		// both values are 0 here and become 5; a later config reply overwrites them without the
		// floor.
		ReportingTime=ReportingTime>5?ReportingTime:5;
		CourierRefreshTime=CourierRefreshTime>5?CourierRefreshTime:5;
		//开启位置上报
		handler.post(sendService);
		// sendService posts submitCourierTracking 300000 ms (five minutes) later.
		listViews = new ArrayList<View>();
		mInflater = getLayoutInflater();		
	}	 

	/**
	 * 订单列表
	 * @param data 填充的数据
	 * @param selectIndex 当前选项
	 * @param otherData 其他订单的数据
	 */
	private void setorder(List<JsonMap<String, Object>> data, int selectIndex, List<JsonMap<String, Object>> otherData) {
		// A null list leaves the current list adapter untouched. A new adapter is built on each
		// call and gets the delete callback plus the current coordinates for its own distance
		// display.
		if (data != null) {
			adapter = new IndexOrderAdapter(this, data, R.layout.item_index_order, new String[]{"CustomerLoctionAddress", "ReceiveAddressDetail"},
					new int[]{R.id.item_index_tv_order_startpoint, R.id.item_index_tv_order_start}, 1, selectIndex, delete, latitude, longitude, otherData);
			list_order.setAdapter(adapter);
		}
	}
	
	private IndexOrderAdapter.DeleteItem clickListener;	
	/**
	 * Taps on the centre button act by checkCenter: 1 starts work, 2 grabs the selected order, 3
	 * clears the order list, and 4 does nothing. callBack2 calls this with a null view, so the
	 * parameter must stay unused.
	 */
	public void bottom_iv_center(View v) {
		if (1 == checkCenter) {//点击上班时(播放上班MP3)
			// openFirst is still 0 on the automatic start from callBack2, so only later manual
			// starts play the start sound.
			if (0 != openFirst) {
				tinkle("start_work_mp3.mp3");//第一次不播放上班音
			}			
			startOrStopWork(1000);
			checkCenter = 4;
				
			list_order.setVisibility(View.VISIBLE);	
			bottom_iv_left.setVisibility(View.VISIBLE);
			bottom_iv_right.setVisibility(View.VISIBLE);
			bottom_iv_center.setImageResource(R.drawable.index_off_isten);
			
			ThreadPoolManager.getInstance().execute(CourierStartActivity);
		} else if (2 == checkCenter) {
			// A grab is refused with a toast when the order's OrderType is 3, the value
			// cancleOrRobbedOf writes before removing an order.
			if (0 == isGrab) {
				if (3 == reverse_order.get(selectOrderIndex).getInt("OrderType")) {
					toast.showToast(getString(R.string.index_tv_no_Success));
				}else {
					isGrab = 1;
					ThreadPoolManager.getInstance().execute(ContendForOrder);	
				}				
			}
		}else if (3 == checkCenter) {
			
			// State 3 empties both lists and detaches the list adapter, then drops the button to
			// idle state 4.
			if (null != data_order) {
				data_order.clear();
			}
			if (null != adapter) {
				list_order.setAdapter(null);
				adapter = null;
			}			
			reverse_order.clear();
			
			checkOperation = true;
			bottom_iv_center.setImageResource(R.drawable.index_off_isten);
			checkCenter = 4;			
		}
	}

	/**
	 * Ends the session: plays the stop sound, broadcasts 1001, clears the pager and orders, stops
	 * position reports, stops any voice clip, restores the start button and sends the end-work
	 * request last, after activityId has been used nowhere else.
	 */
	public void bottom_iv_right(View v) {
		tinkle("stop_work_mp3.mp3");
		startOrStopWork(1001);
		pageNum = 0;
		if (null != myPagerAdapter) {
			reverse_order.clear();
			myPagerAdapter = null;
			index_vPager.setAdapter(null);
		}
		// Called after pageNum is set to 0, but refreshPageIndicator recomputes pageNum from
		// data_order, which is still full here, so the dots reflect the old orders.
		refreshPageIndicator(pageNum);
		
		// Removes only a pending post of the report step; one already running on the handler will
		// still repost itself.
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
		if (null !=data_order) {
			data_order.clear();
		}
		if (adapter !=null) {
			adapter =null;
		}
		
		rl_top2.setVisibility(View.GONE);
		ThreadPoolManager.getInstance().execute(CourierEndActivity);	
	}

	/**
	 * Cycles the order filter 0 → 1 → 2 → 0, swaps the icon to match and broadcasts the new pair.
	 */
	public void bottom_iv_left(View v) {
		switch (checkLeft) {
		case 0:
			checkLeft = 1;
			bottom_iv_left.setImageResource(R.drawable.index_off_whole2);
			break;
		case 1:
			checkLeft = 2;
			bottom_iv_left.setImageResource(R.drawable.index_off_whole1);
			break;
		case 2:
			checkLeft = 0;
			bottom_iv_left.setImageResource(R.drawable.index_off_whole);
			break;
		}
		updateType(serviceType, checkLeft);		
	}
	
	public void top_iv_right(View v) {
		stopVoice();
		// The location client is stopped and dropped before leaving; onResume creates a fresh one
		// on return.
		if (null != mLocClient) {
			mLocClient.stop();
			mLocClient = null;
		}
		startActivity(new Intent(this, MoreActivity.class));		
	}

	public void top_iv_left(View v) {
		stopVoice();
		if (null != mLocClient) {
			mLocClient.stop();
			mLocClient = null;
		}
		startActivity(new Intent(this, MyselfActivity.class));
	}
	
	public void ll_top(View v) {
		if (1 == checkCenter) {
		}
	}

	public void top_tv_whole(View v) {
		rl_top2.setVisibility(View.GONE);
	}

	public void top_tv_now(View v) {
		rl_top2.setVisibility(View.GONE);
	}

	public void top_tv_yuyue(View v) {
		rl_top2.setVisibility(View.GONE);
	}

	/**
	 * 停止播放
	 */
	private void stopVoice(){
		if(voicePlayer!=null&&voicePlayer.isPlaying()){
			voicePlayer.stop();
		}
	}
	
	private int resId = 0, orderType = 0;
	private Double UserLatitude = -1.0, UserLongitude = -1.0;	
	/**
	 * The Back key launches the home screen with a new-task flag instead of finishing, so the
	 * activity and its timers stay alive. The home activity is resolved on every key event, even
	 * for other keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PackageManager pm = getPackageManager();
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(
				Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			return true;// 不执行父类点击事件
		}
		return super.onKeyDown(keyCode, event);// 继续执行父类其他点击事件
	}

	/**
	 * Both failure types show the same toast and are swallowed, so a missing launcher never
	 * crashes the screen.
	 */
	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", 0).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", 0).show();
		}
	}

	/**
	 * 当有订单进来时或者出现提示信息时进行的客户端声音提示
	 * @param fileName 文件名
	 */
	private void tinkle(String fileName) {
		// Each call stops and releases the previous player and creates a new one. The one
		// exception is "ling.mp3" while a sound is playing: it returns early, so a new-order chime
		// never cuts off another sound.
		try{
		AssetFileDescriptor fileDescriptor=getAssets().openFd(fileName);		
        if(myMediaPlayer!=null&&myMediaPlayer.isPlaying()){
        	if ("ling.mp3".equals(fileName)) {
        		// The descriptor is closed on the early-return path too, since it was already
        		// opened above.
        		fileDescriptor.close();
				return;
			}
        	myMediaPlayer.stop();
        }        
        if(myMediaPlayer!=null){
        	myMediaPlayer.release();
        }
        myMediaPlayer= new MediaPlayer();
        myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);    
        myMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
        // Closing is fine once setDataSource has the descriptor, offset and length.
        fileDescriptor.close();
        myMediaPlayer.prepare();//进入准备的状态
        myMediaPlayer.setVolume(1f, 1f);     
        myMediaPlayer.start();//播放
		}catch( IOException e){
			e.printStackTrace();
		}		
	}
	
	@Override
	protected void onDestroy() {
		// Passing null removes every pending Runnable on this handler: reports, retries, timers
		// and delayed removals.
		handler.removeCallbacksAndMessages(null);
		if (this == instance) {
			instance = null;
		}
		// Broadcasts 1800 and then unregisters the receiver that onStart registered.
		startOrStopWork(1800);
		//注销广播接收者
		unregisterReceiver(mReceiver);
		if (null != mLocClient) {
			mLocClient.stop();//取消百度的定位服务
			mLocClient = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreated here because the top-bar handlers null the client when opening another screen.
		if (null == mLocClient) {
			mLocClient = new LocationClient(this);
		}
	}

	/**
	 * GPS方式定位
	 */
	private void initGPS() {
		LocationManager locationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);   
        // Shows a dialog that cannot be dismissed by tapping outside when the GPS provider is off.
        // The positive button only closes it; the negative one opens location settings with
        // request code 0, the same code the transfer screen uses in onActivityResult.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){              
        	new AlertDialog.Builder(this)
			.setTitle(getString(R.string.main_toast_tishi))
			.setCancelable(false)
			.setMessage("请打开GPS以便更准确的定位")
			.setPositiveButton(getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0,
								int arg1) {
						}
					})
			.setNegativeButton(getString(R.string.Ensure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0,
								int arg1) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 0);	
						}
					}).show();    
        } 
	}
	
	/**
	 * 初始化时间
	 */
	private void initializeTime(){		
		//判断文件数据日期
		if (time_Preferences.getString("data", "").equals(StringUtil.getData_yyyy_MM_dd())) {
			//数据日期==当前日期
			//读取时间，加载在线时间，加载订单数量
			st_hour = time_Preferences.getString("hour", "");
			// Reached only when the stored "data" value equals today's date string. The saved
			// hour, minute and order count are restored, and an empty stored value leaves that
			// field as it was. On any other day the counters go to 0 and today's date is stored,
			// so the next call restores instead of resetting.
			st_minute = time_Preferences.getString("minute", "");
			st_orderNum = time_Preferences.getString("orderNum", "");
			if (!TextUtils.isEmpty(st_hour)) {
				hour = Integer.parseInt(st_hour);
			}
			if (!TextUtils.isEmpty(st_minute)) {
				minute = Integer.parseInt(st_minute); 
			}
			if (!TextUtils.isEmpty(st_orderNum)) {
				orderNum = Integer.parseInt(st_orderNum);
			}
		}else{
			//数据日期!=当前日期
			//重置时间、订单数量
			hour=minute=orderNum=0;			
			//创建数据
			time_Preferences.edit().putString("data",StringUtil.getData_yyyy_MM_dd()).commit();
		}
	}
	
	@Override
	protected void onStart() {
		// The receiver is created once and reused; it registers on every onStart and listens only
		// for the "indexActivity" action, unexported so other apps cannot deliver it.
		if(mReceiver==null){
			mReceiver = new MyBroadcastReceiver();
		}
		IntentFilter filter = new IntentFilter();  
		filter.addAction("indexActivity");  
		registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED); 
		super.onStart();
	}	
		
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 开启或停止在线时长
	 * @param serviceId 服务ID
	 */
	private void startOrStopWork(int serviceId){
		// Broadcasts a service id with the stored user id. setPackage keeps the broadcast within
		// this app's package, so only this app's receivers get it.
		Intent intent = new Intent();
		intent.setAction("com.telrivia.service");
		intent.putExtra("userId", time_Preferences.getString("userid", ""));
		intent.putExtra("indexServiceId", serviceId);
		intent.setPackage(getPackageName());
		sendBroadcast(intent); // 发送广播
	}	
	
	/**
	 * 开启或停止在线时长
	 * @param serviceId 服务ID
	 */
	private void startOrStopWork(int serviceId,int num){
		// Same broadcast with an added "num" extra; the grab reply uses it to send the running
		// addNum with id 1102.
		Intent intent = new Intent();
		intent.setAction("com.telrivia.service");
		intent.putExtra("userId", time_Preferences.getString("userid", ""));
		intent.putExtra("indexServiceId", serviceId);
		intent.putExtra("num", num);
		intent.setPackage(getPackageName());
		sendBroadcast(intent); // 发送广播
	}
	
	/**
	 * 改变订单种类
	 * @param serviceType 服务种类
	 * @param checkLeft 预约或者立即
	 */
	private void updateType(int serviceType,int checkLeft){
		// Broadcasts the filter pair to the same action; unlike startOrStopWork it sets no
		// package.
		Intent intent = new Intent();
		intent.setAction("com.telrivia.service");
		intent.putExtra("serviceType", serviceType);
		intent.putExtra("checkLeft", checkLeft);
		sendBroadcast(intent); // 发送广播
	}
	
	/**
	 * 取消或抢单失败
	 * @param id 取消的ID
	 * @param subscript 代号
	 */
	private void cancleOrRobbedOf(String id,String subscript){
		// The loop does not break, so with duplicate ids the last matching index wins; an unknown
		// id leaves orderIndex at -1 and nothing happens.
		int orderIndex=-1;
		for(int i=0;i<reverse_order.size();i++){
			if(id.equals(reverse_order.get(i).getStringNoNull("OrderId"))){
				orderIndex=i;
			}
		}
		
		if(-1!=orderIndex){			
			// Subscript "2" keeps the order on screen for 3 seconds, then calls this method again
			// with "4" to remove it; if the order is gone by then, the second call finds nothing.
			if ("2".equals(subscript)) {
				// 3 秒后再移除，不阻塞主线程
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						cancleOrRobbedOf(id, "4");
					}
				}, 3000);
			}else{				
				// OrderType 3 is written before removal, so any list adapter still holding this
				// map sees the order as no longer grabbable.
				reverse_order.get(orderIndex).put("OrderType", 3);
				delete_order(id, orderIndex);
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
				bottom_iv_center.setImageResource(R.drawable.index_off_isten);
			}
		
		}
	}
	
	/**
	 * 更新数据
	 * isgrab: 1，抢单中 2，抢单成功 3，抢单失败
	 * @param data 需要添加的数据
	 */
	private void updatdeData(List<JsonMap<String, Object>> data){
		
		// Every incoming order starts as "grab in progress" with resId 0, so its page shows the
		// grab panel rather than a result.
		for(JsonMap<String, Object> jsonMap:data){
			jsonMap.put("isgrab", 1);
			jsonMap.put("resId", 0);
		}
		// The current fix is copied in before pages are built, because setOrderData measures each
		// order's distance from these fields.
		latitude = getMyApplication().getLatitude();
		longitude = getMyApplication().getLongitude();
		// Resetting indexOrder means the next failed order-list reply shows its toast again.
		indexOrder = 0;
		
		bottom_iv_left.setVisibility(View.VISIBLE);
		bottom_iv_right.setVisibility(View.VISIBLE);
		
		// Drops any existing entry whose OrderId equals the first incoming order's id, so a
		// repeated push does not add a duplicate.
		for (int i = 0; i < data_order.size(); i++) {
			if(!data.isEmpty() && data.get(0).getStringNoNull("OrderId").equals(data_order.get(i).getStringNoNull("OrderId")))
				data_order.remove(data_order.get(i));
		}
		Log.e(TAG, "data_order:"+data_order);
		data_order.addAll(data);
		// The cap is set to 5 here, replacing any configured value for this and later calls.
		CourierVieOrderMaxCount=5;
		// Removes orders already grabbed (isgrab 2). The i-- re-checks the element that shifted
		// into the freed slot, and removal stops early once the list is down to the cap.
		for (int i = 0; i < data_order.size(); i++) {
			if(2==data_order.get(i).getInt("isgrab")){
				data_order.remove(data_order.get(i--));
				if(CourierVieOrderMaxCount==data_order.size()){
					break;
				}				
			}
		}
		
		// Then trims the oldest orders from the front until the cap holds, e.g. 7 entries with
		// none grabbed lose the first two.
		while(CourierVieOrderMaxCount<data_order.size()){
			data_order.remove(0);
		}
		
		// reverse_order is rebuilt as an element-by-element copy, so both lists share the same
		// maps and a change made through one list shows in the other.
		reverse_order.clear();
		for(int i = 0;i< data_order.size();i++){
			reverse_order.add(data_order.get(i));
		}
		
		// data_order is never null here, so only the empty case matters: the button goes idle (4)
		// and the pager is left as it was.
		if (data_order ==null || data_order.size() == 0) {
			bottom_iv_center.setImageResource(R.drawable.index_off_isten);
			checkCenter = 4;
		}else {
			// Only a batch with new orders chimes and rebuilds pages; the newest order, at the
			// end, becomes the selected page.
			if (data.size() > 0) {
				tinkle("ling.mp3");//新订单提示音
				Log.e(TAG, "reverse_order:"+reverse_order);
				if (null != myPagerAdapter) {
					myPagerAdapter = null;
					index_vPager.setAdapter(null);
				}
				selectOrderIndex = reverse_order.size() - 1;
				setOrderData();
				// This increment is replaced at once, since refreshPageIndicator sets pageNum from
				// data_order's size.
				pageNum++;
				refreshPageIndicator(selectOrderIndex);
			}			
			bottom_iv_center.setImageResource(R.drawable.index_grab);
			list_order.setVisibility(View.VISIBLE);					
			bottom_iv_left.setVisibility(View.VISIBLE);
			bottom_iv_right.setVisibility(View.VISIBLE);
			checkCenter = 2;
			// The pager is re-adapted even when no new pages were built, using the existing
			// listViews.
			myPagerAdapter = new MyPagerAdapter(listViews);
			index_vPager.setAdapter(myPagerAdapter);
			index_vPager.setCurrentItem(selectOrderIndex);
			index_vPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
		saveCenter = checkCenter;
	}
	
	private List<View> listViews; // Tab页面列表
	private MyPagerAdapter myPagerAdapter;
	
	/**
	 * 设置订单页面数据
	 */
	private void setOrderData(){
		// Inflates one page per reverse_order entry in the same order, so listViews indices match
		// reverse_order indices. Shared fields such as resId, orderType, AppointTime, IsVoice and
		// distance are overwritten for each item.
		listViews.clear();
		// With no orders the page list stays empty and only the button icon changes.
		if (0 == reverse_order.size()) {
			bottom_iv_center.setImageResource(R.drawable.index_off_isten);
		}else{			
			for(int position=0;position<reverse_order.size();position++){
				View convertView = mInflater.inflate(R.layout.item_index_order, null);
				JsonMap<String, Object> data_map = reverse_order.get(position);
				Log.e(TAG, "position="+position+";data_map:"+data_map);
				ImageView iv_state = (ImageView) convertView.findViewById(R.id.item_index_order_iv_top_left);	
				ImageView iv_voice = (ImageView) convertView.findViewById(R.id.item_index_iv_voice);//语音 播放		
				ImageView iv_my_phone = (ImageView) convertView.findViewById(R.id.item_index_iv_my_phone);
				ImageView iv_delete = (ImageView) convertView.findViewById(R.id.item_index_order_iv_top_right);
				ImageView iv_order_left = (ImageView) convertView.findViewById(R.id.item_index_iv_order_left);
				ImageView iv_order_right = (ImageView) convertView.findViewById(R.id.item_index_iv_order_right);
				ImageView iv_sussess = (ImageView) convertView.findViewById(R.id.item_index_iv_sussess);
				LinearLayout ll_center = (LinearLayout) convertView.findViewById(R.id.item_index_rl_order_center);
				RelativeLayout ll_successcenter = (RelativeLayout) convertView.findViewById(R.id.item_index_rl_order_center_success);				
				
				TextView tv_servicetype = (TextView) convertView.findViewById(R.id.item_index_tv_order_servicetype);
				ImageView iv_clock = (ImageView) convertView.findViewById(R.id.item_index_iv_clock);
				ImageView iv_turn_single = (ImageView) convertView.findViewById(R.id.item_index_iv_turn_single);//转单
				TextView tv_order_time = (TextView) convertView.findViewById(R.id.item_index_tv_order_time);	
				TextView tv_distance = (TextView) convertView.findViewById(R.id.item_index_tv_distance);
				LinearLayout ll_bottom = (LinearLayout) convertView.findViewById(R.id.item_index_rl_order_center_bottom);			
				TextView tv_courier_company = (TextView) convertView.findViewById(R.id.item_index_tv_order_courier_company);				
				TextView tv_address = (TextView) convertView.findViewById(R.id.item_index_tv_order_address);//暂无使用
				TextView tv_order_startpoint = (TextView) convertView.findViewById(R.id.item_index_tv_order_startpoint);
				LinearLayout ll_yuyue = (LinearLayout) convertView.findViewById(R.id.item_index_rl_order_center_top);
				LinearLayout ll_order_end = (LinearLayout) convertView.findViewById(R.id.item_index_ll_order_end);
				TextView tv_sussess = (TextView) convertView.findViewById(R.id.item_index_tv_sussess);
				TextView tv_endpoint = (TextView) convertView.findViewById(R.id.item_index_tv_order_endpoint);				
				TextView tv_order_start = (TextView) convertView.findViewById(R.id.item_index_tv_order_start);									
				resId = data_map.getInt("resId");//用来判断，是否抢到单
				orderType = data_map.getInt("OrderType");
				int serviceType = data_map.getInt("ServiceType");
				UserLatitude = data_map.getDouble("CustomerLoctionY");
				UserLongitude = data_map.getDouble("CustomerLoctionX");
				AppointTime = data_map.getStringNoNull("AppointTime");				
				IsVoice = data_map.getBoolean("IsVoice");
				
				// Runs for every page, so checkCenter and the button icon end up reflecting the
				// last order's isgrab, not the selected one.
				if (1 == reverse_order.get(position).getInt("isgrab")) {//1正在抢单 2抢单成功 3 抢单失败
					bottom_iv_center.setImageResource(R.drawable.index_grab);
					checkCenter = 2;
				}else if(2 == reverse_order.get(position).getInt("isgrab")){
					checkCenter = 4;
					bottom_iv_center.setImageResource(R.drawable.index_off_isten);
				}else if (3 == reverse_order.get(position).getInt("isgrab")) {
					bottom_iv_center.setImageResource(R.drawable.index_grab);
					checkCenter = 2;
				}
				
				// Arrows mark which sides have more pages: the first page hides the left arrow,
				// the last hides the right, and a single page hides both.
				if (1 < data_order.size()) {
					if (0 == position) {
						iv_order_left.setVisibility(View.INVISIBLE);
						iv_order_right.setVisibility(View.VISIBLE);
					}else if (data_order.size()-1 == position) {
						iv_order_left.setVisibility(View.VISIBLE);
						iv_order_right.setVisibility(View.INVISIBLE);
					}else{
						iv_order_left.setVisibility(View.VISIBLE);
						iv_order_right.setVisibility(View.VISIBLE);
					}
				}else{
					iv_order_left.setVisibility(View.INVISIBLE);
					iv_order_right.setVisibility(View.INVISIBLE);
				}
				
				tv_order_start.setText(data_map.getStringNoNull("ReceiveAddressDetail"));//收件人地址 
				
				// While the order is still ungrabbed (resId 0), a voice order gets an extra string
				// appended to its pickup address.
				if (IsVoice) {
					iv_voice.setVisibility(View.VISIBLE);
					iv_voice.setImageResource(R.drawable.index_voice_play);
					if (0 == resId) {
						tv_order_startpoint.setText(data_map.getStringNoNull("CustomerLoctionAddress") + getString(R.string.index_order_tv_voice));
					}else{
						tv_order_startpoint.setText(data_map.getStringNoNull("CustomerLoctionAddress"));
					}
				}else {
					tv_order_startpoint.setText(data_map.getStringNoNull("CustomerLoctionAddress"));			
					iv_voice.setVisibility(View.GONE);
				}
				
				if (!TextUtils.isEmpty(AppointTime)) {
					// Keeps only the text between the first '-' and the last ':'; with no '-',
					// indexOf gives -1 and the cut starts at index 0.
					AppointTime = AppointTime.substring((AppointTime.indexOf("-") + 1), AppointTime.lastIndexOf(":"));
				}
				// distance is the same field the report step tests, so building pages also changes
				// what that step sees. When a coordinate is missing the value from the previous
				// item or report stays in place.
				if (0 < longitude && 0 < latitude && 0 < UserLongitude && 0 < UserLatitude) {
					distance = (int) StringUtil.GetDistance(longitude, latitude, UserLongitude, UserLatitude);
				}
				// A non-positive distance shows as 0.
				tv_distance.setText(String.format("距您%1$s米", (distance > 0 ? distance : 0)));
				
				if (1 == orderType) {
					iv_state.setImageResource(R.drawable.index_order_now);
					iv_clock.setVisibility(View.GONE);
					tv_order_time.setVisibility(View.GONE);
				}else if(2 == orderType){
					iv_state.setImageResource(R.drawable.index_yuyue);
					ll_yuyue.setVisibility(View.VISIBLE);
					tv_order_time.setText(String.format("%1$s取件", AppointTime));
				}else if(3 == orderType){
					iv_state.setImageResource(R.drawable.index_order_rob);
					iv_clock.setVisibility(View.GONE);
					tv_order_time.setVisibility(View.GONE);
				}
				
				if (1 == serviceType) {
					tv_servicetype.setText(getString(R.string.userregister_on_day_the_same));
				}else if (2 == serviceType) {
					tv_servicetype.setText(getString(R.string.userregister_ordinary_city));
				}else if (3 == serviceType) {
					tv_servicetype.setText(getString(R.string.userregister_ordinary_long_distance));
				}
				
				// resId 0 shows the grab panel. Any other value shows the result panel, with the
				// transfer button and, when a phone number exists, the call button for a
				// successful grab.
				if (0 == resId) {
					ll_center.setVisibility(View.VISIBLE);
					ll_successcenter.setVisibility(View.GONE);
				}else{
					IsSuccess = data_map.getBoolean("IsSuccess");
					if (IsSuccess) {
						iv_turn_single.setVisibility(View.VISIBLE);
						iv_turn_single.setOnClickListener(onClick);
						tv_sussess.setText(getString(R.string.index_tv_Success));
						iv_sussess.setImageResource(R.drawable.index_grab_success);
						if(!TextUtils.isEmpty(data_map.getStringNoNull("CustomerPhone"))){
							iv_my_phone.setVisibility(View.VISIBLE);		
						}else{
							iv_my_phone.setVisibility(View.GONE);
						}
					}else{						
						iv_turn_single.setVisibility(View.GONE);
						iv_my_phone.setVisibility(View.GONE);
						tv_sussess.setText(getString(R.string.index_tv_no_Success));
						iv_sussess.setImageResource(R.drawable.index_grab_failure);
					}
					ll_center.setVisibility(View.GONE);
					ll_successcenter.setVisibility(View.VISIBLE);
				}
				
				if (null != iv_delete) {
					iv_delete.setOnClickListener(onClick);
				}
				if (null != iv_voice) {
					iv_voice.setOnClickListener(onClick);
				}
				if (null != iv_my_phone) {
					iv_my_phone.setOnClickListener(onClick);
				}
				// Pages are only collected here; callers must wrap listViews in a new
				// MyPagerAdapter for the pager to show them.
				listViews.add(convertView);
			}
		}
	}
	
	private Runnable sendService=new Runnable() {		
		@Override
		public void run() {
			try {
				// Broadcasts 18000 and, five minutes later, runs the first report step; any
				// exception is swallowed.
				startOrStopWork(18000);//开启位置上报
				handler.postDelayed(submitCourierTracking, 300000);
			} catch (Exception e) {
				
			}
		}
	};
	
	/**
	 * The three per-page controls that onPageSelected re-binds to onClick on each page change.
	 */
	private int[] controlsId = { R.id.item_index_order_iv_top_right, R.id.item_index_iv_voice, R.id.item_index_iv_my_phone };
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_index_order_iv_top_right:
				// Delete, voice, call and transfer all act on selectOrderIndex, not on the page
				// that holds the tapped view, so the index must match the visible page.
				delete_order(data_order.get(selectOrderIndex).getStringNoNull("OrderId"), selectOrderIndex);
				break;
			case R.id.item_index_iv_voice:				
				// voiceId is recorded first so a later delete of this order can stop the clip.
				voiceId=reverse_order.get(selectOrderIndex).getStringNoNull("OrderId");
				try {
					// 初始化播放器
					if (voicePlayer == null)
						voicePlayer = new MediaPlayer();
					stopVoice();
					// reset returns the player to its idle state, which setDataSource needs after
					// an earlier clip.
					voicePlayer.reset();
					// 设置声音文件的位置
					voicePlayer.setDataSource(reverse_order.get(selectOrderIndex).getStringNoNull("OrderVoice"));
					voicePlayer.prepare();
					voicePlayer.start();
	
				} catch (IOException e) {
					Log.v(TAG, "" + e);
				}				
				break;
			case R.id.item_index_iv_my_phone:
				String CustomerCode = reverse_order.get(selectOrderIndex).getStringNoNull("CustomerPhone");
				// ACTION_CALL dials straight away and needs the call-phone permission; without it
				// startActivity throws.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+CustomerCode));
				startActivity(intent);
				break;
			case R.id.item_index_iv_turn_single:
				Intent intent1 = new Intent(IndexActivity.this,SingleActivity.class);
				JsonMapOrListJsonMap2JsonUtil<String, Object> until = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
				// The order map is sent as JSON; a RESULT_OK reply with request code 0 then
				// deletes the selected order in onActivityResult.
				intent1.putExtra("msg1",until.map2Json(data_order.get(selectOrderIndex)));
				startActivityForResult(intent1, 0);										
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 刷新页面指示器 选中哪个
	 * @param selectPposition 选中的item
	 */
	private void refreshPageIndicator(int selectPposition) {
		Log.e(TAG, "index_ll_weizhi:"+index_ll_weizhi);
		// Rebuilds one dot per data_order entry and gives the selected position the other image.
		// Each call sets pageNum to the order count, so earlier changes to pageNum do not last.
		if (null != index_ll_weizhi) {
			index_ll_weizhi.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 0, 4, 0);
			lp.weight = 1.0f;
			pageNum = data_order.size();
			for (int i = 0; i < pageNum; i++) {
				ImageView iv = new ImageView(this, null, R.style.defaultImgBG);
				if (i == selectPposition) {
					iv.setImageResource(R.drawable.radio_normal);
				} else {
					iv.setImageResource(R.drawable.radio_pressed);
				}
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				index_ll_weizhi.addView(iv, lp);// 动态加入布局中
			}
		}
	}
	
	/**
	 * 刷新抢单状态
	 * @param data 返回结果
	 */
	private void refreshGrabOrder(List<JsonMap<String, Object>> data){
		// resId 1 makes later rebuilds by setOrderData show the result panel for this order.
		reverse_order.get(selectOrderIndex).put("resId", 1);
		// Only the first result entry decides the outcome shown on the page.
		reverse_order.get(selectOrderIndex).put("IsSuccess", data.get(0).getBoolean("IsSuccess"));
		IsSuccess = reverse_order.get(selectOrderIndex).getBoolean("IsSuccess");
		// The existing page view is updated in place, so no adapter rebuild is needed and the user
		// stays on the same page.
		View convertView = listViews.get(selectOrderIndex);
		ImageView iv_voice = (ImageView) convertView.findViewById(R.id.item_index_iv_voice);//语音 播放		
		ImageView iv_my_phone = (ImageView) convertView.findViewById(R.id.item_index_iv_my_phone);
		TextView tv_sussess = (TextView) convertView.findViewById(R.id.item_index_tv_sussess);	
		ImageView iv_sussess = (ImageView) convertView.findViewById(R.id.item_index_iv_sussess);
		ImageView iv_delete = (ImageView) convertView.findViewById(R.id.item_index_order_iv_top_right);
		ImageView iv_turn_single = (ImageView) convertView.findViewById(R.id.item_index_iv_turn_single);
		LinearLayout ll_center = (LinearLayout) convertView.findViewById(R.id.item_index_rl_order_center);
		RelativeLayout ll_successcenter = (RelativeLayout) convertView.findViewById(R.id.item_index_rl_order_center_success);
		if (IsSuccess) {
			iv_turn_single.setVisibility(View.VISIBLE);
			iv_turn_single.setOnClickListener(onClick);
			tv_sussess.setText(getString(R.string.index_tv_Success));
			iv_sussess.setImageResource(R.drawable.index_grab_success);
			if(!TextUtils.isEmpty(reverse_order.get(selectOrderIndex).getStringNoNull("CustomerPhone"))){
				iv_my_phone.setVisibility(View.VISIBLE);
			}else{
				iv_my_phone.setVisibility(View.GONE);
			}
		}else{			
			iv_turn_single.setVisibility(View.GONE);
			iv_my_phone.setVisibility(View.GONE);
			tv_sussess.setText(getString(R.string.index_tv_no_Success));
			iv_sussess.setImageResource(R.drawable.index_grab_failure);
		}
		ll_center.setVisibility(View.GONE);
		ll_successcenter.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 订单的删除
	 * @param deleteId 删除的id
	 * @param deleteIndex 删除的下表
	 */
	private void delete_order(String deleteId, int deleteIndex) {
		// Stops the voice clip only when the removed order is the one playing.
		if (null !=voiceId && voiceId.equals(deleteId)) {
			stopVoice();
		}
		// Both lists lose the same index, which keeps them aligned.
		data_order.remove(deleteIndex);
		reverse_order.remove(deleteIndex);
		if (selectOrderIndex == deleteIndex) {			
			// When the selected order is removed, selection moves one page back, floored at 0: 2
			// becomes 1, and 1 or 0 become 0. A removal at another index leaves selectOrderIndex
			// unchanged even if later pages shift.
			selectOrderIndex = (selectOrderIndex-1)>0?(selectOrderIndex-1):0;
		}
		pageNum--;
		// The argument is derived from the decremented pageNum, e.g. pageNum 3 becomes 2 and dot 1
		// is selected; the method then resets pageNum to the new size.
		refreshPageIndicator((pageNum-1)>0?(pageNum-1):0);
		if (null != myPagerAdapter) {
			myPagerAdapter = null;
			index_vPager.setAdapter(null);
		}
		// Pages are rebuilt from the shortened list before a new adapter is made, so the adapter
		// never sees stale views.
		setOrderData();
		myPagerAdapter = new MyPagerAdapter(listViews);
		index_vPager.setAdapter(myPagerAdapter);
		index_vPager.setCurrentItem(selectOrderIndex);
		index_vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is shared by the transfer screen and the GPS settings screen; any
		// RESULT_OK with code 0 deletes the selected order.
		if (resultCode==RESULT_OK && requestCode == 0) {
			delete_order(data_order.get(selectOrderIndex).getStringNoNull("OrderId"), selectOrderIndex);			
		}
	}
	
	/**
	 * Set from the start-work reply and cleared when work ends; the receiver's index-5 branch uses
	 * it to choose between 1100 and 1600.
	 */
	private String activityId;
	
	/**
	 * Handles "indexActivity" broadcasts by their "index" extra: 2 delivers new orders as JSON, 3
	 * reports a cancelled or lost order, 5 asks for the work state to be re-sent, and any other
	 * value updates the order count text. Missing extras or bad numbers throw inside the try and
	 * are only logged.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The Intent built in this first-delivery block is never sent; only the oneIndex
			// counter has an effect.
			if(0==oneIndex){
				oneIndex++;
				Intent intent1 = new Intent();
				intent1.setAction("com.telrivia.service");
				intent1.putExtra("userId", time_Preferences.getString("userid", ""));
				intent1.putExtra("indexServiceId", 1100);
			}
			Bundle bundle = intent.getExtras();
			try {
				int index = Integer.parseInt(bundle.get("index").toString());			
				if (2==index) {
					//新订单进行
					if (!(TextUtils.isEmpty(bundle.get("orderData").toString()))) {
						// An empty payload is skipped; otherwise the parsed list goes through
						// updatdeData, which caps and redraws the pages.
						List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(bundle.get("orderData").toString());
						updatdeData(data);
					}			
				}else if (3==index) {
					if ("4".equals(bundle.get("subscript").toString())) {
						tinkle("order_cancle.mp3");
						cancleOrRobbedOf(bundle.get("orderId").toString(), "4");
					}else if("2".equals(bundle.get("subscript").toString())){
						// tinkle replaces its player on each call, so the second sound starts
						// right after stopping the first.
						tinkle("no_snage_work_mp3.mp3");
						tinkle("order_cancle.mp3");
						cancleOrRobbedOf(bundle.get("orderId").toString(), "2");
					}				
				}else if (5==index) {
					// With no open session this re-sends 1100; with one open it sends 1600.
					if (TextUtils.isEmpty(activityId)) {
						startOrStopWork(1100);
					}else{
						startOrStopWork(1600);
					}
				} else {
					// "num" is read only when "orderNum" is non-empty; a missing "num" then throws
					// and is logged.
					if(!TextUtils.isEmpty(bundle.get("orderNum").toString())){
						addNum = Integer.parseInt(bundle.get("num").toString());
						order_num.setText(bundle.get("orderNum").toString());
					}
				}						
			}catch (Exception e) {
				Log.v("test", "bundle:"+bundle);
				Log.v("test", "Exception:"+e.toString());
			}
		}
	}	
		
	/**
	 * Counts failed order-list replies since the last updatdeData; only the first in a run shows a
	 * toast.
	 */
	private int indexOrder;
	
	//订单列表中的删除、语音播放、拨打电话
	private IndexOrderAdapter.DeleteItem delete = new IndexOrderAdapter.DeleteItem() {
		// Callback from the list adapter, where orderNum chooses the action: 1 deletes the row, 0
		// plays its voice clip, and 2 calls the customer.
		@Override
		public void deleteItem(JsonMap<String, Object> data, int position, int orderNum) {
			if (1 == orderNum) {
				if (null != voiceId && voiceId.equals(data.getStringNoNull("OrderId"))) {
					stopVoice();
				}
				// Deletion matches by OrderId in data_order but by position in reverse_order, so
				// both must describe the same order for the lists to stay aligned.
				for (int i = 0; i < data_order.size(); i++) {
					if (data.getStringNoNull("OrderId").equals(data_order.get(i).getStringNoNull("OrderId"))) {
						data_order.remove(i);
					}
				}
				// The list adapter is rebuilt with selection 0 after each delete, not updated in
				// place.
				reverse_order.remove(position);
				setorder(reverse_order, 0, null);
				if (0 == data_order.size()) {
					bottom_iv_center.setImageResource(R.drawable.index_off_isten);
				}
			} else if (0 == orderNum) {
				// The clip is played only if the order is still in data_order; a row already
				// removed plays nothing.
				voiceId = data.getStringNoNull("OrderId");
				for (int i = 0; i < data_order.size(); i++) {
					if (voiceId.equals(data_order.get(i).getStringNoNull("OrderId"))) {
						try {
							if (voicePlayer == null)
								voicePlayer = new MediaPlayer();
							stopVoice();
							voicePlayer.reset();
							voicePlayer.setDataSource(data.getStringNoNull("OrderVoice"));
							voicePlayer.prepare();
							voicePlayer.start();
						} catch (IOException e) {
							Log.v(TAG, "" + e);
						}
					}
				}
			} else if (2 == orderNum) {
				String CustomerCode = data.getStringNoNull("CustomerPhone");
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+CustomerCode));
				startActivity(intent);
			}
		}
	};
	
	//百度地图的定位事件
	private MyLocation.LocateCallBack callBack2 = new MyLocation.LocateCallBack() {
		// Only a fix with a non-empty address and a positive latitude is accepted; anything else
		// is ignored and the client keeps running.
		@Override
		public void setText(Double lat, Double lng,String address,String province,String city,String district) {
			if (!TextUtils.isEmpty(address) && 0 < lat) {
				Province=province;
				City=city;
				District=district;
				latitude = lat;
				longitude = lng;
				getMyApplication().setProvince(province);
				getMyApplication().setCity(city);
				getMyApplication().setDistrict(district);
				getMyApplication().setLatitude(latitude);
				getMyApplication().setLongitude(longitude);
				getMyApplication().setLocationAddr(address);				
				// Stops the client after the first accepted fix, so later positions come only from
				// other requests for a fix.
				if(null!=mLocClient){
					mLocClient.stop();//只取一次定位，只定位一次	
				}
				// The first accepted fix starts work automatically when CourierType is 1 or 2 and
				// no start reply has succeeded yet. It forces checkCenter to 1 so the tap runs the
				// start branch.
				if(0==openFirst){//尚未上班成功
					if (1== CourierType || 2 == CourierType) {
						checkCenter=1;
						bottom_iv_center(null);
					}					
				}
			}
		}
	};
	
	//更改在线时长方法
	private Runnable updateOnLineTime = new Runnable() {

		// Runs every ten minutes: it formats hour and minute, saves them, shows them with
		// orderNum, reloads today's values and adds 10 minutes.
		@Override
		public void run() {
			/**计算订单时间*/
			if (60 == minute) {
				// Minutes move only in steps of 10, so they reach exactly 60 and roll into the
				// hour, e.g. 50 + 10 = 60 gives hour+1 and minute 0.
				hour++;
				minute = 0;
			}				
			
			// Hours below 10 get a leading zero: 7 becomes "07".
			if (10 <= hour) {
				st_hour = hour+"";
			}else {
				st_hour = "0"+hour;
			}
			// Only minute 0 is padded, giving "00"; other values are multiples of 10 and are
			// already two digits.
			if(0 != minute){
				st_minute =  minute+"";
			}else {
				st_minute =  "0"+minute;
			}
				
			time_Preferences.edit().putString("hour", st_hour).commit();
			time_Preferences.edit().putString("minute", st_minute).commit();
			order_num.setText(String.format(getString(
					  R.string.index_order_num), orderNum,st_hour,st_minute));
			// Reloads what was just saved for today; on a new day it resets the counters to 0
			// instead.
			initializeTime();
			minute+=10;
			handler.postDelayed(updateOnLineTime, 10*60*1000); 
		}
	};
	
	/**
	 * Single reply handler for all requests. index other than -1 is a transport error carrying an
	 * error-table index; otherwise msage is the JSON body, and what names the request tag.
	 */
	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {
		@Override
		public void response(String msage, int what, int index) {
			// Any tag-2 reply, success or error, clears isGrab so the grab button works again.
			if (2==what) {
				isGrab = 0;
			}
			// Error path: a toast for every tag except the order list. A failed start retries
			// after CourierRefreshTime seconds until one start succeeds; after that, a failure
			// resets the button to start state.
			if(-1!=index){
				if(1!=what){
					toast.showToast(error[index]);
				}				
				if (0==what) {
					if(0==openFirst){//尚未上班成功，稍后再试
						handler.postDelayed(startWorkAgain, CourierRefreshTime*1000);
					}else{
						checkCenter = 1;
						bottom_iv_center.setImageResource(R.drawable.index_start);
						bottom_iv_left.setVisibility(View.GONE);
						bottom_iv_right.setVisibility(View.GONE);
					}
				}
			}else{
				JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
				Log.d(TAG, String.format(getString(R.string.tojson), what)+data);
				// ResultFlag "1" means the envelope parsed; isOk1 then checks the inner
				// MessageContent before any tag is handled.
				if ("1".equals(data.getStringNoNull("ResultFlag"))) {
					JsonMap<String, Object> data_ = data.getJsonMap("MessageContent");
					if (getData.isOk1(data_)) {
						// Start-work success: stores the session id and resets the filters to 0
						// and broadcasts them. It sets distance to -1, makes the current fix the
						// report baseline, broadcasts 1200 and runs the report step at once.
						if (0==what) {
							openFirst = 1;
							checkOperation = true;
							activityId=data_.getStringNoNull("Result");
							getMyApplication().setStartworkId(activityId);
							checkLeft = serviceType = 0;
							updateType(serviceType, checkLeft);
							saveCenter = checkCenter;
							distance = -1;//上班时置为-1
							twoLatitude = latitude;
							twoLongitude = longitude;
							startOrStopWork(1200);
							handler.post(submitCourierTracking);						
						}else if (1==what) {
							// Order-list success feeds the result list through the same merge path
							// as pushed orders.
							updatdeData(data_.getList_JsonMap("Result"));
						}else if (2==what) {
							// Grab reply: stops the voice clip and shows the result on the
							// selected page. Each result entry marks the selected order 2 or 3 and
							// plays a sound. A success also raises and saves orderNum and
							// broadcasts 1102 with addNum.
							stopVoice();//立即停止播放
							checkOperation = false;
							refreshGrabOrder(data_.getList_JsonMap("Result"));						
							bottom_iv_center.setImageResource(R.drawable.index_off_isten);
							checkCenter = 4;
							for (int i = 0; i < data_.getList_JsonMap("Result").size(); i++) {
								if (data_.getList_JsonMap("Result").get(i).getBoolean("IsSuccess")) {
									tinkle("snage_work_mp3.mp3");
									orderNum++;
									addNum++;
									time_Preferences.edit().putString("orderNum",orderNum+"").commit();
									startOrStopWork(1102, addNum);
									reverse_order.get(selectOrderIndex).put("isgrab", 2);
								}else {
									reverse_order.get(selectOrderIndex).put("isgrab", 3);
									tinkle("no_snage_work_mp3.mp3");
								}
							}
							Log.e("", "orderNum"+orderNum);
							saveCenter = checkCenter;
						}else if (3==what) {
							// End-work success clears the session and order state and stops the
							// report step.
							activityId = null;
							checkCenter = 1;
							saveCenter = checkCenter;
							list_order.setAdapter(null);
							if (null != data_order) {
								data_order.clear();
							}						
							if (null != adapter) {							
								adapter = null;							
							}
							handler.removeCallbacks(submitCourierTracking);
						}else if (4==what){
							// Tag 4 fills the order count and online total, but no request shown
							// here uses this tag.
							orderNum = data_.getJsonMap("Result").getInt("OrderCount");
							PlayTime = data_.getJsonMap("Result").getFloat("OlineSum");
							order_num.setText(String.format(getString(R.string.index_order_num),orderNum,PlayTime));
						}else if(110==what){
							// Copies each known config key into the application object; refresh
							// time, order cap and report interval also update the live fields
							// here, without the floor of 5 from onCreate.
							List<JsonMap<String, Object>> data_list=data_.getList_JsonMap("Result");
							for (int i = 0; i < data_list.size(); i++) {
								if("CourierRefreshTime".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
									getMyApplication().setCourierRefreshTime(data_list.get(i).getStringNoNull("ConfigValue"));
									CourierRefreshTime=Integer.parseInt(getMyApplication().getCourierRefreshTime());	
								}else if("ServiceTel".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
									getMyApplication().setServiceTel(data_list.get(i).getStringNoNull("ConfigValue"));
								}else if("CompanyQQ".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
									getMyApplication().setCompanyQQ(data_list.get(i).getStringNoNull("ConfigValue"));
								}else if("SinaWeiBo".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
									getMyApplication().setSinaWeiBo(data_list.get(i).getStringNoNull("ConfigValue"));
								}else if("TecentWeChat".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
									getMyApplication().setTecentWeChat(data_list.get(i).getStringNoNull("ConfigValue"));
								}else if("CourierVieOrderMaxCount".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
									getMyApplication().setCourierVieOrderMaxCount(data_list.get(i).getInt("ConfigValue"));
									CourierVieOrderMaxCount=data_list.get(i).getInt("ConfigValue");
								}else if("ReportingTime".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
									getMyApplication().setReportingTime(data_list.get(i).getInt("ConfigValue"));
									ReportingTime=data_list.get(i).getInt("ConfigValue");
								}
							}
						}
					}else{
						// A failed order list clears the orders and idles the button; indexOrder
						// limits the toast to the first failure in a row.
						if(1==what){
							if (null != data_order) {
								data_order.clear();
							}
					
							if (null != adapter) {
								adapter = null;
							}
							if (0==indexOrder) {
								toast.showToast(data_.getJsonMap("ResponseStatus").getStringNoNull("Message"));
							}
							bottom_iv_center.setImageResource(R.drawable.index_off_isten);
							checkCenter = 4;
							indexOrder++;
						}else{
							toast.showToast(data_.getJsonMap("ResponseStatus").getStringNoNull("Message"));
						}
						// A failed start resets the button to start state, with the side buttons
						// hidden.
						if(0==what){
							checkCenter = 1;
							bottom_iv_center.setImageResource(R.drawable.index_start);
							bottom_iv_left.setVisibility(View.GONE);
							bottom_iv_right.setVisibility(View.GONE);	
						}else if(11113 == what){
							// Tag 11113 restores the button state saved in saveCenter; no request
							// shown here uses this tag.
							checkOperation = true;
							checkCenter = saveCenter;
							if (2 == checkCenter) {
								bottom_iv_center.setImageResource(R.drawable.index_grab);
							}else if (3 == checkCenter) {
								bottom_iv_center.setImageResource(R.drawable.index_continue_grab);
							}else if (4 == checkCenter) {
								bottom_iv_center.setImageResource(R.drawable.index_off_isten);
							}							
							list_order.setVisibility(View.GONE);			
							rl_listen.setVisibility(View.VISIBLE);
							bottom_iv_left.setVisibility(View.VISIBLE);
							bottom_iv_right.setVisibility(View.VISIBLE);
							rl_top2.setVisibility(View.GONE);
						}
					}
				}else {
					// Envelope failure: shows the top-level error message, whatever the tag.
					toast.showToast(data.getStringNoNull("ErrorMessage"));
				}
			}
		}
	};	

	/**
	 * Keeps the button state in step with the selected page and drops failed neighbouring orders
	 * (isgrab 3) as the user swipes past them.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * position comes from the pager, so it indexes listViews and reverse_order only while the
		 * adapter matches the current lists.
		 */
		public void onPageSelected(int position) {
			// The dots are refreshed before selectOrderIndex changes, using the position passed
			// in.
			refreshPageIndicator(position);
			selectOrderIndex = position;
			if (1 == reverse_order.get(selectOrderIndex).getInt("isgrab")) {//正在抢单
				bottom_iv_center.setImageResource(R.drawable.index_grab);
				checkCenter = 2;
			}else if(2 == reverse_order.get(selectOrderIndex).getInt("isgrab")){//抢单成功
				checkCenter = 4;
				bottom_iv_center.setImageResource(R.drawable.index_off_isten);
			}else if (3 == reverse_order.get(selectOrderIndex).getInt("isgrab")) {//抢单失败
				bottom_iv_center.setImageResource(R.drawable.index_grab);
				checkCenter = 2;
			}
			// A failed order just left on the left is removed from both lists. The pages and
			// adapter are rebuilt, and the selection moves back one because every later index
			// shifted down.
			if (-1<(selectOrderIndex-1) && 3 == reverse_order.get(selectOrderIndex-1).getInt("isgrab")) {
				
				for (int i = 0; i < data_order.size(); i++) {
					if(reverse_order.get(selectOrderIndex-1).getStringNoNull("OrderId").equals(data_order.get(i).getStringNoNull("OrderId")))
						data_order.remove(i);
				}				
				reverse_order.remove(selectOrderIndex-1);
				pageNum = pageNum-1;
				if (null != myPagerAdapter) {
					myPagerAdapter = null;
					index_vPager.setAdapter(null);
				}
				setOrderData();
				selectOrderIndex = selectOrderIndex-1;
				refreshPageIndicator(selectOrderIndex);
				myPagerAdapter = new MyPagerAdapter(listViews);
				index_vPager.setAdapter(myPagerAdapter);
				index_vPager.setCurrentItem(selectOrderIndex);
				index_vPager.setOnPageChangeListener(new MyOnPageChangeListener());
			} 
			// A failed order on the right is removed the same way; the selection stays put, since
			// indices before it do not shift.
			if (reverse_order.size() > (selectOrderIndex+1) && 3 == reverse_order.get(selectOrderIndex+1).getInt("isgrab")) {
				pageNum = pageNum-1;
				for (int i = 0; i < data_order.size(); i++) {
					if(reverse_order.get(selectOrderIndex+1).getStringNoNull("OrderId").equals(data_order.get(i).getStringNoNull("OrderId")))
						data_order.remove(i);					
				}
				reverse_order.remove(selectOrderIndex+1);
				if (null != myPagerAdapter) {
					myPagerAdapter = null;
					index_vPager.setAdapter(null);
				}			
				setOrderData();
				refreshPageIndicator(selectOrderIndex);
				myPagerAdapter = new MyPagerAdapter(listViews);
				index_vPager.setAdapter(myPagerAdapter);
				index_vPager.setCurrentItem(selectOrderIndex);
				index_vPager.setOnPageChangeListener(new MyOnPageChangeListener());
			}		
			// Checked again after removals, since the selected index may now point at a different
			// order.
			if (3 == reverse_order.get(selectOrderIndex).getInt("isgrab")) {
				bottom_iv_center.setImageResource(R.drawable.index_grab);
				checkCenter = 2;
			}
			// Click listeners are re-bound on the current page because the views may come from a
			// fresh rebuild; a layout missing one of these ids would throw here.
			for (int i = 0; i < controlsId.length; i++) {
				ImageView imageView = (ImageView) listViews.get (selectOrderIndex).findViewById(controlsId[i]);
				imageView.setOnClickListener(onClick);
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}
}

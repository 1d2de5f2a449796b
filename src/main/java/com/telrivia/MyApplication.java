/*
 * Application object that serves as a process-wide store for courier session, location, contact
 * and server config values, read and written by activities through plain getters and setters.
 * onCreate records this object as the static instance, registers with the push library when no
 * token is held yet, saves the push token to the sp_userinfo preferences when the stored one is
 * empty or "0", installs the crash handler only when logging is off, and listens to the system
 * config preferences so changed keys are copied into the fields.
 */
package com.telrivia;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.text.TextUtils;

import aym.util.log.Log;

import com.telrivia.activity.IndexActivity;
import com.telrivia.util.LogUtil;
import com.telrivia.util.SharedPerferenceUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.stat.StatService;

/**
 * 物流快递员端的应用启动
 * */
public class MyApplication extends Application{

    /**
     * System vibrator service, looked up once in onCreate and shared through this public field.
     */
    public Vibrator mVibrator;
	private static MyApplication instance;

	/**
	 * String fields start null; only the getters for appVersion, userName, userId, companyId and
	 * companyName map null to an empty string.
	 */
	private String locationAddr,userPhone,userId,userName,avatar,province,city,district,companyId,companyName,courierRefreshTime,startworkId,serviceTel,CompanyQQ,SinaWeiBo,TecentWeChat;
	private  String MyToken,Token_,appVersion; //消息推送TOKEN
	private double latitude,longitude;
	/**
	 * serverCount starts at -1 while the other ints start at 0.
	 */
	private int ranking,CourierType,serverCount=-1,serverPoint;
	/**
	 * Set to 1 and 120 by InitActivity before the server config can replace them.
	 */
	private int CourierVieOrderMaxCount,ReportingTime;
	private IndexActivity main;//接单页面 全局首页控制
	/**
	 * Returns the instance stored by onCreate; if called before that, it builds and keeps a plain
	 * MyApplication with no Android context.
	 */
	public static MyApplication getInstance(){
		if(instance == null){
			instance = new MyApplication();
		}
		return instance;
	}
	
	public String getStartworkId() {
		return startworkId;
	}
	public void setStartworkId(String startworkId) {
		this.startworkId = startworkId;
	}
	
	public int getCourierVieOrderMaxCount() {
		return CourierVieOrderMaxCount;
	}
	public void setCourierVieOrderMaxCount(int CourierVieOrderMaxCount) {
		this.CourierVieOrderMaxCount = CourierVieOrderMaxCount;
	}
	public int getReportingTime() {
		return ReportingTime;
	}
	public void setReportingTime(int ReportingTime) {
		this.ReportingTime = ReportingTime;
	}
	
	public int getServerCount() {
		return serverCount;
	}
	public void setServerCount(int serverCount) {
		this.serverCount = serverCount;
	}
	public int getServerPoint() {
		return serverPoint;
	}
	public void setServerPoint(int serverPoint) {
		this.serverPoint = serverPoint;
	}
	public int getRanking() {
		return ranking;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	public String getCompanyQQ() {
		return CompanyQQ;
	}
	public void setCompanyQQ(String companyQQ) {
		CompanyQQ = companyQQ;
	}
	public String getSinaWeiBo() {
		return SinaWeiBo;
	}
	public void setSinaWeiBo(String sinaWeiBo) {
		SinaWeiBo = sinaWeiBo;
	}
	public String getTecentWeChat() {
		return TecentWeChat;
	}
	public void setTecentWeChat(String tecentWeChat) {
		TecentWeChat = tecentWeChat;
	}
	public String getServiceTel() {
		return serviceTel;
	}
	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAppVersion() {
		return appVersion==null?"":appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getMyToken() {
		return MyToken;
	}
	public void setMyToken(String Token) {
		MyToken = Token;
	}
	public int getCourierType() {
		return CourierType;
	}
	public void setCourierType(int courierType) {
		this.CourierType = courierType;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getLocationAddr() {
		return locationAddr;
	}
	public void setLocationAddr(String locationAddr) {
		this.locationAddr = locationAddr;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getUserName() {
		return userName==null?"":userName;
	}
	public void setUserName(String userName) {
		if(TextUtils.isEmpty(userName)){
			
		}
		this.userName = userName;
	}
	public String getUserId_2() {
		return userId==null?"":userId;
	}
	public void setUserId(String userId) {
		if(TextUtils.isEmpty(userId)){
			
		}
		this.userId = userId;
	}
	public String getCompanyId() {
		return companyId==null?"":companyId;
	}
	public void setCompanyId(String companyId) {
		if(TextUtils.isEmpty(companyId)){
		}else{
		}
		this.companyId = companyId;
	}
	public String getCompanyName() {
		return companyName==null?"":companyName;
	}
	public void setCompanyName(String companyName) {
		if(TextUtils.isEmpty(companyName)){
		}else{
		}
		this.companyName = companyName;
	}
	public String getCourierRefreshTime() {
		return courierRefreshTime;
	}
	public void setCourierRefreshTime(String courierRefreshTime) {
		this.courierRefreshTime = courierRefreshTime;
	}
	public IndexActivity getMain() {
		return main;
	}
	/**
	 * Package-private, so only classes in com.telrivia can register the index screen.
	 */
	void setMain(IndexActivity main) {
		this.main = main;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so getInstance returns the running application from here on.
		instance = this;
		// Logging is switched on here; the crash handler further down is only installed when
		// Log.isShowLog() reports false.
		Log.isShowLog(true);
        mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Push registration runs only while MyToken is empty; nothing in this class sets it before
		// onCreate.
		if(TextUtils.isEmpty(getMyToken())){
			XGPushConfig.enableDebug(this, true);
			//注册信鸽推送
			XGPushManager.registerPush(getApplicationContext(),  new XGIOperateCallback() {
				@Override
				public void onSuccess(Object token, int flag) {
					// On success the token is bound again under the account "User" plus the token
					// and kept in MyToken.
					XGPushManager.registerPush(getApplicationContext(), "User"+token.toString());
					MyApplication.this.setMyToken(token.toString());
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {

				}
			});
			//获取token
			XGPushConfig.getToken(this);
			// Makes sure the push service component is enabled in the package manager.
			enableComponentIfNeeded(getApplicationContext(), XGPushService.class.getName());

			StatService.trackCustomEvent(this, "onCreate", "");
		}
		// 本地没有保存token时，保存信鸽推送的token
		SharedPreferences sp = getSharedPreferences("sp_userinfo",
				MODE_APPEND);
		// The stored token is replaced by the push library's current token when it is empty or
		// "0"; commit writes synchronously.
		Token_ = sp.getString("userToken", "");
		if (TextUtils.isEmpty(Token_) || "0".equals(Token_)) {
			sp.edit().putString("userToken",XGPushConfig.getToken(this)).commit();// 注册token
		}
		//程序异常监控
		if (!Log.isShowLog()) {
			// MyCrashHandler becomes the default handler for uncaught exceptions on every thread.
			MyCrashHandler handler = MyCrashHandler.getInstance();
			handler.init(getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		//监听系统配置变化
		addSystemConfigPerferenceOnChangeListener();
	}
	//监听系统配置的变化，在程序中获得最新值。
	private SharedPreferences systemConfigPreferences;
	/**
	 * Mirrors changes in the system config preferences into the fields, matching keys without
	 * regard to case and falling back to the current field value when the key has no string. A
	 * CourierRefreshTime change is also broadcast with action com.telrivia.service, carrying the
	 * new value as timely and indexServiceId 1202.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp,
				String key) {
			LogUtil.Log("OnSharedPreferenceChangeListener",
					"systemConfigPreferences key = " + key + " , value = " + sp.getString(key, ""));
			
			if (key.equalsIgnoreCase("CourierRefreshTime")) {
				setCourierRefreshTime(sp.getString(key, getCourierRefreshTime()));
				Intent intent2 = new Intent();
				intent2.setAction("com.telrivia.service");
				intent2.putExtra("timely", sp.getString(key, getCourierRefreshTime()));
				intent2.putExtra("indexServiceId", 1202);   
				sendBroadcast(intent2);
			}
			if (key.equalsIgnoreCase("CourierVieOrderMaxCount")) {
				// The int fields are stored as strings: the current value 1 becomes the default
				// "1", and Integer.valueOf turns it back into 1; a non-numeric string makes it
				// throw NumberFormatException.
				setCourierVieOrderMaxCount(Integer.valueOf(sp.getString(key, getCourierVieOrderMaxCount()+"")));
			}
			if (key.equalsIgnoreCase("ServiceTel")) {
				setServiceTel(sp.getString(key, getServiceTel()));
			}
			if (key.equalsIgnoreCase("CompanyQQ")) {
				setCompanyQQ(sp.getString(key, getCompanyQQ()));
			}
			if (key.equalsIgnoreCase("SinaWeiBo")) {
				setSinaWeiBo(sp.getString(key, getSinaWeiBo()));
			}
			if (key.equalsIgnoreCase("TecentWeChat")) {
				setTecentWeChat(sp.getString(key,getTecentWeChat()));
			}
			if (key.equalsIgnoreCase("ReportingTime")) {
				setReportingTime(Integer.valueOf(sp.getString(key, getReportingTime()+"")));
			}
		}
	};

	/**
	 * SharedPreferences keeps listeners only weakly, so changeListener stays a field of this
	 * long-lived object to remain registered.
	 */
	private void addSystemConfigPerferenceOnChangeListener()
	{
		systemConfigPreferences = getSharedPreferences(
				SharedPerferenceUtil.PREFERENCENAME, MODE_APPEND);
		systemConfigPreferences.registerOnSharedPreferenceChangeListener(changeListener);
	}
	/**
	 * Enables the named component of this package unless it is already explicitly enabled, so the
	 * default state is also switched to enabled; DONT_KILL_APP keeps the process running through
	 * the change.
	 */
	private static void enableComponentIfNeeded(Context ctx, String cls){
		PackageManager pmManager = ctx.getPackageManager();
		if(pmManager != null){
			ComponentName cnComponentName = new ComponentName(ctx.getPackageName(), cls);
			int status = pmManager.getComponentEnabledSetting(cnComponentName);
			if(status != PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
				pmManager.setComponentEnabledSetting(cnComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			}
		}
	}
	//获取版本号
	public String getVersionName() {
		// Returns the installed versionName, or null when the package lookup throws
		// NameNotFoundException.
		String versionName = null;
		// 创建package manager对象
		PackageManager packageManager = getPackageManager();
		try {
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}

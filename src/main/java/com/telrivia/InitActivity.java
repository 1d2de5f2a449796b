/*
 * Startup screen that prepares the app and then either goes to login or offers an update. onCreate
 * goes fullscreen, may copy the stored courier code from the local database into mobile, clears
 * cache folders, seeds config defaults into MyApplication from string resources, and queues two
 * requests on a thread pool. Both requests answer through the shared callBack, told apart by what:
 * 0 overwrites the config defaults, 1 compares the installed version with the server's. Equal
 * versions lead straight to goMainActivity; other results show showNewVersion, whose buttons also
 * end in goMainActivity.
 */
package com.telrivia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.runmetodinthread.RunMITUtil;
import aym.util.sdcard.SdcardHelper;
import aym.util.versionup.VersionUpdateUtil;

import com.telrivia.activity.UserLoginActivity;
import com.telrivia.util.Confing;
import com.telrivia.util.StringUtil;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;
import com.telromex.express.sql.DBManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class InitActivity extends MyActivity {
    private final String TAG = InitActivity.class.getSimpleName();
    private MyApplication application;
    /**
     * Installed version name; the version check in callBack removes its first dot in place, so
     * afterwards it holds the changed text.
     */
    private StringBuffer vision;
    private VersionUpdateUtil util;
    private String mobile ;
    private DBManager myDbManager;
    private JsonMap<String, Object> data_login;
    private RunMITUtil  runMITUtil ;
    private SdcardHelper sdHelper;
    private long SDSize;
    private String cacheWebView="/data/data/com.telrivia/app_webview/Cache";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are requested before setContentView, since Android
        // rejects requestWindowFeature once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);
        // Unregistering a receiver that is not registered throws, so the exception is swallowed to
        // keep startup going.
        try{
            unregisterReceiver(goShoppingCartBroadcastReceiver);
        }catch(Exception e){}
        // With a -1 result the stored courier is loaded only if getCompareSize() reaches 300; any
        // other result loads it directly. When it is skipped, mobile stays null and GetAppVersion
        // sends "0".
        if(StringUtil.judgeTelriviaDB() ==-1){
       	 SDSize=StringUtil.getCompareSize();
         	if(300L <= SDSize){
         		load_Customer();
         	}
        }else{
        	 load_Customer();
        }
        application = (MyApplication)getApplication();
        //增加清除缓存功能，每次
        vision = new StringBuffer();
        vision.append(application.getVersionName());
        // Passing the current time as the cutoff makes every file modified before now eligible, so
        // the cache is in effect emptied.
        clearCacheFolder(getCacheDir(),System.currentTimeMillis());
        util = VersionUpdateUtil.init(InitActivity.this);
        runMITUtil = RunMITUtil.init();
        sdHelper=new SdcardHelper();
		if(sdHelper.ExistSDCard()){
			File  downLoadDir = new File(Confing.productPath);
			if(!downLoadDir.exists()){
				downLoadDir.mkdir();
			}
		}
		clearCacheFolder(new File(cacheWebView),System.currentTimeMillis());
		// Defaults from resources, replaced by server values once the config response (what 0)
		// arrives.
		getMyApplication().setCourierRefreshTime(getString(R.string.init_courier_refresh_time));
		getMyApplication().setServiceTel(getString(R.string.init_service_tel));
		getMyApplication().setCompanyQQ(getString(R.string.init_company_qq));
		getMyApplication().setSinaWeiBo(getString(R.string.init_sina_wei_bo));
		getMyApplication().setTecentWeChat(getString(R.string.init_tecent_we_chat));
		getMyApplication().setCourierVieOrderMaxCount(1);
		getMyApplication().setReportingTime(120);
		Log.e("", "mobile:"+mobile);
		// Both tasks run on the pool and report to callBack; the code does not fix which response
		// comes first. GetAppVersion reads mobile, so load_Customer must have run above.
		ThreadPoolManager.getInstance().execute(GetAppConfig);
		ThreadPoolManager.getInstance().execute(GetAppVersion);
		//分页获取数据记录
		Confing.PageSize = 3;
    }

    /**
     * Makes sure the login table exists, reads the stored row and copies a non-empty CourierCode
     * into mobile. Any exception is swallowed, leaving mobile as it was.
     */
    private void load_Customer(){
        try{
            myDbManager = DBManager.getInstance(this);
            myDbManager.createUserLoginTable();
            data_login = myDbManager.get_UserLogin();
            if(data_login != null){
                Log.e("", "data_login:"+data_login);
                if(!TextUtils.isEmpty(data_login.getStringNoNull("CourierCode"))){
                    mobile = data_login.getStringNoNull("CourierCode");
                }
            }
        }catch (Exception e){

        }

    }
	//获取应用配置
	private Runnable GetAppConfig =  new Runnable() {
		@Override
		public void run() {
			// Asks for the app config with Type "1"; the trailing 0 matches the what == 0 branch
			// in callBack.
			HashMap<String, Object> parame = new HashMap<String, Object>();
			parame.put("Type", "1");
			getData.doPost(callBack, "http://api.courier-service.example/CommandHandler.ashx", parame, "Config", "GetAppConfig",0);
		}
	};
	//获取版本信息
	private Runnable GetAppVersion =  new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("AppType", "3");
			// An empty or missing courier code is replaced by "0" and kept in the field.
			if(TextUtils.isEmpty(mobile)){
                mobile ="0";
			}
			par.put("Phone", mobile);
			getData.doPost(callBack, "http://api.courier-service.example/CommandHandler.ashx", par, "Config", "GetAppVersionOrGray",1);
		}
	};
	//响应
	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {
		// index -1 means the request succeeded; any other value picks a message from error to
		// show. On success the body must carry ResultFlag "1" and a MessageContent accepted by
		// getData.isOk before what is dispatched; another flag shows the server's ErrorMessage.
		@Override
		public void response(	String msage, int what, int index) {
	     	if(-1 != index){
	     		toast.showToast(error[index]);
	     	}else{
		    	 JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
		    	 Log.d("InitActivity",String.format(getString(R.string.tojson), what)+ data);
	       	     if("1".equals(data.getStringNoNull("ResultFlag"))){
	       	    	 JsonMap<String, Object> data_ = data.getJsonMap("MessageContent");
	       	    	 if(getData.isOk(data_)){
		       	    	 if(0 == what){
		       	    		// Each Result entry is a ConfigKey/ConfigValue pair; matching keys
		       	    		// overwrite the defaults seeded in onCreate, two of them read as ints,
		       	    		// and unknown keys are ignored.
		       	    		List<JsonMap<String, Object>> data_list =  data_.getList_JsonMap("Result");
		       	    		for (int i = 0; i < data_list.size(); i++) {
	  
		       	    			if("CourierRefreshTime".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
		       	    				getMyApplication().setCourierRefreshTime(data_list.get(i).getStringNoNull("ConfigValue"));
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
		       	    			}else if("ReportingTime".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
		       	    				getMyApplication().setReportingTime(data_list.get(i).getInt("ConfigValue"));
		       	    			}
		       	    		}
		       	    	 }else if(1 == what){
		       	    		List<JsonMap<String, Object>> data_list =  data_.getList_JsonMap("Result");
		       	    		getMyApplication().setAppVersion(data_list.get(0).getStringNoNull("Version"));
		       	    		StringBuffer serverVersion = new StringBuffer();
		    	    		serverVersion.append(data_list.get(0).getStringNoNull("Version"));
		    	    		if (serverVersion.toString()!= null) {
		    	    			// Each version loses its first dot and is parsed as a float:
		    	    			// "1.2.3" becomes 12.3 on both sides and is equal, so login
		    	    			// follows; "1.2" against "1.3" gives 12 and 13, showing the
		    	    			// dialog. Only equality is tested, so an older server version also
		    	    			// shows it.
		    	    			if (Float.parseFloat(
		       	    					vision.deleteCharAt(vision.indexOf(".")).toString()) == Float.parseFloat(
		       	    							serverVersion.deleteCharAt(serverVersion.indexOf(".")).toString())){
		       	    				//登录跳转
		       	    				goMainActivity();
		       	    			}else{
		       	    				showNewVersion(data_list.get(0));
								}
							}else{
								goMainActivity();
							}
		       	    	 }
	       	    	 }
	       	     }else{
	       	    	toast.showToast(data.getStringNoNull("ErrorMessage"));
	       	     }
	     	}
		 }
	};
	private void next(){
	}
	
	/**
	 * Non-cancelable update dialog titled with the server version and showing its Description. The
	 * update button starts the download to productPath plus the app name with .apk and moves on to
	 * login; a dismiss button is added only when IsUpgrade is false, so a required upgrade offers
	 * just the update button.
	 */
	private void showNewVersion(final JsonMap<String, Object> info){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(getString(R.string.app_version_select),info.getStringNoNull("Version")));
		builder.setCancelable(false);
		builder.setMessage(info.getStringNoNull("Description"));
		builder.setPositiveButton(R.string.app_version_update, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String appName = getString(R.string.app_name);
				util.doUpdateVersion(info.getStringNoNull("AppFile"),Confing.productPath+appName+".apk",appName, R.drawable.ic_launcher, true);
				goMainActivity();
			}
		});
		if (!info.getBoolean("IsUpgrade")) {
			builder.setNegativeButton(R.string.app_version_iknow, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goMainActivity();
				}
			});
		}
		builder.show();
	}
	/**
	 * 转向登录界面
	 * */
	private void goMainActivity(){
		// Restores userid and name from the sp_userinfo preferences into MyApplication, empty when
		// absent, opens UserLoginActivity with msg1 "1" and finishes this screen so back does not
		// return to it.
		SharedPreferences sp = getSharedPreferences("sp_userinfo",
				MODE_APPEND);
		getMyApplication().setUserId(sp.getString("userid", ""));//用于登录
		getMyApplication().setUserName(sp.getString("name", ""));
		Intent intent = new Intent(InitActivity.this, UserLoginActivity.class);
		intent.putExtra("msg1","1");
		startActivity(intent);
		finish();
	}
	/**
	 * 按返回键调用的方法
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once and returns false instead of passing the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 删除缓存文件夹
	 * */
	private int clearCacheFolder(final File dir, final long numDays) {
		// Walks the tree depth first, so a folder's children are deleted before the folder itself
		// is tried, since File.delete fails on a non-empty directory. numDays is compared as a
		// millisecond timestamp. Each successful delete adds one; an error such as a null
		// listFiles result is caught and logged, returning the count so far.
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) {
			try {
				for (final File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				Log.e(TAG, "删除异常:"+e);
			}
		}
		return deletedFiles;
	}
}

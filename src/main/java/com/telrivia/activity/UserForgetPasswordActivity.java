/*
 * Resets a forgotten password with an SMS verification code. The phone field is prefilled from
 * saved preferences or the device number. getcode asks the server for a code (request tag 0),
 * keeps the returned code, and starts a one-second timer that counts the label down from 59.
 * remark checks the typed code against the stored code and the password format, then sends the
 * reset (tag 1). The shared callback tells the two replies apart by tag. After a successful reset,
 * it returns RESULT_OK to the caller after a one-second delay.
 */
package com.telrivia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.runmetodinthread.RunMITQueue;
import aym.util.runmetodinthread.RunMITStaticQueue;
import aym.util.runmetodinthread.RunMITUtil;

import com.telrivia.AymActivity;
import com.telrivia.R;
import com.telrivia.util.StringUtil;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 类：{忘记密码}
 */
public class UserForgetPasswordActivity extends AymActivity {
	
	@ViewInject(id=R.id.lg_ed_phonename)
	private EditText et_uname;
	@ViewInject(id=R.id.lg_ed_password)
	private EditText et_password;
	@ViewInject(id=R.id.lg_ed_code)
	private EditText et_code;
	@ViewInject(id=R.id.lg_iv_delete,click="delete")
	private ImageView btn_delete;
	@ViewInject(id=R.id.lg_btn_remark,click="remark")
	private Button btn_remark;
	@ViewInject(id=R.id.lg_tv_forget,click="getcode")
	private TextView tv_getcode;
	
	private String phone,code,phoneCode,pwd;
	
	private RunMITUtil runMITUtil;
	private final String TAG = "UserForgetPasswordActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this comes
		// before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_forgetpassword);
		this.initActivityTitle(R.string.userforgettitle, true);
		runMITUtil = RunMITUtil.init();
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"sp_userinfo", Activity.MODE_APPEND);
		phone = mySharedPreferences.getString("userPhone", "");
		if(TextUtils.isEmpty(phone) ){
			phone = StringUtil.getPhoneNumber(UserForgetPasswordActivity.this);			
			// Device numbers longer than 11 characters keep only their last 11. For example, a
			// 14-character number with a country prefix is cut to its final 11 characters.
			if(!TextUtils.isEmpty(phone) && 11 < phone.length() ){
				phone = phone.substring(phone.length() - 11);
			}
		}
		et_uname.setText(phone);		
		if(TextUtils.isEmpty(phone)){
			btn_delete.setVisibility(View.GONE);
		}
		et_uname.setOnFocusChangeListener(onFocusChange);
		et_uname.addTextChangedListener(watcher);
		timer = new Timer();
		checkUpdate = 1;
	}
	
	/**
	 * Checks the phone format only when the field loses focus and is not empty, so no warning
	 * appears while the user is typing.
	 */
	View.OnFocusChangeListener onFocusChange = new View.OnFocusChangeListener() { 

		@Override
		public void onFocusChange(View v, boolean hasFocus) { 

			switch (v.getId()) {
			case R.id.lg_ed_phonename:   //手机号			
				if (!TextUtils.isEmpty(et_uname.getText())       
						&& !et_uname.hasFocus()) {          
					if(!StringUtil.isMobileNO(et_uname.getText().toString())){
						toast.showToast(getString(R.string.eorrorphone));
					}				
				}         
				break;						
			default:
				break;
			} 
		} 				
	};	
	
	/**
	 * Shows the clear button only while the phone field has text. onCreate hides it at start-up
	 * when no phone was found.
	 */
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
			if (TextUtils.isEmpty(et_uname.getText().toString())) {          
				btn_delete.setVisibility(View.GONE);          
			} else {     
				btn_delete.setVisibility(View.VISIBLE);        
				} 	
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {		
			
		}
	};
	
	/**
	 * The code is sent to the server only after it matches the one the server returned earlier. If
	 * no code has been requested yet, code is null, and the isEmpty check catches that before
	 * equals is called.
	 */
	public void remark(View v){
		phone = et_uname.getText().toString();
		phoneCode = et_code.getText().toString();
		pwd = et_password.getText().toString();
		if(TextUtils.isEmpty(phone)){
			toast.showToast(R.string.nonullphone);
		}else if(!StringUtil.isMobileNO(phone)){
			toast.showToast(getString(R.string.eorrorphone));
		}else if(TextUtils.isEmpty(phoneCode)){
			toast.showToast(R.string.nonullcode);
		}else if(TextUtils.isEmpty(code)){
			toast.showToast(R.string.nonullcode2);
		}else if(!code.equals(phoneCode)){
			toast.showToast(R.string.nonullcode1);
		}else if(TextUtils.isEmpty(pwd)){
			 toast.showToast(R.string.nonullpassword);
		}else if(!StringUtil.isPassWord(pwd)){
			toast.showToast(R.string.user_forget_toast_length);
		}else{
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(UpdatePhonePsd);	
		}		
	};
	
	public void delete(View v){
		et_uname.setText("");
	};
	
	private int checkUpdate;
	/**
	 * A new request is sent only while the label still shows its fixed idle text. During the
	 * countdown the label reads differently, so extra taps do nothing.
	 */
	public void getcode(View v){
		checkUpdate = 1;
		phone = et_uname.getText().toString();
		if(TextUtils.isEmpty(phone)){
			toast.showToast(R.string.nonullphone);
		}else if(!StringUtil.isMobileNO(phone)){
			toast.showToast(getString(R.string.eorrorphone));
		}else if(tv_getcode.getText().toString().equals("获取验证码")){
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(GetVerificationCode);	
		}		
	};
	
	/**
	 * Tag 0 makes the callback store the returned code and start the countdown.
	 */
	private Runnable GetVerificationCode = new Runnable() {		
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("Phone", phone);				
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par, "Config","GetPhoneCodeByPhone", 0);			
		}
	}; 
	
	/**
	 * Tag 1 makes the callback show the server message and finish with a result.
	 */
	private Runnable UpdatePhonePsd = new Runnable() {		
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("Phone", phone);	
			par.put("PhoneCode", phoneCode);
			par.put("NewPsd", pwd);
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par, "UpdatePhonePsd", 1);			
		}
	}; 
	
	private Timer timer;
	private int qg_time;
	FulstTimerTask FulstTimer = null;

	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the label change to
	 * the handler.
	 */
	private class FulstTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Each tick lowers qg_time by one. From 59 the label shows 58, then 57, and so on. Once the
	 * value reaches 0 or below, every later tick puts back the resource label.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			qg_time--;
			if (qg_time <= 0) {
				checkUpdate = -1;
				tv_getcode.setText(R.string.btnuserphonecode);
			} else {
				tv_getcode.setText("获取中" + qg_time);
			}
		}
	};
	
	GetData.ResponseCallBack callBack=new GetData.ResponseCallBack() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void response(String msage, int what, int index) {
			loadingToast.dismiss();
			if(-1 != index){
				toast.showToast(error[index]);
			}else {
				JsonMap<String, Object> data=JsonParseHelper.getJsonMap(msage);
				Log.d(TAG,String.format(getString(R.string.tojson), what)+data);
				if("1".equals(data.getStringNoNull("ResultFlag"))){				
					JsonMap<String, Object> data_=data.getJsonMap("MessageContent");
					if(getData.isOk(data_)){
						if(0 == what){
							// Cancels any earlier countdown task, so a repeated request does not
							// leave two tasks lowering qg_time together.
							if(FulstTimer != null){
								FulstTimer.cancel();
							}
							FulstTimer = new FulstTimerTask();
							qg_time = 59;								
							// The first tick comes after 1000 ms, and a new one every 1000 ms
							// after that.
							timer.schedule(FulstTimer, 1000, 1000);
							List<JsonMap<String,Object>> list = data_.getList_JsonMap("Result");
							// Takes the code from the first entry of the Result list.
							JsonMap<String,Object> pt = list.get(0);
							code = pt.getStringNoNull("Code");
						}else if(1 == what){				
							toast.showToast(data_.getJsonMap("ResponseStatus").getStringNoNull("Message"));						
							RunMITStaticQueue queue=new RunMITStaticQueue();
							queue.setCls(Thread.class);
			    			queue.setMethodName("sleep");
			    			queue.setParms(new Object[]{1000});
			    			queue.setCallBack(new RunMITUtil.IRunMITCallBack() {
			    				
			    				@Override
			    				public void onRuned(RunMITQueue queue) {						
			    					UserForgetPasswordActivity.this.finishWithResult();							
			    				}
			    			});
			    			runMITUtil.runQueue(queue);
						}
					}
				}else {
					toast.showToast(data.getStringNoNull("ErrorMessage"));
				}
			}
		}
	};	
	
	/**
	 * Cancelling the Timer drops every scheduled task, so no tick reaches the handler after the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {		
		if (timer != null) {
			timer.cancel();
		}	
		super.onDestroy();
	}
	
	/**
	 * Returns the launching intent with RESULT_OK, so the calling screen can tell that the reset
	 * succeeded.
	 */
	public void finishWithResult(){
		Intent i=getIntent();
		setResult(RESULT_OK,i);
		super.finish();
	}
	
}

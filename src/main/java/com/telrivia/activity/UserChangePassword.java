/*
 * Lets a signed-in courier change their password. The new password is checked on the device, sent
 * to the server on a pool thread, and the reply comes back through one callback. On success the
 * callback writes the new password into the local login table (only if that table was opened in
 * onCreate), shows the server's message, and closes the screen after a one-second sleep run
 * through RunMITUtil.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.telromex.express.sql.DBManager;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserChangePassword extends AymActivity{

	@ViewInject(id=R.id.psd_ed_old_psd)
	private EditText et_old_psd;
	@ViewInject(id=R.id.psd_ed_new_psd)
	private EditText et_new_psd;
	
	@ViewInject(id=R.id.psd_change_cinfirm,click="psd_change_cinfirm")
	private Button psd_change_cinfirm;

	private RunMITUtil runMITUtil;
	private final String TAG = "UserChangePassword";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		this.initActivityTitle(getString(R.string.person_password), true);
		// When judgeTelriviaDB returns -1, the login table is opened only if getCompareSize is at
		// least 300; any other result always opens it. If it is not opened, myDbManager stays null
		// and the callback skips the local password update.
		if(-1 == StringUtil.judgeTelriviaDB()){
			if(300L <= StringUtil.getCompareSize()){				
				this.load_Customer();
			}
		}else{
			this.load_Customer();
		}
		runMITUtil = RunMITUtil.init();		
	}
	
	/**
	 * Runs on a ThreadPoolManager thread and reads both fields as they are at that moment. The
	 * request tag is 0, which the callback matches to take the success branch.
	 */
	private Runnable CourierModifyPassword = new Runnable() {		
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("CourierCode", getMyApplication().getUserPhone());
			par.put("OldPassword", et_old_psd.getText().toString());
			par.put("Password", et_new_psd.getText().toString());			
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par, "CourierModifyPassword",0);			
		}
	}; 
	
	/**
	 * Checks run in order and stop at the first failure: old password empty, new password empty,
	 * then the StringUtil.isPassWord format rule. Only a request that passes all three shows the
	 * loading toast and starts the request.
	 */
	public void psd_change_cinfirm(View v){
		if(TextUtils.isEmpty(et_old_psd.getText())){
			toast.showToast(R.string.person_old_psd_nonull);
		}else if(TextUtils.isEmpty(et_new_psd.getText())){
			toast.showToast(R.string.person_new_psd_nonull);
		}else if(!StringUtil.isPassWord(et_new_psd.getText().toString())){
			toast.showToast(R.string.user_forget_toast_length);
		}else{
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(CourierModifyPassword);	
		}
	};
	
	private DBManager myDbManager;
	/**
	 * Makes sure the user-login table exists, so update_UserLogin has a table to write to after a
	 * successful change.
	 */
	private void load_Customer(){
		myDbManager = DBManager.getInstance(this);
		myDbManager.createUserLoginTable();
	}
	
	/**
	 * An index other than -1 is a request failure and picks a message from the inherited error
	 * array. Otherwise the body is parsed, and a ResultFlag of "1" plus isOk on MessageContent
	 * counts as success; any other flag shows the server's ErrorMessage.
	 */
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
							if(null != myDbManager){
								// Stores the typed new password against the current user's phone,
								// so the local login record matches the server.
								myDbManager.update_UserLogin(et_new_psd.getText().toString(),getMyApplication().getUserPhone());
							}							
							toast.showToast(data_.getJsonMap("ResponseStatus").getStringNoNull("Message"));						
							// Calls Thread.sleep(1000) through the RunMIT queue, and the
							// completion callback finishes the activity. The screen therefore
							// closes about one second after the toast appears.
							RunMITStaticQueue queue=new RunMITStaticQueue();
							queue.setCls(Thread.class);
			    			queue.setMethodName("sleep");
			    			queue.setParms(new Object[]{1000});
			    			queue.setCallBack(new RunMITUtil.IRunMITCallBack() {
			    				
			    				@Override
			    				public void onRuned(RunMITQueue queue) {						
			    					UserChangePassword.this.finish();							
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
	
}

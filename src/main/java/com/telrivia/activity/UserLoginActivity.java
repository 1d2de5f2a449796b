/*
 * Runs the courier login screen. On creation it starts a background service and a location lookup,
 * and it collects the device identifier, network type and IP. It prefills the phone field and may
 * restore cached credentials from a local database. login() and a cached auto-login both hand off
 * to the CheckCourierLogin runnable on a thread pool, which posts the fields it has gathered. The
 * response callback can re-cache the credentials, saves the user profile to preferences and the
 * application object, and opens the index screen. The shared fields mobile, pwd, data_time, param
 * and mLocClient carry state between these steps.
 */
package com.telrivia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.telrivia.AymActivity;
import com.telrivia.BackstageService;
import com.telrivia.MyLocation;
import com.telrivia.R;
import com.telrivia.util.StringUtil;
import com.telrivia.util.SubstituteEncrypt;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;
import com.telromex.express.sql.DBManager;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 用户登录界面
 */
public class UserLoginActivity extends AymActivity {
	private final String TAG = "UserLoginActivity";
	@ViewInject(id = R.id.lg_ed_phonename)
	private EditText et_uname;
	@ViewInject(id = R.id.lg_ed_password)
	private EditText et_upwd;
	@ViewInject(click = "login", id = R.id.lg_btn_login)
	private Button   btn_login;
	@ViewInject(click = "forgetPassword", id = R.id.lg_tv_forget)
	private TextView img_forgetpsd;
	@ViewInject(click = "reg", id = R.id.lg_btn_reg)
	private Button   tv_reg;
	@ViewInject(click = "delete", id = R.id.lg_iv_delete)
	private ImageView btn_delete;

	private DBManager        myDbManager;
	private JsonMap<String, Object> data_login;
	/**
	 * Holds -1 for a fresh or manual login and -2 when the storage-size check skips the cache.
	 * Otherwise it holds the day difference returned by compare_date for the cached row. The
	 * response callback stores credentials only when this is -1 or above 7.
	 */
	private long data_time = -1;
	private String mobile, pwd, Id;
	private String locationAddr = "";// 简单地址
	private double latitude     = -1;
	private double longitude    = -1;
	private String IMEI         = "";// 手机唯一识别码
	private String Network      = "";// 网络类型，1时获取IP
	private String phoneIp      = "";// 登录IP
	private String XinGeToken;
	private String phone;
	private boolean isLogin;
	private int serviceOrNo;
	private boolean Status;
	JsonMap<String, Object> param;
	private long SDSize;
	/**
	 * Preferences file that CheckCourierLogin reads for the "userToken" push token.
	 */
	SharedPreferences sp_Token;

	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		initActivityTitle(R.string.userlogintile);

		// Fixed at 1 in this code, so the service is started and a successful login opens
		// IndexActivity rather than IndexBackupsActivity.
		serviceOrNo = 1;
		if (1 == serviceOrNo) {
			Intent myIntent = new Intent(this, BackstageService.class);
			startService(myIntent);
		}

		// 信鸽推送token
		sp_Token = getSharedPreferences("sp_userinfo",
				Context.MODE_APPEND);

		// 输入框没有文字时，删除按钮消失；失去焦点时校验手机号
		et_uname.setOnFocusChangeListener(onFocusChange);
		// The watcher shows or hides the delete icon as the phone text changes.
		et_uname.addTextChangedListener(watcher);
		// 去定位
		MyLocation.getInstance(this).loadAddre(callBack2, mLocClient);
		// 手机唯一识别码
		IMEI = StringUtil.getSubscriberId(this);
		// 网络类型
		Network = StringUtil.detectionMesh(this);
		// 登录IP
		if ("1".equals(Network))
			phoneIp = StringUtil.intToIp(this);
		else
			phoneIp = "0.0.0";

		// 获取当前手机号
		phone = StringUtil.getPhoneNumber(this);
		Log.e(TAG, "phone:" + phone);
		// Keeps only the last 11 characters, so a 13-character number loses its first two.
		if (!TextUtils.isEmpty(phone)) {
			if (11 < phone.length())
				phone = phone.substring(phone.length() - 11);
			et_uname.setText(phone);
		}

		// Registers this activity with MyLocation before the cache check below.
		MyLocation.getInstance().addData_activity(this);
		// 加载本地客户信息.
		if (StringUtil.judgeTelriviaDB() == -1) {
			SDSize = StringUtil.getCompareSize();
			if (300 <= SDSize)
				load_Customer();
			else {
				data_time = -2;
			}
		} else {
			load_Customer();
		}

	}

	// 点击登录
	public void login(View v) {
		mobile = et_uname.getText().toString().trim();
		pwd = et_upwd.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			toast.showToast(R.string.nonullphone);
		} else if (!StringUtil.isMobileNO(mobile)) {
			toast.showToast(getString(R.string.eorrorphone));
		} else if (TextUtils.isEmpty(pwd)) {
			toast.showToast(R.string.nonullpassword);
		} else {
			// Resetting to -1 makes a successful reply store these freshly typed credentials. Id
			// comes from the cached row, and that row is deleted before the request is sent.
			data_time = -1;
			if (data_login != null)
				Id = data_login.getStringNoNull("CourierCode");
			if (myDbManager != null)
				myDbManager.delete_UserLogin(Id);
			ThreadPoolManager.getInstance().execute(CheckCourierLogin);
		}
	}

	// 点击注册
	public void reg(View v) {
		Intent intent = new Intent(this, UserRegisterActivity.class);
		startActivity(intent);
	}

	// 清空账号输入
	public void delete(View v) {
		et_uname.setText("");
	}

	// 点击忘记密码
	public void forgetPassword(View v) {
		Intent intent = new Intent(this, UserForgetPasswordActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 belongs to forgetPassword. A RESULT_OK return clears the password field
		// so the user can type the new one.
		if (Activity.RESULT_OK == resultCode && requestCode == 0)
			et_upwd.setText(null);
	}

	/**
	 * Creates the login table if needed and reads the cached row. The phone field is filled
	 * whenever a CourierCode exists. Date comparison happens only when both DataTime and Password
	 * are present.
	 */
	private void load_Customer() {
		myDbManager = DBManager.getInstance(this);
		myDbManager.createUserLoginTable();
		data_login = myDbManager.get_UserLogin();
		if (data_login != null) {
			Log.e("", "data_login:" + data_login.getStringNoNull("CourierCode"));
			if (!TextUtils.isEmpty(data_login.getStringNoNull("CourierCode"))) {
				mobile = data_login.getStringNoNull("CourierCode");
				et_uname.setText(mobile);
				if (!TextUtils.isEmpty(data_login.getStringNoNull("DataTime"))
						&& !TextUtils.isEmpty(data_login
								.getStringNoNull("Password"))) {
					data_time = StringUtil.compare_date(
							data_login.getStringNoNull("DataTime"),
							StringUtil.getData_yyyy_MM_dd());
					// For example, a day difference of 8 clears both fields and deletes the row,
					// so the next successful login re-caches. A difference of 7 or less restores
					// the session.
					if (7 < data_time) {
						et_uname.setText(null);
						et_upwd.setText(null);
						Id = data_login.getStringNoNull("CourierCode");
						myDbManager.delete_UserLogin(Id);
					} else {
						mobile = data_login.getStringNoNull("CourierCode");
						SharedPreferences sp = getSharedPreferences("sp_userinfo",
								Context.MODE_APPEND);
						sp.edit().putString("userPhone", mobile).commit();
						// The cached password is stored encrypted and decrypted here for the form
						// and the request.
						pwd = SubstituteEncrypt.getInstance().decrypt(
								data_login.getStringNoNull("Password"));
						// Restores the cached location so a request sent before the first fix
						// still carries coordinates. The locate callback can overwrite them later.
						latitude = data_login.getDouble("latitude");
						longitude = data_login.getDouble("longitude");
						locationAddr = data_login.getStringNoNull("locationAddr");
						et_uname.setText(mobile);
						et_upwd.setText(pwd);
						// Submits automatically only when the launching intent carries msg1 equal
						// to "1".
						if ("1".equals(getIntent().getStringExtra("msg1"))) {
							ThreadPoolManager.getInstance().execute(CheckCourierLogin);
						}
					}
				}
			}
		}
	}

	// 当输入框没有文字时，相应的删除按钮消失
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (TextUtils.isEmpty(et_uname.getText().toString()))
				btn_delete.setVisibility(View.GONE);
			else
				btn_delete.setVisibility(View.VISIBLE);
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
	 * 定位回调
	 */
	private MyLocation.LocateCallBack callBack2 = new MyLocation.LocateCallBack() {
		@Override
		public void setText(Double latitude, Double longitude, String addr,
				String province, String city, String district) {
			// Ignores fixes with no address or with latitude not above 0. The first accepted fix
			// is copied into the application object, and the location client is stopped and nulled
			// so later fixes skip the stop.
			if (!TextUtils.isEmpty(addr) && 0 < latitude) {
				UserLoginActivity.this.latitude = latitude;
				UserLoginActivity.this.longitude = longitude;
				locationAddr = addr;
				getMyApplication().setProvince(province);
				getMyApplication().setCity(city);
				getMyApplication().setDistrict(district);
				getMyApplication().setLatitude(latitude);
				getMyApplication().setLongitude(longitude);
				getMyApplication().setLocationAddr(locationAddr);
				if (mLocClient != null) {
					mLocClient.stop();
					mLocClient = null;
				}
			}
		}
	};

	/**
	 * 判断电话号码是否可用。
	 */
	private View.OnFocusChangeListener onFocusChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.lg_ed_phonename:
				// Validates the number only when the field is non-empty and has lost focus, so
				// typing is not interrupted by toasts.
				if (!TextUtils.isEmpty(et_uname.getText())
						&& !et_uname.hasFocus())
					if (!StringUtil.isMobileNO(et_uname.getText().toString()))
						toast.showToast(getString(R.string.eorrorphone));
				break;
			}
		}
	};

	/**
	 * 重写onKeyDow点击手机的返回键的时候执行
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// A first press of Back calls MyLocation.exit() and consumes the event. Repeated presses
		// and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MyLocation.getInstance().exit();
			returnValue = true;
		} else
			returnValue = super.onKeyDown(keyCode, event);
		return returnValue;
	}

	/**
	 * 登陆审核
	 */
	private Runnable CheckCourierLogin = new Runnable() {
		@Override
		public void run() {
			XinGeToken = sp_Token.getString("userToken", "");
			// An empty or "0" token is sent as an empty string.
			if (TextUtils.isEmpty(XinGeToken) || "0".equals(XinGeToken))
				XinGeToken = "";
			// Kept in a field because the response callback reuses this map as the row it caches,
			// adding "date" and swapping in the encrypted password.
			param = new JsonMap<String, Object>();
			param.put("CourierCode", mobile);
			param.put("Password", pwd);
			param.put("AppType", "3");
			param.put("Device", "0");
			param.put("LoginIp", phoneIp);
			param.put("LoginNetwork", Network);
			param.put("Address", locationAddr);
			param.put("HistoryX", longitude);
			param.put("HistoryY", latitude);
			param.put("IMEI", IMEI);
			param.put("AppVersion", getMyApplication().getAppVersion());
			param.put("XinGeToken", XinGeToken);
			// The final argument 10 comes back as what, and the callback only processes replies
			// with what equal to 10.
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx",
					param, "CheckCourierLogin", 10);
		}
	};

	/**
	 * 返回结果集
	 */
	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {
		public void response(String msage, int what, int index) {
			// A non-negative index selects a message from error[]; -1 means a body was received.
			if (-1 != index)
				toast.showToast(error[index]);
			else {
				JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
				Log.d(TAG, String.format(getString(R.string.tojson), what)+ data);
				if ("1".equals(data.getStringNoNull("ResultFlag"))) {
					JsonMap<String, Object> data_ = data.getJsonMap("MessageContent");
					if (getData.isOk(data_) && 10 == what) {
						//未记录或超过7天时，存本地
						if (-1 == data_time || 7 < data_time) {
							param.put("date", StringUtil.getData_yyyy_MM_dd());
							if (myDbManager != null) {
								param.put("Password", SubstituteEncrypt.getInstance().encrypt(pwd));
								myDbManager.insert_UserLogin(param);
							}
						}
						// Only the first Result entry is read. Its Status decides between entering
						// the app and showing login_toast.
						JsonMap<String, Object> data_list = data_.getList_JsonMap("Result").get(0);
						Status = data_list.getBoolean("Status");
						if (Status) {
							if (mLocClient != null) {
								mLocClient.stop();
								mLocClient = null;
							}
							// The courier id is committed first, then read back from preferences
							// into the application object.
							SharedPreferences sp = getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
							sp.edit().putString("userid",data_list.getStringNoNull("CourierId")).commit();
							sp.edit().putString("userPhone", mobile).commit();
							getMyApplication().setUserId(sp.getString("userid", ""));
							getMyApplication().setUserPhone(mobile);
							getMyApplication().setUserName(data_list.getStringNoNull("CourierName"));
							getMyApplication().setAvatar(data_list.getStringNoNull("Avatar"));
							getMyApplication().setCourierType(data_list.getInt("CourierType"));
							getMyApplication().setCompanyId(data_list.getStringNoNull("CompanyId"));
							getMyApplication().setCompanyName(data_list.getStringNoNull("CompanyName"));

							// 跳转
							Intent intent = new Intent();
							if (1 == serviceOrNo)
								intent.setClass(UserLoginActivity.this,
										IndexActivity.class);
							else
								intent.setClass(UserLoginActivity.this,
										IndexBackupsActivity.class);
							startActivity(intent);
							// Hides the keyboard before finishing so it does not linger over the
							// next screen.
							InputMethodManager imm = (InputMethodManager) UserLoginActivity.this
									.getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_upwd.getWindowToken(),
									0);
							UserLoginActivity.this.finish();
							overridePendingTransition(android.R.anim.slide_in_left,
									android.R.anim.slide_out_right);
						}else
							toast.showToast(getString(R.string.login_toast));
					}
				} else {
					toast.showToast(data.getStringNoNull("ErrorMessage"));
				}
			}
		}
	};

}

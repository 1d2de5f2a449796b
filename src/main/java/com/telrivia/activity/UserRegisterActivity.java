/*
 * A two-step courier sign-up screen that checks a phone number by SMS code, collects profile
 * details and an optional avatar, and posts the result to a server. In step one, getcode asks the
 * server for a code, which is kept in code and compared locally by onenext before the pair is sent
 * for server verification. When that succeeds, the panels switch to step two and the company list
 * is loaded into the spinner. twonext then checks the remaining fields and sends CourierRegister.
 * A single callback handles every reply and branches on its what value (0 code, 1 companies, 2
 * register, 10 verify), while a Timer and handler run the resend countdown.
 */
package com.telrivia.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.telrivia.AymActivity;
import com.telrivia.R;
import com.telrivia.picture.CropImageActivity;
import com.telrivia.util.StringUtil;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserRegisterActivity extends AymActivity{
	/**
	 * Seconds left in the resend countdown. It is set to 60 when a code arrives and lowered by one
	 * on each handler tick.
	 */
	private int qg_time;
	/**
	 * Request codes that onActivityResult uses to tell the gallery pick, the camera shot and the
	 * crop result apart.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	/**
	 * The camera writes its output to this file name, and the FLAG_CHOOSE_PHONE branch rebuilds
	 * the same path to read it back.
	 */
	private static String localTempImageFileName = "temp.png";
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	@ViewInject(id=R.id.onestep)
	private LinearLayout ll_onestep;
	@ViewInject(id=R.id.twostep)
	private LinearLayout ll_twostep;
	@ViewInject(id=R.id.fourstep)
	private LinearLayout ll_fourstep;
	@ViewInject(id=R.id.fivestep)
	private LinearLayout ll_fivestep;
	@ViewInject(id=R.id.reg_step_top)
	private LinearLayout all_onestep;
	@ViewInject(id=R.id.threestep)
	private LinearLayout ll_threestep;
	/**
	 * The click attribute names the method in this class that handles a tap on the injected view.
	 */
	@ViewInject(click="getcode",id=R.id.lg_tv_forget)
	private TextView tv_getcode;
	@ViewInject(click="delete",id=R.id.lg_iv_delete)
	private ImageView btn_delete;
	
	@ViewInject(click="onenext",id=R.id.reg_one_next_step)
	private Button btn_one_next;
	@ViewInject(click="oneshoot",id=R.id.reg_btn_shoot)
	private Button btn_one_shoot;
	@ViewInject(click="oneshoot",id=R.id.reg_btn_shooting)
	private Button btn_one_shooting;
	@ViewInject(click="remark",id=R.id.reg_btn_remake)
	private Button btn_remark;
	@ViewInject(click="submit",id=R.id.reg_btn_submit)
	private Button btn_one_submit;
	@ViewInject(click="submitphoto",id=R.id.reg_btn_shootsubmit)
	private Button btn_submit;
	@ViewInject(click="twonext",id=R.id.reg_two_next_step)
	private Button btn_two_next;
	@ViewInject(id=R.id.reg_tv_onestep)
	private TextView tv_onestep;
	@ViewInject(id=R.id.reg_tv_twostep)
	private TextView tv_twostep;
	@ViewInject(id=R.id.reg_tv_threestep)
	private TextView tv_threestep;
	@ViewInject(id=R.id.lg_ed_phonename)
	private EditText et_uname;
	@ViewInject(id=R.id.lg_ed_password)
	private EditText et_password;
	@ViewInject(id=R.id.lg_ed_code)
	private EditText et_code;
	
	@ViewInject(click="ondaysamecity",id=R.id.u_i_u_cb_onday_samecity)
	private CheckBox cb_onday_samecity;
	@ViewInject(click="samecity",id=R.id.u_i_u_cb_ordinary_city)
	private CheckBox cb_ordinary_city;
	@ViewInject(click="distance",id=R.id.u_i_u_cb_long_distance)
	private CheckBox cb_long_distance;
	@ViewInject(id=R.id.reg_iv_photo)
	private ImageView reg_photo;
	@ViewInject(id=R.id.reg_et_managermobile)
	private EditText et_managermobile;
	@ViewInject(id=R.id.reg_tv_username)
	private EditText et_username;
	@ViewInject(id=R.id.reg_tv_companyname)
	private EditText et_companyname;
	
	@ViewInject(id=R.id.u_i_u_rg_roletype)
	private RadioGroup rg_roletype;
	@ViewInject(id=R.id.reg_ll_sp_couriertype)
	private Spinner sp_couriertype;
	/**
	 * JPEG bytes of the cropped avatar. The value stays null until a crop result decodes, and
	 * twonext sends null as the avatar in that case.
	 */
	private byte[] photoData;
	/**
	 * Company rows in the same order as the spinner entries. Index 0 is the placeholder with
	 * CompanyId "-1".
	 */
	private List<JsonMap<String, Object>> data_couriertype;
	private JsonMap<String, Object> data_login;

	/**
	 * One Timer shared by every countdown task. It is cancelled when the window detaches.
	 */
	private Timer timer;
	private String courierCode;
	/**
	 * The verification code returned by the server. onenext compares it with the typed verCode
	 * before asking the server to confirm.
	 */
	private String code;
	private String managerMobile;
	private String verCode;
	private String courierName;
	private String courierPwd;
	private String companyId;
	private String courierType;
	private String avatar;
	/**
	 * Service-type flags that hold 0 or 1. Same-day starts at 1, so it counts as chosen before any
	 * checkbox click.
	 */
	private int ondaysame = 1;
	private int same = 0;
	private int distance = 0;
	private StringBuffer serviceType;
	/**
	 * The countdown task currently scheduled, kept so it can be cancelled before a new one starts.
	 */
	FulstTimerTask FulstTimer = null;
	private class FulstTimerTask extends TimerTask {
		@Override
		public void run() {
			// Timer threads cannot touch views, so each tick only posts a message, and handler
			// does the label update on its own thread.
			handler.sendEmptyMessage(0);
		}
	}
	private final String TAG = "UserRegisterActivity";
	
	/**
	 * Shows the clear icon only while the phone field holds text.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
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
	private OnFocusChangeListener onFocusChange = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.lg_ed_phonename:
				// Warns only when focus has left a non-empty phone field whose text is not a valid
				// mobile number.
				if (!TextUtils.isEmpty(et_uname.getText())
						&& !et_uname.hasFocus()
						&& !StringUtil.isMobileNO(et_uname.getText().toString())) {
					toast.showToast(getString(R.string.eorrorphone));
				}
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reg_one_next_step:
				onenext();
				break;
			case R.id.reg_btn_remake:
				threeshoot();
				break;
			case R.id.reg_btn_shooting:
				twoshoot();
				break;
			case R.id.reg_btn_submit:
				submitphoto(v);
				break;
			// The shoot button also acts as a reset. While it reads "remake", a tap restores the
			// shooting label and background and sets both submit buttons back to "select" without
			// opening the camera, so the next tap shoots.
			case R.id.reg_btn_shoot:
				// 已有照片时恢复为拍照状态，否则直接拍照
				if (getString(R.string.userregister_photo_remake).equals(
						btn_one_shoot.getText().toString())) {
					btn_one_shoot.setText(getString(R.string.userregister_shooting));
					btn_one_shoot.setBackgroundResource(R.drawable.login_btn_bg);
					btn_one_submit.setText(getString(R.string.userregister_photo_select));
					btn_submit.setText(getString(R.string.userregister_photo_select));
					break;
				}
				oneshoot();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle arg0) {
		// Window features must be requested before any content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);

		setContentView(R.layout.activity_user_register);
		initActivityTitle(R.string.userregistertitle, true);
		
		// A view holds one click listener, so setOnClickListener here replaces any listener bound
		// earlier and sends these five buttons through click.
		btn_one_next = (Button) findViewById(R.id.reg_one_next_step);
		btn_one_shoot = (Button) findViewById(R.id.reg_btn_shoot);
		btn_one_shooting = (Button) findViewById(R.id.reg_btn_shooting);
		btn_remark = (Button) findViewById(R.id.reg_btn_remake);
		btn_one_submit = (Button) findViewById(R.id.reg_btn_submit);

		btn_one_next.setOnClickListener(click);
		btn_one_shoot.setOnClickListener(click);
		btn_one_shooting.setOnClickListener(click);
		btn_remark.setOnClickListener(click);
		btn_one_submit.setOnClickListener(click);
		et_uname.setOnFocusChangeListener(onFocusChange);
		et_uname.addTextChangedListener(watcher);
		// Seeds the company list with a placeholder so the spinner has a "select company" entry at
		// position 0 before the server list arrives.
		data_couriertype = new ArrayList<JsonMap<String,Object>>();
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		map.put("CompanyId", "-1");
		map.put("CompanyName", getString(R.string.userregister_select_company_));
		data_couriertype.add(map);
		timer = new Timer();
		
		// The saved phone number comes first. Otherwise the device number is used, keeping only
		// its last 11 characters, so a 14-character number loses its first 3.
		courierCode = getSharedPreferences("sp_userinfo", MODE_APPEND).getString("userPhone", "");
		if(TextUtils.isEmpty(courierCode)){
			courierCode = StringUtil.getPhoneNumber(this);
			if (!TextUtils.isEmpty(courierCode)&& 11 < courierCode.length()) {
				courierCode = courierCode.substring(courierCode.length() - 11);
			}
		}
		et_uname.setText(courierCode);
		
		
		// This label matches the string that submitphoto tests for.
		btn_two_next.setText(getString(R.string.userregister_photo_submit));
	}

	/**
	 * Builds a name array in the same order as data_couriertype, so spinner position i maps to
	 * data_couriertype.get(i) in twonext.
	 */
	private void setAdapter_company() {
		String[] companyNames = new String[data_couriertype.size()];
		for (int i = 0; i < data_couriertype.size(); i++) {
			companyNames[i] = data_couriertype.get(i).getStringNoNull("CompanyName");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, companyNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_couriertype.setPromptId(R.string.userregister_select_company);
		sp_couriertype.setAdapter(adapter);
	}
	/**
	 * Each tick either counts down and shows the number, or, once qg_time is 0, restores the
	 * normal label. Starting from 60, the ticks show 59 down to 0 and the next tick resets the
	 * label. The timer keeps firing after that and only rewrites the same label.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (qg_time <= 0) {
				tv_getcode.setText(R.string.btnuserphonecode);

			} else {

				qg_time--;
				tv_getcode.setText("获取中" + qg_time);
			}
		};
	};

	/**
	 * A request is sent only when the label reads exactly "获取验证码", so taps during the countdown do
	 * nothing.
	 */
	public void getcode(View v){
		courierCode = et_uname.getText().toString();
		if (TextUtils.isEmpty(courierCode)) {
			toast.showToast(R.string.nonullphone);
			return;
		} else if (!StringUtil.isMobileNO(courierCode)) {
			toast.showToast(getString(R.string.eorrorphone));
			return;
		} else if (tv_getcode.getText().toString().equals("获取验证码")) {
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(GetVerificationCode);
		}
	
	}
	/**
	 * A cancelled Timer cannot schedule new tasks, so no countdown can start after this point.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Each click flips the flag between 0 and 1 to follow the checkbox.
	 */
	public void ondaysamecity(View v) {
		if(ondaysame==0){ondaysame=1;}
		else{ ondaysame=0;}
	}

	public void samecity(View v) {
		if(same==0){same=1;}
		else{same=0;}
	}

	public void distance(View v) {
		if(distance==0){distance=1;}
		else{distance=0;}
	}
	/**
	 * Checks run in order and stop at the first failure. If code is still null because no code was
	 * requested yet, the user sees the "get a code" message before any mismatch check. Only a
	 * locally matching code is sent to the server.
	 */
	public void onenext(){
		courierCode = et_uname.getText().toString();
		verCode = et_code.getText().toString();
		courierPwd = et_password.getText().toString();
		if (TextUtils.isEmpty(courierCode)) {
			toast.showToast(R.string.nonullphone);
			return;
		} else if (TextUtils.isEmpty(courierPwd)) {
			toast.showToast(R.string.nonullpassword);
			return;
		}else if (TextUtils.isEmpty(code)) {
			toast.showToast(R.string.nonullcode2);
			return;
		} 
		else if (!code.equals(verCode)) {
			toast.showToast(R.string.nonullcode1);
			return;
		}
		else if (!StringUtil.isMobileNO(courierCode)) {
			toast.showToast(getString(R.string.eorrorphone));
			return;
		} else if (!StringUtil.isPassWord(courierPwd) ) {
			toast.showToast(R.string.user_forget_toast_length);
			return;
		}
		loadingToast.show();
		ThreadPoolManager.getInstance().execute(VerificationRegisterCode);
	
	}
	/**
	 * Second step. It validates name and manager mobile, reads role, service types and company,
	 * encodes the avatar, then posts CourierRegister.
	 */
	public void twonext(View v) {
		managerMobile = et_managermobile.getText().toString();
		courierName = et_username.getText().toString();
		if (TextUtils.isEmpty(courierName)) {
			toast.showToast(R.string.userregisterusernamenonull);
			return;
		} else if (TextUtils.isEmpty(managerMobile)) {
			toast.showToast(R.string.nonullphone);
			return;
		} else if (!StringUtil.isMobileNO(managerMobile)) {
			toast.showToast(getString(R.string.eorrorphone));
			return;
		}
		// The hint text of the checked radio button is the value sent as CourierType.
		courierType = ((RadioButton) findViewById(rg_roletype
				.getCheckedRadioButtonId())).getHint().toString();
		Log.d("", "getCheckedRadioButtonId:" + courierType);
		// At least one service flag must be set. This guarantees serviceType is not empty when its
		// trailing comma is cut below.
		if (ondaysame==0&&same==0&&distance==0) {
			toast.showToast(R.string.chooseservicetype);
			return;
		}
		// 公司列表未加载时没有选中项，按未选择公司处理
		companyId = data_couriertype
				.get(Math.max(0, sp_couriertype.getSelectedItemPosition())).getStringNoNull(
						"CompanyId");
		// "-1" marks the placeholder row, which means no company was chosen.
		if ("-1".equals(companyId)){
			toast.showToast(getString(R.string.userregister_select_company_));
			return;
		}
		// 所选服务类型：1 当日送，2 普通同城，3 长途
		serviceType = new StringBuffer();
		if (1 == ondaysame) serviceType.append("1,");
		if (1 == same) serviceType.append("2,");
		if (1 == distance) serviceType.append("3,");
		// Drops the trailing comma. With same-day and long-distance chosen, "1,3," becomes "1,3".
		serviceType.setLength(serviceType.length() - 1);
		
		// NO_WRAP keeps the Base64 text on one line with no line breaks.
		avatar = null == photoData ? null : Base64.encodeToString(photoData, Base64.NO_WRAP);
		loadingToast.show();
		ThreadPoolManager.getInstance().execute(CourierRegister);
	}

	/**
	 * Opens an image picker whose result comes back under FLAG_CHOOSE_IMG.
	 */
	public void selectAvatar(){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);// Pick an item from the data,
													// 选择一个项目及其数据
			intent.setType("image/*");// 从所有图片中进行选择
			startActivityForResult(intent, FLAG_CHOOSE_IMG);

	}
	/**
	 * The camera app writes the photo to the temp file instead of returning it in the intent.
	 * Nothing happens if storage is not mounted or no camera app handles the action.
	 */
	public void oneshoot(){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 检查是否有存储卡
			try {
				
				
				File filePath = FILE_SDCARD;// 将头像保存在内存卡上
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				File f = new File(filePath, localTempImageFileName);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);// 该照片的绝对路径
				startActivityForResult(intent, FLAG_CHOOSE_PHONE);
				
			} catch (ActivityNotFoundException e) {
			}
		}
	}


	/**
	 * Avatar flow: a gallery pick or a camera shot each leads to CropImageActivity, and the crop
	 * result is decoded into photoData and the preview.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is resolved to a file path through the MediaStore DATA
				// column. Otherwise the URI's own path is used as the file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver()
							.query(uri,
									new String[] { MediaStore.Images.Media.DATA },
									null,
									null,
									null);
					// 返回 没找到选择图片
					if (null == cursor) {
						 toast.showToast("图片没找到");
						return;
					}
					// 光标移动至开头 获取图片路径，没有该条目或该列时同样按没找到处理
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String path = cursor.moveToFirst() && -1 != column ? cursor.getString(column) : null;
					cursor.close();
					if (null == path) {
						toast.showToast("图片没找到");
						return;
					}
					Log.i(TAG, "path=" + path);
					Intent intent = new Intent(this,CropImageActivity.class);
					intent.putExtra("path", path);
					// The "index" extra tells the crop screen the source: "1" for the gallery and
					// "2" for the camera.
					intent.putExtra("index", "1");
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				} else {
					Log.i(TAG, "path=" + uri.getPath());
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					intent.putExtra("index", "1");
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}

			}

		} else if (requestCode == FLAG_CHOOSE_PHONE
				&& resultCode == Activity.RESULT_OK) {

			// The returned intent is not read here, because the photo is at the file named in
			// oneshoot.
			File f = new File(FILE_SDCARD, localTempImageFileName);
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			intent.putExtra("index", "2");
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("path");
				Log.i(TAG, "截取到的图片路径是 = " + path);
				// decodeFile returns null for an unreadable file. photoData then keeps its earlier
				// value, but the labels below still change.
				Bitmap b = BitmapFactory.decodeFile(path);
				if (b != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					b.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 80是JPEG压缩质量
					reg_photo.setImageBitmap(b);

					photoData = baos.toByteArray();

				}
				// These labels turn the shoot button into "remake" and make the submit button read
				// the submit string that submitphoto checks.
				btn_one_shoot.setText(getString(R.string.userregister_photo_remake));
				btn_one_shoot.setBackgroundResource(R.drawable.reg_photo_remake);
				btn_submit.setText(getString(R.string.userregister_photo_submit));
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The button's label picks its action: it registers when it shows the submit string, and opens
	 * the gallery otherwise.
	 */
	public void submitphoto(View v){
		if (getString(R.string.userregister_photo_submit).equals(
				btn_submit.getText().toString())) {
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(CourierRegister);
		} else {
			selectAvatar();
		}
	}
	/**
	 * Shows the top step bar and the fifth panel and hides the fourth. threeshoot does the
	 * reverse.
	 */
	public void twoshoot(){
		all_onestep.setVisibility(View.VISIBLE);
		ll_fourstep.setVisibility(View.GONE);
		ll_fivestep.setVisibility(View.VISIBLE);
		
		
	}
	public void threeshoot(){
		all_onestep.setVisibility(View.GONE);
		ll_fivestep.setVisibility(View.GONE);
		ll_fourstep.setVisibility(View.VISIBLE);
	}
	public void delete(View v){
		et_uname.setText("");
	}
	/**
	 * Sends the phone number to get an SMS code, and the reply arrives as what 0.
	 */
	private Runnable GetVerificationCode = new Runnable() {

		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("Phone", courierCode);
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", par,
					"GetPhoneCodeByPhone", 0);
		}
	};
	/**
	 * Loads the company list, and the reply arrives as what 1.
	 */
	private Runnable GetCourierCompanies = new Runnable() {

		@Override
		public void run() {
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", null,
					"Config", "GetCourierCompanies", 1);
		}
	};
	/**
	 * Reads fields filled in by onenext and twonext, so it sends correct data only after both have
	 * run. The reply arrives as what 2.
	 */
	private Runnable CourierRegister = new Runnable() {

		@Override
		public void run() {
			JsonMap<String, Object> parame = new JsonMap<String, Object>();
			parame.put("CourierCode", courierCode);
			parame.put("VerCode", verCode);
			parame.put("Password", courierPwd);
			parame.put("CourierName", courierName);
			parame.put("CompanyId", companyId);
			parame.put("ManagerMobile", managerMobile);
			parame.put("CourierType", courierType);
			// The StringBuffer object itself is put into the map, not a String.
			parame.put("ServiceType", serviceType);
			parame.put("BranchName", getString(R.string.userregisterstationname));
			parame.put("Avatar", avatar);
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", parame,
					"CouriersRegister", 2);
		}
	};
	/**
	 * Asks the server to confirm the phone and code pair, and the reply arrives as what 10.
	 */
	private Runnable VerificationRegisterCode = new Runnable() {
		
		@Override
		public void run() {
			JsonMap<String, Object> parame = new JsonMap<String, Object>();
			parame.put("Phone", courierCode);
			parame.put("VerCode", verCode);
			getData.doPost(callBack, "http://app.courier.example/CommandHandler.ashx", parame,
					"VerificationRegisterCode", 10);
		}
	};
	/**
	 * Shared reply handler. A non-negative index is a transport failure shown from the error
	 * array. A ResultFlag other than "1" shows the server's error message. Otherwise
	 * MessageContent is checked with isOk and handled by what.
	 */
	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {

		@Override
		public void response(String msage, int what, int index) {
			loadingToast.dismiss();
			if (-1 != index) {
				toast.showToast(error[index]);
				return;
			}
			JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
			Log.d(TAG, String.format(getString(R.string.tojson), what) + data);
			if (!"1".equals(data.getStringNoNull("ResultFlag"))) {
				toast.showToast(data.getStringNoNull("ErrorMessage"));
				return;
			}
			JsonMap<String, Object> data_ = data.getJsonMap("MessageContent");

			if (getData.isOk(data_)) {
				if (what == 0) {
					// 获取验证码
					if (FulstTimer != null) {
						FulstTimer.cancel();
					}
					// A TimerTask cannot be scheduled twice, so each code request gets a new task
					// after the old one is cancelled.
					FulstTimer = new FulstTimerTask();
					qg_time = 60;
					// The first tick comes one second after scheduling, then one every second.
					timer.schedule(FulstTimer, 1000, 1000);
					// The first Result row holds the code that onenext later compares.
					code = data_.getList_JsonMap("Result").get(0).getStringNoNull("Code");
				} else if (1 == what) {
					// New rows are appended after the placeholder, so index 0 stays the "select
					// company" entry.
					data_couriertype.addAll(data_.getList_JsonMap("Result"));
					setAdapter_company();
				} else if (2 == what) {
					toast.showToast(data_.getJsonMap("ResponseStatus").getStringNoNull("Message"));
					// Registration succeeded, so the server's message is shown and the screen
					// closes.
					finish();
				}else if (10 == what) {
					/////注册第一步
					ll_onestep.setVisibility(View.GONE);
					ll_twostep.setVisibility(View.VISIBLE);
					all_onestep.setBackgroundResource(R.drawable.register_two_step1);
					tv_onestep.setTextColor(getResources().getColor(R.color.index_gray));
					
					// The company list loads only after verification, which moves the screen to
					// step two.
					loadingToast.show();
					ThreadPoolManager.getInstance().execute(GetCourierCompanies);
				}
			}
		}
	};

 
}

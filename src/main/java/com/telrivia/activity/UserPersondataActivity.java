/*
 * Displays the logged-in courier's name, company, phone and avatar from the application object.
 * The service phone line comes from the application when it is already known. Otherwise a loading
 * indicator is shown and GetAppConfig posts a config request on the thread pool. The callback
 * copies recognised config entries into the application object and then fills in the service phone
 * line.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import com.telrivia.AymActivity;
import com.telrivia.R;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 个人信息页面
 */
public class UserPersondataActivity extends AymActivity {
	private final String TAG = "UserPersondataActivity";
	@ViewInject(id = R.id.u_tv_username)
	private TextView tv_username;
	@ViewInject(id = R.id.u_tv_company)
	private TextView tv_company;
	@ViewInject(id = R.id.u_tv_phone)
	private TextView tv_phone;
	@ViewInject(click = "service_phone", id = R.id.u_tv_service_phone)
	private TextView tv_service_phone;
	@ViewInject(id = R.id.post_userpic)
	private AsyImgView post_userpic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persondata);
		initActivityTitle(getString(R.string.set_persondata), true);
		tv_username.setText(getMyApplication().getUserName());
		tv_company.setText(getMyApplication().getCompanyName());
		tv_phone.setText(getMyApplication().getUserPhone());
		// 联系电话
		if (TextUtils.isEmpty(getMyApplication().getServiceTel())) {
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(GetAppConfig);
		} else
			tv_service_phone.setText(String.format(
					getString(R.string.person_note1), getMyApplication()
							.getServiceTel()));
		// 头像
		if (!TextUtils.isEmpty(getMyApplication().getAvatar())) {
			post_userpic.setImgUrl(getMyApplication().getAvatar());
		}
	}

	/**
	 * 点击客服电话
	 * 
	 */
	public void service_phone(View v) {
	}

	/**
	 * 获取信息
	 */
	private Runnable GetAppConfig = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> parame = new HashMap<String, Object>();
			parame.put("Type", "1");
			// The last argument 0 is returned as what and checked in the callback.
			getData.doPost(callBack,"http://app.courier.example/CommandHandler.ashx", parame, "Config",
					"GetAppConfig", 0);
		}
	};

	/**
	 * 返回结果集
	 */
	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {

		@Override
		public void response(String msage, int what, int index) {
			// Dismissed before any branch so the indicator closes on both errors and successes.
			loadingToast.dismiss();
			if (-1 != index)
				toast.showToast(error[index]);
			else {
				JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
				Log.d(TAG, String.format(getString(R.string.tojson), what) + data);
				if ("1".equals(data.getStringNoNull("ResultFlag"))) {
					JsonMap<String, Object> data_ = data.getJsonMap("MessageContent");
					if (getData.isOk(data_) && 0 == what) {
						List<JsonMap<String, Object>> data_list = data_.getList_JsonMap("Result");
						// Each entry is matched on ConfigKey and unknown keys are ignored. Only
						// ServiceTel also updates the visible text, and a repeated key overwrites
						// the earlier value.
						for (int i = 0; i < data_list.size(); i++) {
							if ("CourierRefreshTime".equals(data_list.get(i).getStringNoNull("ConfigKey")))
								getMyApplication().setCourierRefreshTime(data_list.get(i).getStringNoNull("ConfigValue"));
							else if ("ServiceTel".equals(data_list.get(i).getStringNoNull("ConfigKey"))) {
								getMyApplication().setServiceTel(data_list.get(i).getStringNoNull("ConfigValue"));
								tv_service_phone.setText(String.format(getString(R.string.person_note1),
												getMyApplication().getServiceTel()));
							} else if ("CompanyQQ".equals(data_list.get(i).getStringNoNull("ConfigKey")))
								getMyApplication().setCompanyQQ(data_list.get(i).getStringNoNull("ConfigValue"));
							else if ("SinaWeiBo".equals(data_list.get(i).getStringNoNull("ConfigKey")))
								getMyApplication().setSinaWeiBo(data_list.get(i).getStringNoNull("ConfigValue"));
							else if ("TecentWeChat".equals(data_list.get(i).getStringNoNull("ConfigKey")))
								getMyApplication().setTecentWeChat(data_list.get(i).getStringNoNull("ConfigValue"));
						}
					}
				} else
					toast.showToast(data.getStringNoNull("ErrorMessage"));
			}
		}
	};

}

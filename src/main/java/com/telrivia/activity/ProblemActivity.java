/*
 * Sends a problem report for the current courier to the server. bt_submit checks the entered phone
 * number, takes the problem id and text from the checked radio button, and runs ProblemDelivery on
 * the thread pool. ProblemDelivery posts the courier id, problem id, content and phone. callBack
 * then shows an error from the error array, the server's ErrorMessage, or a success message for
 * request code 110.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.util.runmetodinthread.RunMITUtil;

import com.telrivia.MyActivity;
import com.telrivia.R;
import com.telrivia.util.StringUtil;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @描述 反馈短信通知我们的客服
 */
public class ProblemActivity extends MyActivity
{
	@ViewInject(id = R.id.problem_et_mobile)
	private EditText et_mobile;
	@ViewInject(id = R.id.problem_rg_roletype)
	private RadioGroup rg_roletype;

	private RunMITUtil runMITUtil;
	private final String TAG = "ProblemActivity";
	/**
	 * Holds the phone number typed into et_mobile. It is validated here, but ProblemDelivery reads
	 * the EditText again when it builds the request.
	 */
	private String courierCode;
	private String ProblemId;
	private String ProblemContent;
	private String[] array_problem;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		runMITUtil = RunMITUtil.init();
		array_problem = getResources().getStringArray(R.array.problem_select);

	}

	public void iv_top_left(View v)
	{
		this.finish();
	}

	public void bt_submit(View v)
	{
		courierCode = et_mobile.getText().toString();
		// An empty number and an invalid mobile number each show their own toast and stop before
		// any request is sent.
		if (TextUtils.isEmpty(courierCode))
		{
			toast.showToast(R.string.nonullphone);
		} else if (!StringUtil.isMobileNO(courierCode))
		{
			toast.showToast(getString(R.string.eorrorphone));
		} else
		{
			// 单选按钮id
			ProblemId = ((RadioButton) findViewById(rg_roletype.getCheckedRadioButtonId())).getHint()
					.toString();
			// The visible label of the checked button becomes the content, while the id above
			// comes from that same button's hint.
			ProblemContent = ((RadioButton) findViewById(rg_roletype.getCheckedRadioButtonId())).getText()
					.toString();
			Log.d(TAG, "ProblemId:" + ProblemId + "\nProblemContent:" + ProblemContent);
			// The loading toast stays up until callBack dismisses it, whatever the outcome.
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(ProblemDelivery);

		}
	}

	private Runnable ProblemDelivery = new Runnable()
	{

		@Override
		public void run()
		{
			HashMap<String, Object> parame = new HashMap<>();
			parame.put("CourierId", getMyApplication().getUserId_2());
			parame.put("ProblemContent", ProblemContent);
			parame.put("ProblemId", ProblemId);
			parame.put("Phone", et_mobile.getText().toString());

			getData.doPost(callBack, "http://api.courier.example/CommandHandler.ashx", parame, "ProblemDelivery", 110);
		}
	};

	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack()
	{

		@Override
		public void response(String msage, int what, int index)
		{
			loadingToast.dismiss();
			if (-1 != index)
			{
				toast.showToast(error[index]);
			} else
			{
				JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
				Log.d(TAG, String.format(getString(R.string.tojson), what) + data);
				// Only a ResultFlag of "1" counts as success at the top level; otherwise the
				// server's ErrorMessage is shown.
				if ("1".equals(data.getStringNoNull("ResultFlag")))
				{
					JsonMap<String, Object> data_ = data.getJsonMap("MessageContent");
					if (getData.isOk1(data_))
					{
						if (110 == what)
						{
							toast.showToast("短信发送成功");
						}
					}

				} else
				{
					toast.showToast(data.getStringNoNull("ErrorMessage"));
				}
			}
		}
	};
}

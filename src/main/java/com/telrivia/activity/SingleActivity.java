/*
 * Shows one order, received as JSON in the "msg1" extra, next to the logged-in courier's profile,
 * and lets the courier transfer that order to another courier of the same company. onCreate fills
 * the views, starts GetSameCompanyCouriers and seeds data_couriertype with a placeholder entry.
 * The reply for request code 4 appends the server's couriers, and setAdapter_courier rebuilds the
 * spinner from that list. bt_ok sends the selected courier through GetCourierTotal (code 3). A
 * successful transfer sets isSingle and shows a dialog, and finish then returns RESULT_OK with the
 * starting intent.
 */
package com.telrivia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.view.asyimgview.AsyImgView;

import com.telrivia.MyActivity;
import com.telrivia.R;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;
import com.telrivia.view.LayoutProductCommentStartView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @描述 单的转出
 */
public class SingleActivity extends MyActivity
{
	@ViewInject(id = R.id.myself_tv_top_title)
	private TextView tv_top_title;
	// 具体数据
	@ViewInject(id = R.id.single_my_order_ordertype)
	private TextView tv_ordertype;
	@ViewInject(id = R.id.single_my_order_servicetype)
	private TextView tv_servicetype;
	@ViewInject(id = R.id.single_my_order_orderstatus)
	private TextView tv_orderstatus;
	@ViewInject(id = R.id.single_order_tv_time)
	private TextView tv_time;
	@ViewInject(id = R.id.single_order_tv_startpoint)
	private TextView tv_startpoint;
	@ViewInject(id = R.id.single_order_tv_endpoint)
	private TextView tv_endpoint;
	// 快递员信息
	@ViewInject(id = R.id.single_iv_top_avata)
	private AsyImgView s_top_avata;
	@ViewInject(id = R.id.single_tv_top_name)
	private TextView s_tv_top_name;
	@ViewInject(id = R.id.single_lcsv_start)
	private LayoutProductCommentStartView s_lcsv_start;
	@ViewInject(id = R.id.single_tv_order_num)
	private TextView s_tv_order_num;
	@ViewInject(id = R.id.sp_single)
	private Spinner sp_single;
	@ViewInject(id = R.id.single_tv_top_logistics)
	private TextView s_tv_top_logistics;

	@ViewInject(click = "bt_ok", id = R.id.single_bt_ok)
	private Button bt_ok;
	@ViewInject(click = "bt_back", id = R.id.single_bt_back)
	private Button bt_back;

	// 下拉列表
	private List<String> list = new ArrayList<String>();;

	private int orderType = 0;
	private int serviceType = 0;
	private JsonMap<String, Object> data_map;
	private final String TAG = "SingleActivity";
	private String ToCourierId;
	private String orderTypeName;
	/**
	 * Set only after a successful transfer. finish reads it to decide whether to report RESULT_OK.
	 */
	private boolean isSingle;
	/**
	 * Backing data for the spinner, with the placeholder at index 0, so spinner position n maps to
	 * entry n. For example, position 2 is the second courier returned by the server.
	 */
	private List<JsonMap<String, Object>> data_couriertype;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature is requested before setContentView because Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single);
		if (!TextUtils.isEmpty(getMyApplication().getAvatar()))
		{
			s_top_avata.setImgUrl(getMyApplication().getAvatar());
		}
		// refresh fills its views from this map, and the transfer request takes OrderId from it.
		data_map = JsonParseHelper.getJsonMap(getIntent().getStringExtra("msg1"));
		// 快递员信息
		s_tv_top_name.setText(getMyApplication().getUserName());
		s_lcsv_start.setStartNum(getMyApplication().getServerPoint());
		s_tv_order_num.setText(String.format(getString(R.string.user_order_datile_tv_num), getMyApplication().getServerCount()));
		s_tv_top_logistics.setText(getMyApplication().getCompanyName());
		refresh();
		loadingToast.show();
		ThreadPoolManager.getInstance().execute(GetSameCompanyCouriers);
		data_couriertype = new ArrayList<>();
		JsonMap<String, Object> map = new JsonMap<>();
		// The CourierId "-1" marks "no courier chosen", and bt_ok will not send a transfer while
		// this entry is selected.
		map.put("CourierId", "-1");
		map.put("CourierName", getString(R.string.single_courier));
		data_couriertype.add(map);
	}

	private void refresh()
	{
		orderType = data_map.getInt("OrderType");
		// OrderType 1 is shown as real-time; any other value is shown as booked in advance.
		if (1 == orderType)
			tv_ordertype.setText("实时");
		else
			tv_ordertype.setText("预约");
		serviceType = data_map.getInt("ServiceType");
		orderTypeName = data_map.getString("ServiceTypeName");
		Log.v("servicTypeName", "Single servicTypeName  = " + orderTypeName);
		tv_orderstatus.setText(data_map.getStringNoNull("StrOrderStatus"));
		tv_servicetype.setText(orderTypeName);
		// 时间
		tv_time.setText(data_map.getStringNoNull("CourierGetTime"));
		// 收货地址
		tv_endpoint.setText(data_map.getStringNoNull("ReceiveAddressDetail"));
		// 起点地址
		tv_startpoint.setText(data_map.getStringNoNull("CustomerLoctionAddress"));

	}

	// 转出
	public void bt_ok(View v)
	{
		// 列表未加载时没有选中项，按未选择快递员处理
		ToCourierId = data_couriertype.get(Math.max(0, sp_single.getSelectedItemPosition())).getStringNoNull("CourierId");
		// The placeholder id "-1" means no courier was picked, so the prompt string is shown
		// instead of sending a request.
		if ("-1".equals(ToCourierId))
		{
			toast.showToast(getString(R.string.single_courier));
		} else
		{
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(GetCourierTotal);
		}
	}

	// 返回
	public void bt_back(View v)
	{
		// Going back opens IndexActivity and then calls the overridden finish, which still reports
		// RESULT_OK if a transfer already succeeded.
		Intent intent = new Intent(this, IndexActivity.class);
		startActivity(intent);
		finish();
	}

	private Runnable GetCourierTotal = new Runnable()
	{

		@Override
		public void run()
		{
			HashMap<String, Object> par = new HashMap<>();
			par.put("OrderId", data_map.getStringNoNull("OrderId"));
			par.put("ToCourierId", ToCourierId);
			// Request code 3 sends the reply to the transfer branch of callBack.
			getData.doPost(callBack, "http://api.courier.example/CommandHandler.ashx", par, "CourierTransferOrder", 3);
		}
	};

	private Runnable GetSameCompanyCouriers = new Runnable()
	{

		@Override
		public void run()
		{
			HashMap<String, Object> par = new HashMap<>();
			par.put("CourierId", getMyApplication().getUserId_2());
			par.put("ServiceType", getMyApplication().getCourierType());
			// Request code 4 sends the reply to the branch that fills the courier spinner.
			getData.doPost(callBack, "http://api.courier.example/CommandHandler.ashx", par, "GetSameCompanyCouriers", 4);
		}
	};

	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack()
	{

		@Override
		public void response(String msage, int what, int index)
		{
			Log.e(TAG,"结束10s定时");
			loadingToast.dismiss();
			// Both requests share this callback. The what code chooses the branch, and the loading
			// toast is dismissed in either case.
			if (-1 != index)
			{
				toast.showToast(error[index]);
			} else
			{
				JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
				Log.d(TAG, String.format(getString(R.string.tojson), what) + data);
				if ("1".equals(data.getStringNoNull("ResultFlag")))
				{
					JsonMap<String, Object> data_ = data.getJsonMap("MessageContent");
					if (getData.isOk1(data_))
					{
						if (3 == what)
						{
							isSingle = true;
							diaLog();
						} else if (4 == what)
						{
							// The server's couriers are appended after the existing entries, so a
							// second reply would add them again.
							data_couriertype.addAll(data_.getJsonMap("Result").getList_JsonMap("CourierList"));
							setAdapter_courier();
						}
					} else
					{
						// When the check fails, only the transfer request shows the server's
						// Result text; a failed courier-list reply leaves the spinner unchanged.
						if (3 == what)
						{	
							toast.showToast(data_.getStringNoNull("Result"));
						}
					}
				} else
				{
					toast.showToast(data.getStringNoNull("ErrorMessage"));
				}
			}
		}
	};

	private void setAdapter_courier()
	{
		// Names are copied in list order, so spinner positions stay aligned with the
		// data_couriertype indexes that bt_ok uses.
		String[] courierNames = new String[data_couriertype.size()];
		for (int i = 0; i < data_couriertype.size(); i++)
		{
			courierNames[i] = data_couriertype.get(i).getStringNoNull("CourierName");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, courierNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_single.setPromptId(R.string.single_courier);
		sp_single.setAdapter(adapter);
	}

	@Override
	public void finish()
	{
		if (isSingle)
		{
			Intent intent = getIntent();
			// Returns the starting intent unchanged as the result data, so the caller learns the
			// order was transferred.
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	private void diaLog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("转出成功！！").setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Closing the success dialog ends the screen through finish, and isSingle is
				// already true by then.
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}

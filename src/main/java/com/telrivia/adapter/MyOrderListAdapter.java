/*
 * Renders the user's own orders into list rows. super.getView builds each row, and getView then
 * sets the real-time or booked label, pickup time, service type name and end address. The row's
 * OrderStatus decides which of the phone icon, the transfer icon and the confirm button appear.
 * Taps go to the ChooseItem callback with a code: 1 for phone, 4 for transfer, and 2 or 3 for
 * confirm, depending on the status read at tap time.
 */
package com.telrivia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.log.Log;

import com.telrivia.R;

import java.util.List;

/**
 * 我的订单
 *
 */
public class MyOrderListAdapter extends HasClickAdapter {

	/**
	 * The where codes come from getView: 1 is phone, 4 is transfer, and 2 or 3 is the confirm
	 * button.
	 */
	public interface ChooseItem {
		void chooseItem(int position,int where);
	}

	private Context context;
	private List<JsonMap<String, Object>> data;
	private ChooseItem clickListener;
	private int resId = 0;
	private int orderType = 0;
	private int serviceType = 0;
	private String servicTypeName;
	private String AppointTime;
	private int OrderStatus = 0;
	/**
	 * With no listener, getView sets no click handlers.
	 */
	public MyOrderListAdapter(Context context,List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data=data;
		this.context=context;
	}
	public MyOrderListAdapter(Context context,List<JsonMap<String, Object>> data,int resource, String[] from, int[] to,
			int defaultImgResource,ChooseItem clickListener) {
		super(context, data,resource, from, to,defaultImgResource);
		this.data=data;
		this.clickListener=clickListener;
		this.context=context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call and is not stored on the view.
		ViewHolder vh= null;
		if(vh == null) {
			vh = new ViewHolder();
		}
		View view = super.getView(position, convertView, parent);
		vh.tv_ordertype = (TextView) view.findViewById(R.id.item_my_order_ordertype);
		vh.tv_servicetypeName = (TextView) view.findViewById(R.id.item_my_order_servicetype);
		vh.tv_taketiem = (TextView) view.findViewById(R.id.item_my_order_taketiem);
		vh.iv_startpoint = (ImageView) view.findViewById(R.id.item_order_iv_startpoint);
		vh.iv_endpoint = (ImageView) view.findViewById(R.id.item_order_iv_endpoint);
		vh.tv_endpoint = (TextView) view.findViewById(R.id.item_order_tv_endpoint);
		vh.iv_phone = (ImageView) view.findViewById(R.id.item_order_iv_center_phone);
		vh.iv_turn_single = (ImageView) view.findViewById(R.id.item_order_iv_turn_single);
		vh.bt_confirm = (Button) view.findViewById(R.id.item_order_bt_confirm);
		
		
		orderType = data.get(position).getInt("OrderType");
		serviceType = data.get(position).getInt("ServiceType");
		servicTypeName = data.get(position).getString("ServiceTypeName");
		Log.v("servicTypeName","servicTypeName = "+ servicTypeName);
		AppointTime = data.get(position).getStringNoNull("AppointTime");
		if(!TextUtils.isEmpty(AppointTime)){
			// Same trimming as the index list: "YYYY-MM-DD hh:mm:ss" becomes "MM-DD hh:mm", and a
			// non-empty value needs a ':' after its first '-'.
			AppointTime=AppointTime.substring(AppointTime.indexOf("-")+1, AppointTime.lastIndexOf(":"));
		};

		// Type 1 shows "实时" and hides the time; any other type shows "预约" with the pickup time and
		// makes iv_startpoint visible.
		if(1==orderType){
			vh.tv_ordertype.setText("实时");
			vh.tv_taketiem.setVisibility(View.GONE);
		}else{
			vh.tv_ordertype.setText("预约");
			vh.tv_taketiem.setVisibility(View.VISIBLE);
			vh.tv_taketiem.setText(String.format("%1$s取件",AppointTime));
			vh.iv_startpoint.setVisibility(View.VISIBLE);
		}
		vh.tv_servicetypeName.setText(servicTypeName);


		OrderStatus = data.get(position).getInt("OrderStatus");
		if (3 == OrderStatus) {
			
			
			// In status 3 the phone and transfer icons show only when CustomerCode is non-empty.
			if(!TextUtils.isEmpty(data.get(position).getStringNoNull("CustomerCode"))){
				vh.iv_phone.setVisibility(View.VISIBLE);
				vh.iv_turn_single.setVisibility(View.VISIBLE);
			}else{
				vh.iv_phone.setVisibility(View.GONE);
				vh.iv_turn_single.setVisibility(View.GONE);
			}
			vh.bt_confirm.setVisibility(View.GONE);
		} else if (4 == OrderStatus || 7 == OrderStatus) {

			// In status 4 or 7 the confirm button shows only for service type 1.
			if (1 == serviceType) {
				vh.bt_confirm.setText(context.getResources().getString(R.string.item_order_confirm_1));
				vh.bt_confirm.setVisibility(View.VISIBLE);
			} else {
				vh.bt_confirm.setVisibility(View.GONE);
			}
			vh.iv_turn_single.setVisibility(View.GONE);// 隐藏转单
			vh.iv_phone.setVisibility(View.GONE);
			
		} else{
			// Every other status hides all three controls.
			vh.bt_confirm.setVisibility(View.GONE);
			vh.iv_phone.setVisibility(View.GONE);
			vh.iv_turn_single.setVisibility(View.GONE);
		}
		// Fills the myself_tv_end format string with ReceiveAddressDetail.
		vh.tv_endpoint.setText(String.format(context.getResources().getString(R.string.myself_tv_end),
				data.get(position).getStringNoNull("ReceiveAddressDetail")));
		if (null != clickListener) {
			if(null != vh.iv_phone){
			vh.iv_phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						clickListener.chooseItem(position,1);
				}
			});
		}
				if(null!=vh.iv_turn_single){
					vh.iv_turn_single.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
								clickListener.chooseItem(position,4);
						}
					});
				}
				
				if(null!=vh.bt_confirm){
					vh.bt_confirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Re-reads the status at tap time and overwrites the shared field.
							// getView shows this button only for status 4 or 7, so code 2 is
							// reached only if the map's status became 3 after drawing; other
							// statuses send nothing.
							OrderStatus = data.get(position).getInt("OrderStatus");
							Log.d("", "OrderStatus="+OrderStatus);
							if (3 == OrderStatus) {
								clickListener.chooseItem(position,2);
							}else if (4 == OrderStatus || 7 == OrderStatus) {
								clickListener.chooseItem(position,3);
							}
						}
					});
				}
		}
		return view;
	}
	
	
	/**
	 * Lives only for one getView call.
	 */
	class ViewHolder{
		private TextView tv_ordertype;
		private TextView tv_servicetypeName;
		private TextView tv_taketiem;
		private ImageView iv_startpoint;
		private ImageView iv_endpoint;
		private TextView tv_endpoint;
		private ImageView iv_phone;
		private ImageView iv_turn_single;
		private Button bt_confirm;
	}

}

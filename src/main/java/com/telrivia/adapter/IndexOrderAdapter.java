/*
 * Turns each order map in data into a list row. super.getView supplies the row, and getView then
 * finds its child views, copies the row's fields into adapter fields and sets text, icons and
 * visibility from them. resId picks which centre block shows: 0 shows the plain order block, and
 * any other value shows a grab result read from data_Ok at the same position. Distance comes from
 * the local coordinates given at construction and the customer's coordinates. Taps on the delete,
 * voice and phone icons go to the DeleteItem callback with code 1, 0 or 2.
 */
package com.telrivia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.telrivia.R;
import com.telrivia.util.StringUtil;

import java.util.List;

public class IndexOrderAdapter extends HasClickAdapter {
	
	/**
	 * The where argument says which icon was tapped, as getView wires it: 1 for the top-right
	 * delete icon, 0 for the voice icon, 2 for the phone icon.
	 */
	public interface DeleteItem {
		void deleteItem(JsonMap<String, Object> item,int postiton,int where);
	}

	private Context context;
	private List<JsonMap<String, Object>> data;
	private List<JsonMap<String, Object>> data_Ok;
	private DeleteItem clickListener;
	/**
	 * This field and those down to distance are scratch values that getView overwrites on every
	 * call, so between calls they hold whichever row was drawn last.
	 */
	private boolean IsVoice;
	private boolean IsSuccess;
	private int resId = 0;
	private int orderType = 0;
	private int serviceType = 0;
	/**
	 * Set to 0 only in the constructors; getView adds 1 each time it draws a row whose grab
	 * succeeded.
	 */
	private int orderNum;//记录抢单成功数
	private Double UserLatitude = -1d;// 纬度
	private Double UserLongitude = -1d;// 经度
	private String AppointTime;
	private Double latitude = -1d;//本地纬度
	private Double longitude = -1d;//本地经度
	private int distance;
	
	/**
	 * With this constructor resId stays 0 and clickListener stays null, so rows always use the
	 * plain block and no click handlers are set; the -1 coordinates keep every distance at 0.
	 */
	public IndexOrderAdapter(Context context,List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
		this.context = context;
	}
	
	
	/**
	 * Sets the click callback and the local position; a non-zero resId switches rows to the
	 * grab-result block.
	 */
	public IndexOrderAdapter(Context context,List<JsonMap<String, Object>> data,int resource, String[] from, int[] to,
			int defaultImgResource,int resId,DeleteItem clickListener,double latitude,double longitude) {
		super(context, data, resource, from, to, defaultImgResource);
		this.context=context;
		this.data=data;
		this.resId=resId;
		this.clickListener=clickListener;
		this.latitude=latitude;
		this.longitude=longitude;
		orderNum=0;
	}
	/**
	 * This is the only constructor that sets data_Ok, which the grab-result branch reads whenever
	 * resId is not 0. Without it every grab result shows as failed.
	 */
	public IndexOrderAdapter(Context context,List<JsonMap<String, Object>> data,int resource, String[] from, int[] to,
			int defaultImgResource,int resId,DeleteItem clickListener,double latitude,double longitude,List<JsonMap<String, Object>> data_Ok) {
		super(context, data, resource, from, to, defaultImgResource);
		this.context=context;
		this.data=data;
		this.resId=resId;
		this.clickListener=clickListener;
		this.latitude=latitude;
		this.longitude=longitude;
		this.data_Ok=data_Ok;
		orderNum=0;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// vh is always null at the check, so a fresh holder is made on every call and is never
		// attached to the view.
		ViewHolder vh= null;
		if(vh == null) {
			vh = new ViewHolder();
		}
		// Lookups run on every call, whether super reused convertView or built a new row.
		View view = super.getView(position, convertView, parent);
		vh.iv_state=(ImageView) view.findViewById(R.id.item_index_order_iv_top_left);
		vh.iv_voice=(ImageView) view.findViewById(R.id.item_index_iv_voice);
		vh.iv_my_phone=(ImageView) view.findViewById(R.id.item_index_iv_my_phone);
		vh.iv_delete=(ImageView) view.findViewById(R.id.item_index_order_iv_top_right);
		vh.iv_sussess=(ImageView) view.findViewById(R.id.item_index_iv_sussess);
		
		vh.ll_center=(LinearLayout) view.findViewById(R.id.item_index_rl_order_center);
		vh.ll_successcenter=(RelativeLayout) view.findViewById(R.id.item_index_rl_order_center_success);
		vh.tv_servicetype =(TextView) view.findViewById(R.id.item_index_tv_order_servicetype);
		vh.iv_clock=(ImageView) view.findViewById(R.id.item_index_iv_clock);
		vh.tv_order_time =(TextView) view.findViewById(R.id.item_index_tv_order_time);
		vh.tv_distance=(TextView) view.findViewById(R.id.item_index_tv_distance);
		vh.ll_centerbottom=(LinearLayout) view.findViewById(R.id.item_index_rl_order_center_bottom);
		
		vh.tv_order_company=(TextView) view.findViewById(R.id.item_index_tv_order_courier_company);
		vh.tv_address =(TextView) view.findViewById(R.id.item_index_tv_order_address);
		vh.tv_order_startpoint=(TextView) view.findViewById(R.id.item_index_tv_order_startpoint);
		vh.ll_yuyue=(LinearLayout) view.findViewById(R.id.item_index_rl_order_center_top);
		vh.ll_endpoint=(LinearLayout) view.findViewById(R.id.item_index_ll_order_end);
		
		
		vh.tv_sussess=(TextView) view.findViewById(R.id.item_index_tv_sussess);
		vh.tv_endpoint=(TextView) view.findViewById(R.id.item_index_tv_order_endpoint);
		vh.tv_order_start=(TextView) view.findViewById(R.id.item_index_tv_order_start);
		
		orderType=data.get(position).getInt("OrderType");
		serviceType=data.get(position).getInt("ServiceType");
		UserLatitude=data.get(position).getDouble("CustomerLoctionY");
		UserLongitude=data.get(position).getDouble("CustomerLoctionX");
		AppointTime=data.get(position).getStringNoNull("AppointTime");
		IsVoice=data.get(position).getBoolean("IsVoice");
		// Only an empty ReceiveAddressDetail clears this text; otherwise getView leaves it as it
		// is.
		if(TextUtils.isEmpty(data.get(position).getStringNoNull("ReceiveAddressDetail"))){
			vh.tv_order_start.setText("");
		};
		if(IsVoice){
			vh.iv_voice.setVisibility(View.VISIBLE);
			vh.iv_voice.setImageResource(R.drawable.index_voice_play);
			//区分抢单和未抢单
			if(resId==0){
				// Only in the non-grab list does the address get the voice hint string appended.
				vh.tv_order_startpoint.setText(data.get(position).getStringNoNull("CustomerLoctionAddress")+context.getResources().getString(R.string.index_order_tv_voice));
			}else{
				vh.tv_order_startpoint.setText(data.get(position).getStringNoNull("CustomerLoctionAddress"));
			}
		}else{
			vh.tv_order_startpoint.setText(data.get(position).getStringNoNull("CustomerLoctionAddress"));
			vh.iv_voice.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(AppointTime)){
			// Keeps the text after the first '-' up to the last ':', so "YYYY-MM-DD hh:mm:ss"
			// becomes "MM-DD hh:mm"; a non-empty value must contain a ':' after its first '-', or
			// substring throws.
			AppointTime=AppointTime.substring(AppointTime.indexOf("-")+1, AppointTime.lastIndexOf(":"));
		}
		
		// A coordinate of 0 or below, including the -1 default, counts as unknown, and the row
		// then shows a distance of 0.
		distance=0;
		if(0.0<longitude&&0.0 <latitude&&0.0 < UserLongitude&&0.0 < UserLatitude){
			// The int cast drops any fractional part of the computed distance.
			distance=(int) StringUtil.GetDistance(longitude, latitude, UserLongitude, UserLatitude);
		}
		
		vh.tv_distance.setText(String.format("距您%1$s米",distance));
		
		// Type 1 hides the clock and time; every other type shows "MM-DD hh:mm取件" built from the
		// trimmed AppointTime.
		if(1==orderType){
			vh.iv_state.setImageResource(R.drawable.index_order_now);
			vh.iv_clock.setVisibility(View.GONE);
			vh.tv_order_time.setVisibility(View.GONE);
		}else{
			vh.iv_state.setImageResource(R.drawable.index_yuyue);
			vh.ll_yuyue.setVisibility(View.VISIBLE);
			vh.iv_clock.setVisibility(View.VISIBLE);
			vh.tv_order_time.setVisibility(View.VISIBLE);
			vh.tv_order_time.setText(String.format("%1$s取件",AppointTime));
		}
		// Service types 1, 2 and 3 map to their labels; any other value leaves the label's text
		// unchanged.
		if(1==serviceType){
			vh.tv_servicetype.setText(context.getResources().getString(R.string.userregister_on_day_the_same));
		}else if(2==serviceType){
			vh.tv_servicetype.setText(context.getResources().getString(R.string.userregister_ordinary_city));
		}else if(3==serviceType){
			vh.tv_servicetype.setText(context.getResources().getString(R.string.userregister_ordinary_long_distance));
		}
		
	
		//抢单成功后布局动态生成
		if(resId==0){
			vh.ll_center.setVisibility(View.VISIBLE);
			vh.ll_successcenter.setVisibility(View.GONE);
		}else{
			// IsSuccess is reassigned only when data_Ok has an entry at this position; otherwise
			// it keeps the value from the previous call.
			if(null!=data_Ok&&position<data_Ok.size()){
				IsSuccess=data_Ok.get(position).getBoolean("IsSuccess");
			}
			
			if(IsSuccess){
				orderNum++;
				vh.tv_sussess.setText(context.getResources().getString(R.string.index_tv_Success));
				vh.iv_sussess.setImageResource(R.drawable.index_grab_success);
				// The phone icon shows only for a successful grab with a non-empty CustomerPhone.
				if(!TextUtils.isEmpty(data.get(position).getStringNoNull("CustomerPhone"))){
					vh.iv_my_phone.setVisibility(View.VISIBLE);
				}else{
					vh.iv_my_phone.setVisibility(View.GONE);
				}
			}else{
				vh.iv_my_phone.setVisibility(View.GONE);
				vh.tv_sussess.setText(context.getResources().getString(R.string.index_tv_no_Success));
				vh.iv_sussess.setImageResource(R.drawable.index_grab_failure);
			}
				vh.ll_center.setVisibility(View.GONE);
				vh.ll_successcenter.setVisibility(View.VISIBLE);
		}

		
		// Handlers capture position and read data at tap time, so the callback gets whatever map
		// is at that index when the icon is tapped.
		if (null != clickListener) {
			if(null!=vh.iv_delete){
				vh.iv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickListener.deleteItem(data.get(position), position,1);
					}
				});
			}
			if(null!=vh.iv_voice){
				vh.iv_voice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 clickListener.deleteItem(data.get(position), position,0);
					}
				});
			}
			if(null!=vh.iv_my_phone){
				vh.iv_my_phone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 clickListener.deleteItem(data.get(position), position,2);
					}
				});
			}
		}
		return view;
	}
	
	
	/**
	 * Holds the view lookups only for the length of one getView call.
	 */
	class ViewHolder{
		private ImageView iv_state;//左上角提单状态
		private ImageView iv_delete;//右上角删除按钮
		private ImageView iv_voice;//语音图标
		private ImageView iv_my_phone;//抢单成功显示对方电话
		private TextView tv_servicetype;//城市寄件类型
		private ImageView iv_clock;//钟标
		private TextView tv_order_time;//预约时间
		private TextView tv_distance;//距离
		private TextView tv_order_company;
		private TextView tv_address;
		private TextView tv_order_start;//起始地址
		private TextView tv_order_startpoint;
		private LinearLayout ll_yuyue;//存放真正预约单
		private LinearLayout ll_endpoint;//终点
		private TextView tv_endpoint;
		private LinearLayout ll_centerbottom;//中间布局
		private ImageView iv_sussess;//抢单成功/失败
		private TextView tv_sussess;//抢单成功/失败
		private LinearLayout ll_center;
		private RelativeLayout ll_successcenter;
	}

}

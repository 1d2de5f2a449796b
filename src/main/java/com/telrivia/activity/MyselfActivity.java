/*
 * Shows a courier's own page: a header with name, avatar, company, rating and rank, and a paged
 * list of that courier's orders filtered by one of three states. Four Runnables post requests on
 * the thread pool, and the single callBack tells their replies apart by the id passed to doPost (0
 * orders, 1 confirm, 2 delivery, 3 totals). The fields nextPage, data_order and adapter carry the
 * paging state between requests. chearAllData gates further load-more requests, and dismissToast
 * times the loading indicator. Changing the filter, or returning from the detail screen with
 * RESULT_OK, resets the paging through getOrder(true).
 */
package com.telrivia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.util.runmetodinthread.RunMITQueue;
import aym.util.runmetodinthread.RunMITStaticQueue;
import aym.util.runmetodinthread.RunMITUtil;
import aym.view.asyimgview.AsyImgView;

import com.telrivia.MyActivity;
import com.telrivia.R;
import com.telrivia.adapter.MyOrderListAdapter;
import com.telrivia.util.Confing;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;
import com.telrivia.view.LayoutProductCommentStartView;
import com.telrivia.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的页面
 * 
 */
public class MyselfActivity extends MyActivity{

	private final String TAG = "MyselfActivity";
	
	@ViewInject(click = "top_iv_left", id = R.id.myself_iv_top_right)
	private ImageView top_iv_left;
	@ViewInject(click = "ll_top", id = R.id.myself_ll_top)
	private LinearLayout ll_top;
	@ViewInject(id = R.id.myself_ll_select)
	private LinearLayout ll_select;
	@ViewInject(id = R.id.myself_lcsv_start)
	private LayoutProductCommentStartView lcsv_start;
	@ViewInject(id = R.id.myself_iv_top_avata)
	private AsyImgView top_avata;
	@ViewInject(id = R.id.myself_tv_top_name)
	private TextView tv_top_name;
	@ViewInject(id = R.id.myself_tv_top_title)
	private TextView tv_top_title;
	@ViewInject(id = R.id.myself_tv_top_logistics)
	private TextView tv_top_logistics;
	@ViewInject(id = R.id.myself_tv_rank)
	private TextView tv_rank;
	@ViewInject(id = R.id.myself_tv_order_num)
	private TextView tv_order_num;
	@ViewInject(id = R.id.myself_tv_all_order_count)
	private TextView order_tv_allcount;
	@ViewInject(id = R.id.myself_mlv_order)
	private MyLoadMoreListView order_lv_list;
	@ViewInject(id = R.id.myself_lv_order)
	private ListView lv_order;

	
	private RunMITUtil runMITUtil;
	/**
	 * Parity counter for the filter drop-down: odd means the next tap on the top bar shows it,
	 * even means it hides it.
	 */
	private int check;
	/**
	 * Page index sent with the next order request; it is raised only after a successful order
	 * reply, so a failed page is asked for again with the same index.
	 */
	private int nextPage;
	/**
	 * Counts runs of dismissLoding; reset to 0 before each request so the indicator closes on the
	 * second run.
	 */
	private int dismissToast;
	/**
	 * Set when a reply allows another load-more request; loadMore clears it so one reply triggers
	 * at most one follow-up request.
	 */
	private boolean chearAllData;
	// 快递员类型
	private int CourierType;
	// 选择订单的状态
	private String check_order;
	/**
	 * Rows shown by the adapter; replaced on the first page and appended to afterwards, and read
	 * by choose to find the tapped order.
	 */
	private List<JsonMap<String, Object>> data_order;
	private MyOrderListAdapter adapter;
	private int lastItem = 0;
	private String CustomerCode;
	private String OrderId;
	/**
	 * Requests one page of orders for the current filter and page; the reply arrives in callBack
	 * with id 0.
	 */
	private Runnable CourierOrders = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG,"getNextPage="+order_lv_list.getNextPage());
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("CourierId", getMyApplication().getUserId_2());
			par.put("Type", check_order);
			par.put("PageIndex", nextPage);
			getData.doPost(callBack, "http://app.courier-service.example/CommandHandler.ashx", par,
					"CourierOrders", 0);
		}
	};
	/**
	 * Confirms the order stored in OrderId for this courier; the reply has id 1 and reloads the
	 * list.
	 */
	private Runnable CourierConfirmOrder = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("CourierId", getMyApplication().getUserId_2());
			par.put("OrderId", OrderId);
			getData.doPost(callBack, "http://app.courier-service.example/CommandHandler.ashx", par,
					"CouriesConfirmOrder", 1);
		}
	};
	/**
	 * Marks the order in OrderId as delivered; the reply has id 2 and reloads the list.
	 */
	private Runnable CourierDelivery = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("OrderId", OrderId);
			getData.doPost(callBack, "http://app.courier-service.example/CommandHandler.ashx", par,
					"CourierDelivery", 2);
		}
	};
	/**
	 * Fetches the courier's score, rank and service count for the header; the reply has id 3.
	 */
	private Runnable GetCourierTotal = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("CourierId", getMyApplication().getUserId_2());
			getData.doPost(callBack, "http://app.courier-service.example/CommandHandler.ashx", par,
					"GetCourierTotal", 3);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 初始化view布局
		setContentView(R.layout.activity_myself);
		// 获取顶点运行队列工具类
		runMITUtil = RunMITUtil.init();
		// 获取快递员类型
		CourierType = getMyApplication().getCourierType();
		// 数据状态初始化
		lcsv_start.setStartNum(5);// 设置快递员评分
		// 最底部加载更多按钮自动更新
		order_lv_list.setAutoLoadMore(true);
		order_lv_list.openAutoCorrectCurrentPage(3);
		check = 1;
		check_order = "1";
		// Shared page size, also used by the scroll listener to detect the end of a full page.
		Confing.PageSize = 10;
		order_lv_list.setLoadMoreDataListener(loadMoreDataListener);
		// 设置全部订单
		order_tv_allcount.setText(String.format(getString(R.string.myself_order_number),
				"0"));
		// 设置排名文字为不可见
		tv_rank.setVisibility(View.GONE);
		// 设置订单导航栏显示
		tv_top_title.setText(getString(R.string.myself_tv_loading_1));
		dismissToast = 0;
		// 第一次加载订单界面时获取服务个数和等级
		if (-1 == getMyApplication().getServerCount()) {
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(GetCourierTotal);
		} else {
			if (!TextUtils.isEmpty(getMyApplication().getAvatar()))
				top_avata.setImgUrl(getMyApplication().getAvatar());
			tv_top_name.setText(getMyApplication().getUserName());
			lcsv_start.setStartNum(getMyApplication().getServerPoint());
			tv_top_logistics.setText(getMyApplication().getCompanyName());
			tv_rank.setText(String.format(
					getString(R.string.index_order_rank),
					getMyApplication().getRanking()));
		}
		
		nextPage = 1;
		//监听事件
		lv_order.setOnScrollListener(onScrollListener);
		//延时加载，1秒后执行获取信息
		RunMITStaticQueue queue = new RunMITStaticQueue();
		queue.setCls(Thread.class);
		queue.setMethodName("sleep");
		queue.setParms(new Object[]{1000});
		queue.setCallBack(new RunMITUtil.IRunMITCallBack() {
			@Override
			public void onRuned(RunMITQueue runMITQueue) {
				if (1 == CourierType
						|| 2 == CourierType) {
					loadingToast.show();// 显示加载框
					dismissToast = 0;
					handler.post(dismissLoding);
					ThreadPoolManager.getInstance().execute(CourierOrders);// 请求数据
				}
			}
		});
		runMITUtil.runQueue(queue);
		String.format(getString(R.string.text_loadingdata), "网络太不给力了");
	}

	
	/**
	 * 该方法主要是用来给订单加载适配器 第一次锁定有多少条订单数据 追加的时候，使用追加的方式来处理(adapter.notifyDataSetChanged())
	 * 
	 * @param data
	 */
	private void setAdapter(List<JsonMap<String, Object>> data) {
		Log.e(TAG,"getPageSize="+order_lv_list.getPageSize());
		// nextPage is raised before this call, so 2 means the first page just arrived: a new
		// adapter is built over it. Any later page is appended to the same list and the adapter is
		// notified.
		if (2==nextPage) {
			data_order=data;
			adapter = new MyOrderListAdapter(this, data_order,
					R.layout.item_myself_order_list, new String[] {
							"StrOrderStatus", "CustomerLoctionAddress",
							"ReceiveAddressDetail", "CourierGetTime",
							"ServiceTypeName" }, new int[] {
							R.id.item_my_order_orderstatus,
							R.id.item_order_tv_startpoint,
							R.id.item_order_tv_endpoint,
							R.id.item_order_tv_time,
							R.id.item_my_order_servicetype },0,choose);
			lv_order.setAdapter(adapter);
		}else{
			data_order.addAll(data);
			adapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * 返回按钮的点击事件
	 * 
	 * @param v
	 */
	public void top_iv_left(View v) {
		finish();
	}

	/*
	 * 
	 * 点击TOP顶上左边中间的订单显示界面，设置订单显示
	 * 
	 * @param v
	 */
	public void ll_top(View v) {
		// With check starting at 1, the first tap shows the filter and sets check to 2, and the
		// next tap hides it.
		if (check % 2 == 0) {
			ll_select.setVisibility(View.GONE);
		} else {
			ll_select.setVisibility(View.VISIBLE);
		}
		check++;
	}

	/**
	 * 选择未处理的订单
	 * 
	 * @param v
	 */
	public void tv_untreated(View v) {
		ll_select.setVisibility(View.GONE);
		check_order = "1";
		tv_top_title.setText(getString(R.string.myself_tv_loading_1));
		getOrder(true);
		// Choosing a filter hides the drop-down and raises check, so the parity stays in step and
		// the next top-bar tap shows it again.
		check++;
	}

	/**
	 * 选择24需菜的订单
	 * 
	 * @param v
	 */
	public void tv_day(View v) {
		ll_select.setVisibility(View.GONE);
		check_order = "2";
		tv_top_title.setText(getString(R.string.myself_tv_loading_2));
		//重新加载，数据初始化
		getOrder(true);
		check++;
	}

	/**
	 * 选择历史订单
	 * 
	 * @param v
	 */
	public void tv_history(View v) {
		ll_select.setVisibility(View.GONE);
		check_order = "3";
		tv_top_title.setText(getString(R.string.myself_tv_loading_3));
		//重新加载，数据初始化
		getOrder(true);
		check++;
	}

	/**
	 * 开始获取数据
	 * 
	 * @param isChange
	 *            :是否是刷新控件
	 */
	private void getOrder(boolean isChange) {
		// A refresh drops both adapters and the list and restarts at page 1, so setAdapter builds
		// a fresh adapter for the reply.
		if (isChange) {
			nextPage=1;
			order_lv_list.setAdapter(null);
			lv_order.setAdapter(null);
			data_order=null;
			adapter=null;
		}
		loadingToast.show();// 显示加载框
		dismissToast = 0;
		// Starts the timeout cycle of dismissLoding before the request goes to the thread pool.
		handler.post(dismissLoding);
		ThreadPoolManager.getInstance().execute(CourierOrders);// 请求数据
	}

	/**
	 * 用来接收修改状态时是否请求更新
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回结果
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the order detail screen opened by choose; a result of RESULT_OK
		// reloads the current filter from page 1.
		if (0 == requestCode
				&& resultCode == RESULT_OK){
			getOrder(true);
		}
	}

	AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when scrolling stops exactly at the end of the loaded rows.
			// With PageSize 10 and nextPage 2, that is when the last visible position count is 10.
			// If a page returned fewer rows than that, this never matches.
			if (scrollState == SCROLL_STATE_IDLE && lastItem == Confing.PageSize*(nextPage-1)) {
				loadingToast.show();// 显示加载框
				dismissToast = 0;
				handler.post(dismissLoding);
				ThreadPoolManager.getInstance().execute(CourierOrders);// 请求数据
			}			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Count of rows up to the last visible one, compared with the loaded total above.
			lastItem = firstVisibleItem + visibleItemCount;			
		}
	};
	
	private MyOrderListAdapter.ChooseItem choose=new MyOrderListAdapter.ChooseItem() {

		@Override
		public void chooseItem(int position, int chooseId) {
			// Both values are stored in fields because the confirm and delivery Runnables read
			// OrderId when they run later.
			CustomerCode = data_order.get(position).getStringNoNull("CustomerCode");
			OrderId = data_order.get(position).getStringNoNull("OrderId");
			// 1 dials the customer code, 2 and 3 ask before confirming or delivering, and 4 opens
			// the detail screen with the order as JSON.
			if (chooseId == 1) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ CustomerCode));
				startActivity(intent);
			} else if (chooseId == 2) {
				showDiaLog(getString(R.string.myself_dialog_delivery_order), CourierConfirmOrder);
			} else if (3==chooseId) {
				showDiaLog(getString(R.string.myself_dialog_delivery_order1), CourierDelivery);
			}else if (4==chooseId) {
				//跳转到界面显示
				Log.e(TAG, "data_order.get(position)："+data_order.get(position));
				Intent intent=new Intent(MyselfActivity.this,SingleActivity.class);
				JsonMapOrListJsonMap2JsonUtil<String, Object> until=new JsonMapOrListJsonMap2JsonUtil<String, Object>();
				intent.putExtra("msg1", until.map2Json(data_order.get(position)));
				startActivityForResult(intent, 0);
			}
		}
	};

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			Log.e(TAG, "chearAllData:" + chearAllData);
			// Only requests again when the last reply set the flag, avoiding duplicate requests
			// for the same page.
			if (chearAllData) {
				loadingToast.show();// 显示加载框
				dismissToast=0;
				handler.post(dismissLoding);
				ThreadPoolManager.getInstance().execute(CourierOrders);// 请求数据
				chearAllData = false;
			}
		}
	};

	Handler handler = new Handler();
	
	/**
	 * The first run only raises the count to 1 and reschedules itself 10 s later; the second run
	 * closes the indicator. A missing reply therefore hides it after about 10 s, unless callBack
	 * removes it first.
	 */
	private Runnable dismissLoding = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "开始10s结束");
			dismissToast++;
			if(2==dismissToast){
				loadingToast.dismiss();
				handler.removeCallbacks(dismissLoding);
				dismissToast=0;
			}else{
				handler.postDelayed(dismissLoding, 10000);
			}
		}
	};
	
	/**
	 * 用来在请求之后处理结果的对象
	 */
	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {
		@Override
		public void response(final String msg, int id, int isFail) {
			Log.e(TAG, "结束10s定时");
			loadingToast.dismiss();
			handler.removeCallbacks(dismissLoding);
			// Any value other than -1 is a failure index into error; the flag is set so load-more
			// can retry.
			if (-1 != isFail) {
				chearAllData = true;
				toast.showToast(error[isFail]);
			} else {
				JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msg);
				Log.d(TAG,
						String.format(getString(R.string.tojson), id)
								+ data);
				// ResultFlag "1" means the request was handled; otherwise the server's
				// ErrorMessage is shown and load-more stays enabled.
				if ("1".equals(data.getStringNoNull("ResultFlag"))) {
					JsonMap<String, Object> content = data
							.getJsonMap("MessageContent");
					if (getData.isOk(content)) {
						if (0 == id) {
							// An empty cLst leaves chearAllData unchanged, so load-more does not
							// ask again after the last page.
							if (content.getJsonMap("Result")
									.getList_JsonMap("cLst").size() > 0) {
								chearAllData = true;
							}
							// 获取到数据之后再主线程处理订单数据和用户数据
							nextPage++;
							setAdapter(content.getJsonMap("Result")
									.getList_JsonMap("cLst"));
							order_tv_allcount.setText(String.format(
									getString(R.string.myself_order_number),
									content.getJsonMap("Result")
											.getStringNoNull("CountNumber")));
							tv_order_num.setText(String.format(
									getString(R.string.user_order_datile_tv_num),
									content.getJsonMap("Result")
											.getStringNoNull("TotalCountNumber")));
						} else if (1 == id) {
							toast.showToast(content.getJsonMap("ResponseStatus").getStringNoNull("Message"));
							if(content.getList_JsonMap("Result").size()>0){
								chearAllData = true;
							}
							getOrder(true);
						} else if (2 == id) {
							if(content.getList_JsonMap("Result").size()>0){
								chearAllData = true;
							}
							getOrder(true);
						} else if (3 == id) {
							//获取快递员统计信息后更新顶部界面
							JsonMap<String, Object> data_result = content
									.getJsonMap("Result");
							if (!TextUtils.isEmpty(getMyApplication()
									.getAvatar()))
								top_avata.setImgUrl(getMyApplication()
										.getAvatar());
							tv_top_name.setText(getMyApplication()
									.getUserName());
							lcsv_start.setStartNum(data_result
									.getInt("ServerPoint"));
							tv_top_logistics.setText(getMyApplication()
									.getCompanyName());
							tv_rank.setText(String.format(
									getString(R.string.index_order_rank),
									data_result.getStringNoNull("Ranking")));
							// The header always shows the reply, but the totals are kept in the
							// application only when a courier name came back, so an empty reply
							// keeps the -1 that makes onCreate fetch again.
							if (!TextUtils.isEmpty(data_result.getStringNoNull(
									"CourierName"))) {
								getMyApplication().setServerCount(
										data_result.getInt("ServerCount"));
								getMyApplication().setServerPoint(
										data_result.getInt("ServerPoint"));
								getMyApplication().setRanking(
										data_result.getInt("Ranking"));
							}
						}
					}
				} else {
					chearAllData = true;
					toast.showToast(data.getStringNoNull("ErrorMessage"));
				}
			}
		}
	};

	private void showDiaLog(String mess, final Runnable runnable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.main_toast_tishi));
		builder.setMessage(mess);
		// The button labelled with the Cancel string only calls onResume; the one labelled Ensure
		// runs the given request.
		builder.setPositiveButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onResume();
					}
				});
		builder.setNegativeButton(getString(R.string.Ensure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The indicator is shown without the dismissLoding cycle; callBack closes
						// it when the reply arrives.
						loadingToast.show();
						ThreadPoolManager.getInstance().execute(runnable);
					}
				});
		builder.show();
	}
}

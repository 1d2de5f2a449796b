/*
 * Shows a paged list of notices fetched from the server and opens a detail screen when a row is
 * tapped. onCreate sends the first request on the shared thread pool, and callBack hands each
 * non-empty page to setAdapter. setAdapter builds the adapter for page 0 and appends every later
 * page to the same list. The chearAllData flag lets load-more start a request only after the
 * previous one returned rows. A tapped row is serialized to JSON and passed on as the "msg1"
 * extra.
 */
package com.telrivia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.view.listview.SimpleAsyImgAdapter;

import com.telrivia.AymActivity;
import com.telrivia.R;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;
import com.telrivia.view.MyLoadMoreListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @描述 通知列表
 */
public class NoticeListActivity extends AymActivity
{
	/**
	 * The itemClick name binds row taps to the mlv_list method at the end of the class.
	 */
	@ViewInject(id = R.id.notice_list_mlv_list, itemClick = "mlv_list")
	private MyLoadMoreListView mlv_list;

	private final String TAG = "NoticeListActivity";
	/**
	 * Set only when a non-empty page arrives and cleared as soon as the next request starts, so
	 * repeated load-more events cannot start overlapping requests and an empty page stops further
	 * loading.
	 */
	private boolean chearAllData;
	/**
	 * This is the same list object the adapter was built on, so appended pages show up after
	 * notifyDataSetChanged.
	 */
	private List<JsonMap<String, Object>> data_order;
	SimpleAsyImgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		initActivityTitle(getString(R.string.more_tv_4), true);
		mlv_list.setAutoLoadMore(true);
		mlv_list.openAutoCorrectCurrentPage(10);
		mlv_list.setLoadMoreDataListener(loadMoreDataListener);
		loadingToast.show();
		ThreadPoolManager.getInstance().execute(GetNoticeList);
		
	}

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener()
	{

		@Override
		public void loadMore()
		{
			if (chearAllData)
			{
				loadingToast.show();
				ThreadPoolManager.getInstance().execute(GetNoticeList);
				chearAllData = false;
			}
		}
	};

	private Runnable GetNoticeList = new Runnable()
	{

		@Override
		public void run()
		{
			HashMap<String, Object> par = new HashMap<>();
			par.put("UserId", getMyApplication().getUserId_2());
			// The page number is read from the list view, so this one runnable serves both the
			// first load and every later page.
			par.put("PageIndex", mlv_list.getNextPage());
			par.put("AppType", "3");
			// Request code 13 is the value callBack checks before it uses the result list.
			getData.doPost(callBack, "http://api.courier.example/CommandHandler.ashx", par, "Config", "GetNoticeList", 13);
		}
	};

	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack()
	{

		@Override
		public void response(String msage, int what, int index)
		{
			loadingToast.dismiss();
			// Any index other than -1 picks a message from the inherited error array, and the body
			// is not parsed.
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
					if (getData.isOk(data_))
					{
						if (13 == what)
						{
							if (data_.getList_JsonMap("Result").size() > 0)
							{
								chearAllData = true;
								setAdapter(data_.getList_JsonMap("Result"));
							}

						}
					}
				} else
				{
					toast.showToast(data.getStringNoNull("ErrorMessage"));
				}

			}
		}
	};

	private void setAdapter(List<JsonMap<String, Object>> data)
	{
		// Page 0 stores the data and creates a new adapter. Any other page is appended to
		// data_order, which the existing adapter already reads.
		if (mlv_list.getCurrentPage() == 0)
		{
			data_order = data;
			adapter = new SimpleAsyImgAdapter(this, data, R.layout.item_notice_list, new String[] { "NoticeContent" },
					new int[] { R.id.item_notice_list_tv_title }, 0);
			mlv_list.setAdapter(adapter);
		} else
		{
			data_order.addAll(data);
			adapter.notifyDataSetChanged();
		}

	}

	public void mlv_list(AdapterView<?> parent, View view, int position, long id)
	{
		JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<>();
		Intent intent = new Intent(this, NoticeDetaileActivity.class);
		intent.putExtra("msg1", util.map2Json(data_order.get(position)));
		startActivity(intent);
	}

}

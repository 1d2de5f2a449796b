/*
 * Shows the courier's rank in a padded TextView, first using the value MyApplication already
 * holds, then refreshed by a GetCourierTotal request. The request runs through ThreadPoolManager,
 * and its result comes back on the main thread through callBack. callBack either shows an error
 * toast or rewrites the text from Result.Ranking.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.telrivia.AymActivity;
import com.telrivia.R;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;

import java.util.HashMap;

/**
 * 排行榜：快递员的排名
 */
public class RanklistActivity extends AymActivity {
	private TextView rank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rank = new TextView(this);
		rank.setPadding(30, 30, 30, 30);
		rank.setText(String.format(getString(R.string.index_order_rank), getMyApplication().getRanking()));
		setContentView(rank);
		initActivityTitle(R.string.more_tv_1, true);
		// GetCourierTotal and callBack are field initialisers set during construction, so both
		// exist when this runs.
		ThreadPoolManager.getInstance().execute(GetCourierTotal);
	}

	private Runnable GetCourierTotal = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> par = new HashMap<String, Object>();
			par.put("CourierId", getMyApplication().getUserId_2());
			getData.doPost(callBack, "http://app.courier-service.example/CommandHandler.ashx", par,
					"GetCourierTotal", 0);
		}
	};

	GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {
		@Override
		public void response(String msage, int what, int index) {
			// An index other than -1 means the request failed, and it picks the matching text from
			// MyActivity.error.
			if (-1 != index) {
				toast.showToast(error[index]);
			} else {
				JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
				if ("1".equals(data.getStringNoNull("ResultFlag"))) {
					JsonMap<String, Object> content = data.getJsonMap("MessageContent");
					// isOk already shows the server's message when the code is not 1, so no else
					// branch is needed here.
					if (getData.isOk(content)) {
						rank.setText(String.format(getString(R.string.index_order_rank),
								content.getJsonMap("Result").getStringNoNull("Ranking")));
					}
				} else {
					toast.showToast(data.getStringNoNull("ErrorMessage"));
				}
			}
		}
	};
}

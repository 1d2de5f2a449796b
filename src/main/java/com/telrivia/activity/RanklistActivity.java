package com.telrivia.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.telrivia.AymActivity;
import com.telrivia.R;

/**
 * 排行榜：快递员的排名
 */
public class RanklistActivity extends AymActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView rank = new TextView(this);
		rank.setPadding(30, 30, 30, 30);
		rank.setText(String.format(getString(R.string.index_order_rank), getMyApplication().getRanking()));
		setContentView(rank);
		initActivityTitle(R.string.more_tv_1, true);
	}
}

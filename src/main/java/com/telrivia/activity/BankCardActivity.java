/*
 * Shows the static mycards image as the whole screen content, with no other logic.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.telrivia.MyActivity;
import com.telrivia.R;

/**
 * 银行卡
 */
public class BankCardActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView cards = new ImageView(this);
		cards.setImageResource(R.drawable.mycards);
		setContentView(cards);
	}
}

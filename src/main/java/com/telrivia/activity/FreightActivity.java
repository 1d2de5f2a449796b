/*
 * Shows the static mycharges image as the whole screen content, with no other logic.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.telrivia.MyActivity;
import com.telrivia.R;

/**
 * 运费标准
 */
public class FreightActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView charges = new ImageView(this);
		charges.setImageResource(R.drawable.mycharges);
		setContentView(charges);
	}
}

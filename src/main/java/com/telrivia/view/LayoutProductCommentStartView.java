/*
 * A row of five star images, inflated from a layout, that shows a rating by lighting the first
 * stars and dimming the rest.
 */
package com.telrivia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrivia.R;

/**
 * 五颗星的评分
 */
public class LayoutProductCommentStartView extends LinearLayout {
	private static final int[] STARS = { R.id.l_p_c_s_iv_1, R.id.l_p_c_s_iv_2, R.id.l_p_c_s_iv_3, R.id.l_p_c_s_iv_4,
			R.id.l_p_c_s_iv_5 };

	public LayoutProductCommentStartView(Context context) {
		this(context, null);
	}

	public LayoutProductCommentStartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing true attaches the inflated stars to this view, so findViewById in setStartNum
		// can find them.
		LayoutInflater.from(context).inflate(R.layout.layout_product_comment_start, this, true);
	}

	/** 前 num 颗星点亮 */
	public void setStartNum(int num) {
		// setStartNum(3) lights indexes 0 to 2 and dims 3 and 4; zero or less dims them all, five
		// or more lights them all.
		for (int i = 0; i < STARS.length; i++) {
			((ImageView) findViewById(STARS[i])).setImageResource(
					i < num ? R.drawable.user_order_datile_star : R.drawable.user_order_datile_no_star);
		}
	}
}

/*
 * Wraps a title-less Dialog that holds a spinning ProgressBar above a loading-data text. The
 * window background is transparent, so only the layout's own background shows. show and dismiss
 * check isShowing first, so repeated calls do nothing extra.
 */
package aym.view.toast;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import aym.util.R;

/**
 * 加载数据时显示的提示框：转动的进度与“正在加载数据”，show 与 dismiss 可重复调用
 */
public class LoadingToast {
	private final Dialog dialog;

	public LoadingToast(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Padding values are raw pixels, not dp.
		layout.setPadding(40, 30, 40, 30);
		layout.setBackgroundResource(R.drawable.adddata_toast_bg);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setTextColor(0xFFFFFFFF);
		text.setText(R.string.text_loadingdata);
		layout.addView(text);
		dialog.setContentView(layout);
		// Clears the default dialog window background; it must act on the same dialog after
		// setContentView.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

/*
 * Keeps one platform Toast per instance and cancels it before showing the next, so repeated calls
 * replace the text instead of queueing. The application context is used when available, so the
 * instance does not hold an Activity.
 */
package aym.view.toast;

import android.content.Context;

/**
 * 不会排队的 Toast：同一个对象连续显示时，新的文字替换正在显示的
 */
public class Toast {
	private final Context context;
	private android.widget.Toast toast;
	private CharSequence text;
	private int duration = android.widget.Toast.LENGTH_SHORT;

	public Toast(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		toast.text = text;
		toast.duration = duration;
		return toast;
	}

	public void show() {
		if (toast != null) {
			toast.cancel();
		}
		// A new platform Toast is built on each show, because the cancelled one is not reused.
		toast = android.widget.Toast.makeText(context, text, duration);
		toast.show();
	}

	public void showToast(CharSequence text) {
		this.text = text;
		show();
	}

	public void showToast(int resId) {
		showToast(context.getString(resId));
	}
}

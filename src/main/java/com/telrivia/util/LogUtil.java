package com.telrivia.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 
 * 日志打印
 * 
 * 
 */
public class LogUtil {

	// Debug 时需要打印日志，可全局控制
	public static boolean Debug = true;

	/**
	 * 
	 * 使用 debug 打印和 toast 显示
	 */
	public static void Log(Context context, String tag, String info) {
		// Turning Debug off silences both the log and the toast. showToast also checks Debug on
		// its own.
		if (Debug) {
			Log.d(tag, info);

			showToast(context, info);
		}
	}

	/**
	 * 
	 * 使用 debug 打印
	 */
	public static void Log(String tag, String info) {
		if (Debug) {
			Log.d(tag, info);
		}
	}

	/**
	 * 
	 * 显示 toast
	 */
	public static void showToast(Context context, String info) {
		if (Debug) {
			// Toast.makeText needs a thread with a Looper, normally the main thread.
			Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * 使用 error 打印
	 */
	public static void Log(String tag, String info, Exception e) {
		if (Debug) {
			Log.e(tag, info, e);
		}
	}

}

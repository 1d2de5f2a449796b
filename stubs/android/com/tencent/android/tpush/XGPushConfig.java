/*
 * Plain stand-in for the Tencent push (XG) SDK, which is not served: the device token that
 * XGPushManager.registerPush made and keeps in this stand-in's preferences.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
	static final String PREFS = "xg_push_standin";
	private static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}

	static void log(String msg) {
		if (debug) {
			Log.d("XGPush", msg);
		}
	}

	/** The token, or null before the first registration. */
	public static String getToken(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null);
	}
}

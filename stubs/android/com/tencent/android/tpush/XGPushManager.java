/*
 * Plain stand-in for the Tencent push (XG) SDK, which is not served. Registration gives a token
 * made once and kept in the stand-in's preferences; an account registration is kept beside it.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context, XGIOperateCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		XGPushConfig.log("registered, token " + token);
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	public static void registerPush(Context context, String account) {
		context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE).edit().putString("account", account).commit();
		registerPush(context, (XGIOperateCallback) null);
	}
}

/*
 * Writes one string into the sp_system_config preferences file; commit saves synchronously, and
 * its boolean result is ignored.
 */
package com.telrivia.util;

import android.content.Context;

/**
 * 推送下发的系统配置，MyApplication 监听此文件的变化并应用新值
 */
public class SharedPerferenceUtil {
	public static final String PREFERENCENAME = "sp_system_config";

	public static void setSystemConfig(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCENAME, Context.MODE_APPEND).edit().putString(key, value).commit();
	}
}

/*
 * Formats the current date as month, day and full weekday name in the Chinese locale.
 */
package com.telrivia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示
 */
public class DataUtil {

	/** 今天，如 12月16日 星期三 */
	public static String StringData() {
		return new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(new Date());
	}
}

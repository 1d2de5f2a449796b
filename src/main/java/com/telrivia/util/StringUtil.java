/*
 * Static helpers with no shared state: a check for the local database file, free storage,
 * great-circle distance, date formatting and day differences, phone and network queries, and input
 * checks by regular expression. The two TelephonyManager queries return an empty string instead of
 * throwing when permission is missing.
 */
package com.telrivia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串、日期、距离与手机信息的工具
 */
public class StringUtil {
	private static final double EARTH_RADIUS = 6378137.0;// 地球半径(米)
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z]{6,16}$");

	/**
	 * 本地数据库文件是否已在SD卡上
	 * @return 1 已存在，-1 不存在
	 */
	public static int judgeTelriviaDB() {
		return new File(Confing.dbPath).exists() ? 1 : -1;
	}

	/** SD卡可用空间(MB)，与 300 比较后决定能否建库 */
	public static long getCompareSize() {
		// Integer division floors to whole megabytes, so 1.5 GB free gives 1536.
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024 / 1024;
	}

	/** 两个经纬度之间的距离(米) */
	public static double GetDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula: two points one degree of latitude apart on the same meridian give s =
		// 0.017453 radians, about 111319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/** 今天，如 2026-12-16 */
	public static String getData_yyyy_MM_dd() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** date2 比 date1 晚的天数(yyyy-MM-dd)，无法解析时为 -1 */
	public static long compare_date(String date1, String date2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			long diff = format.parse(date2).getTime() - format.parse(date1).getTime();
			// Dividing by one day in milliseconds and rounding absorbs an hour gained or lost at a
			// daylight-saving change, so 23 hours becomes 1 day.
			return Math.round(diff / (24 * 60 * 60 * 1000.0));
		} catch (ParseException e) {
			return -1;
		}
	}

	/** 手机的用户识别码，读不到时为 "" */
	@SuppressWarnings("deprecation")
	public static String getSubscriberId(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			// A null from the platform becomes an empty string.
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 网络类型："1" 为 Wi-Fi，"2" 为移动网络，"0" 为无网络 */
	@SuppressWarnings("deprecation")
	public static String detectionMesh(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network and a network not yet connected both count as no network.
		if (info == null || !info.isConnected()) {
			return "0";
		}
		// Any connected type other than Wi-Fi returns "2".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
	}

	/** Wi-Fi 的 IP，如 192.168.1.5 */
	@SuppressWarnings("deprecation")
	public static String intToIp(Context context) {
		int ip = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
		// The int holds the address low byte first, so 0x04030201 gives 1.2.3.4.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/** 本机号码，读不到时为 "" */
	@SuppressWarnings("deprecation")
	public static String getPhoneNumber(Context context) {
		try {
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 11位手机号，1开头，第二位3到9 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/** 密码为6到16位字母或数字 */
	public static boolean isPassWord(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}

/*
 * Holds shared constants: SharedPreferences key names, the user-info preferences file name, and
 * file paths under external storage, fixed once at class load. The database and image cache live
 * inside the same Telrivia folder.
 */
package com.telrivia.util;

import android.os.Environment;

import java.io.File;

public class Confing {
	/**
	 * Key names for timing and order data kept in preferences.
	 */
	public static final String SP_SaveOnTime_orderNum = "orderNum";
	public static final String SP_SaveOnTime_minute = "minute";
	public static final String SP_SaveOnTime_hour = "hour";
	public static final String SP_SaveOnTime_data = "data";
	public static final String SP_SaveOnTime_timeId = "timeId";
	public static final String SP_SaveOnTime_dataList = "dataList";
	
	public static final String SP_SaveUserInfo_Name = "name";
	public static final String SP_SaveUserInfo_Id = "userid";
	/**
	 * Preferences file name, not a key; MessageReceiver opens it to keep its message counter.
	 */
	public static final String SP_SaveUserInfo = "sp_userinfo";
	public static final String SP_SaveUserInfo_Phone = "userPhone";
	public static final String SP_SaveUserInfo_Token = "userToken";
	/**
	 * Built once at class load from the external storage root. Ends with a separator, e.g.
	 * <root>/Telrivia/.
	 */
	public static final String productPath =  Environment.getExternalStorageDirectory().getPath() + File.separator
			+ "Telrivia"
			+ File.separator;
	
	/**
	 * Built the same way as productPath, so it points at Telrivia.db inside that folder.
	 */
	public static final String dbPath =  Environment.getExternalStorageDirectory().getPath() + File.separator
			+ "Telrivia"
			+ File.separator 
			+ "Telrivia.db";
	/**
	 * Ends with a separator, so file names can be appended directly.
	 */
	public static final String imgCache = productPath 
			+ "imgCache" + File.separator;
	/**
	 * Mutable and not final, so it is 0 until some code assigns it.
	 */
	public static int PageSize; // 每页显示数量
}

/*
 * Keeps the courier's last login in the UserLogin_column table through one singleton over a
 * DBHelper. insert_UserLogin wipes the table before adding, and get_UserLogin reads the newest row
 * back into a JsonMap under renamed keys. update_UserLogin and delete_UserLogin act on the row
 * whose CourierCode matches. The table must exist first; createUserLoginTable runs the SQL string
 * that the helper holds.
 */
package com.telromex.express.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import aym.util.json.JsonMap;

import com.telrivia.util.SubstituteEncrypt;

/**
 * 本地保存的登录信息(UserLogin_column 表)
 */
public class DBManager {
	private static DBManager manager;
	private final DBHelper helper;

	private DBManager(Context context) {
		// The application context is kept, so the singleton holds no activity.
		helper = new DBHelper(context.getApplicationContext());
	}

	public static synchronized DBManager getInstance(Context context) {
		if (manager == null) {
			manager = new DBManager(context);
		}
		return manager;
	}

	public void createUserLoginTable() {
		helper.getWritableDatabase().execSQL(helper.UserLogin_column);
	}

	/** 最近保存的登录：CourierCode、Password(加密的)、DataTime、latitude、longitude、locationAddr；没有时为 null */
	public JsonMap<String, Object> get_UserLogin() {
		// The column order here fixes the indexes below, and AddressY comes back as latitude and
		// AddressX as longitude.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT CourierCode, Password, DataTime, AddressY, AddressX, Address FROM UserLogin_column ORDER BY Id DESC LIMIT 1", null);
		try {
			if (!cursor.moveToFirst()) {
				// When nothing is saved the result is null, so callers must check it before
				// reading keys.
				return null;
			}
			JsonMap<String, Object> map = new JsonMap<String, Object>();
			map.put("CourierCode", cursor.getString(0));
			map.put("Password", cursor.getString(1));
			map.put("DataTime", cursor.getString(2));
			map.put("latitude", cursor.getString(3));
			map.put("longitude", cursor.getString(4));
			map.put("locationAddr", cursor.getString(5));
			return map;
		} finally {
			cursor.close();
		}
	}

	/** 保存登录时发送的信息：CourierCode、Password、Address、HistoryX、HistoryY 与 date，替换之前保存的登录 */
	public void insert_UserLogin(JsonMap<String, Object> param) {
		ContentValues values = new ContentValues();
		values.put("CourierCode", param.getStringNoNull("CourierCode"));
		// The password is stored as given, with no encryption here, and may be null; the other
		// fields become empty strings when missing.
		values.put("Password", param.getString("Password"));
		values.put("Address", param.getStringNoNull("Address"));
		// HistoryX goes to AddressX and HistoryY goes to AddressY, so a HistoryY of "22.5" is read
		// back later as latitude "22.5".
		values.put("AddressX", param.getStringNoNull("HistoryX"));
		values.put("AddressY", param.getStringNoNull("HistoryY"));
		values.put("DataTime", param.getStringNoNull("date"));
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting every row first leaves only this login in the table.
		db.delete("UserLogin_column", null, null);
		db.insert("UserLogin_column", null, values);
	}

	/** 修改该手机号保存的密码，password 为 null 时清除，下次不再自动登录 */
	public void update_UserLogin(String password, String phone) {
		ContentValues values = new ContentValues();
		values.put("Password", SubstituteEncrypt.getInstance().encrypt(password));
		// For a String argument, String.valueOf turns null into the text "null", and that text is
		// what gets compared.
		helper.getWritableDatabase().update("UserLogin_column", values, "CourierCode = ?", new String[] { String.valueOf(phone) });
	}

	public void delete_UserLogin(String courierCode) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("UserLogin_column", "CourierCode = ?", new String[] { String.valueOf(courierCode) });
	}
}

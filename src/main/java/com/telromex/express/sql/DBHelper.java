/*
 * Opens the SQLite database "Telrivia.db" at schema version 1 through SQLiteOpenHelper. When the
 * file is first created, onCreate runs the four CREATE TABLE IF NOT EXISTS strings held in
 * instance fields. The tables they create carry a "_column" suffix, such as UserLogin_column, not
 * the TABLE_ constant values. When VERSION rises above the stored version, onUpgrade drops those
 * four tables and rebuilds them, discarding their rows.
 */
package com.telromex.express.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import aym.util.log.Log;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper calls onUpgrade on an existing database only once this value is raised; at
	 * 1 only onCreate runs.
	 */
	public static final int VERSION = 1;
	public static final String DATABASE_NAME = "Telrivia.db";
	public static final String TABLE_NAME = "sample";
	public static final String TABLE_UserLogin = "UserLogin";
	public static final String TABLE_CommonlyUsedAddress = "CommonlyUsedAddress";
	public static final String TABLE_CMS = "CMS";
	public static final String TABLE_ServiceRegion = "ServiceRegion";
	
	// 字段不能用中文
	String UserLogin_column = "CREATE TABLE IF NOT EXISTS " + "UserLogin_column"
			+ "(" + "Id integer PRIMARY KEY autoincrement,"
			+ "CourierCode varchar(20)," + "Password varchar(20)," 
			+ "Province varchar(50)," + "City varchar(50)," + "Distrct varchar(50)"
			+ "," + "Address varchar(200)," + "AddressX varchar(20)"
			+ "," + "AddressY varchar(20)" + "," + "DataTime varchar(50)"
			+ ");";
	
	//字段不能用中文
		String CommonlyUsedAddress_column = "CREATE TABLE IF NOT EXISTS " + "CommonlyUsedAddress_column"
				+ "(" + "CommonlyAddressId integer PRIMARY KEY autoincrement,"
				+ "CustomerId varchar(10)," + "AddressId varchar(10)," 
				+ "Province varchar(50)," + "City varchar(50)," + "Distrct varchar(50)"
				+ "," + "Address varchar(200)," + "AddressX varchar(20)"
				+ "," + "AddressY varchar(20)" + "," + "AddressType varchar(20)" + "," + "AddressLabel varchar(20)"
				+ ");";
		
		//字段不能用中文
		String CMS_column = "CREATE TABLE IF NOT EXISTS " + "CMS_column"
				+ "(" + "CMSId integer PRIMARY KEY autoincrement,"
				+ "CMSCode varchar(20)," + "CMSContent varchar(20)" 
				+ ");";
		
		//字段不能用中文
		String ServiceRegion_column = "CREATE TABLE IF NOT EXISTS " + "ServiceRegion_column"
				+ "(" + "RegionId integer PRIMARY KEY autoincrement,"
				+ "Country varchar(50)," + "Province varchar(50)," 
				+ "City varchar(50)," + "District varchar(50)" + "," + "Town varchar(50)"
				+ "," + "ZipCode varchar(50)" + "," + "DisplayOrder int varchar(4)" + ","
				+ "IsOpen boolean varchar(4)" + "," + "Status boolean varchar(4)"
				+ ");";

	public DBHelper(Context context) {
		// Passing null selects the default cursor factory.
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("DBOpenHelper", "DBOpenHelperDBOpenHelperDBOpenHelperDBOpenHelper");
		// None of the four tables references another, so the order of these creates carries no
		// dependency.
		db.execSQL(UserLogin_column);
		db.execSQL(CommonlyUsedAddress_column);
		db.execSQL(CMS_column);
		db.execSQL(ServiceRegion_column);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.e("DBOpenHelper", "onUpgradeonUpgradeonUpgradeonUpgrade");
		// The drops name the same "_column" tables as onCreate, so the two lists must be changed
		// together.
		db.execSQL("DROP TABLE IF EXISTS " + "UserLogin_column");
		db.execSQL("DROP TABLE IF EXISTS " + "CommonlyUsedAddress_column");
		db.execSQL("DROP TABLE IF EXISTS " + "CMS_column");
		db.execSQL("DROP TABLE IF EXISTS " + "ServiceRegion_column");
		// Rebuilding reuses onCreate; a table missing from the drops above would be skipped by IF
		// NOT EXISTS and keep its old columns.
		onCreate(db);
		
	}
}

/*
 * Table and column name strings for a customer table.
 */
package com.telromex.express.sql;

public class SQLKeys {
	//表
	public static final String customer = "Customer";
	//字段
	public static final String customer_Code = "Code";
	public static final String customer_Mobile = "Mobile";
}

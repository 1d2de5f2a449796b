/*
 * Defines five string constants, msg1 to msg5, for use as extra data keys.
 */
package com.telrivia.util;

/**
 * 
 * 放置扩展数据的key
 * 
 * 
 */
public class ExtraKeys {

	public static final String Key_Msg1 = "msg1";
	public static final String Key_Msg2 = "msg2";
	public static final String Key_Msg3 = "msg3";
	public static final String Key_Msg4 = "msg4";
	public static final String Key_Msg5 = "msg5";

}

/*
 * String constants naming JSON keys such as "Code", "Msg", "Info" and "obj"; some pairs differ
 * only in letter case, as "Id" and "id".
 */
package com.telrivia.util.getdata;

public class JsonKeys {
	public static final String Key_ObjName = "Name";
	public static final String Key_ObjId = "Id";
	public static final String Key_Example = "Example";
	public static final String Key_obj = "obj";
	public static final String Key_Objname = "name";
	public static final String Key_Objid = "id";
	public static final String Key_Code = "Code";
	public static final String Key_Msg = "Msg";
	public static final String Key_Info = "Info";
}

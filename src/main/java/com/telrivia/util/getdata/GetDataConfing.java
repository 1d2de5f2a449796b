package com.telrivia.util.getdata;

public class GetDataConfing {
	public static final String ip1="http://app.courier.example";
	public static final String ip = "http://app.courier.example/CommandHandler.ashx";
	/**
	 * Action_Basic adds a slash to ip, so these Action_ paths are sub-paths of the handler, such as
	 * ip + "/GetAppVersion?". The web service sits under the host, ip1.
	 */
	public static final String Action_Basic=ip+"/";
	
	public static final String Function_CheckCourierLogin="CheckCourierLogin";
	public static final String Action_GetAppVersion=Action_Basic+"GetAppVersion?";
	public static final String Action_helloWorld=ip1+"/ProudctWebService.asmx/HelloWorld";
	
	public static final String GetTimeOrderFunction="GetTimeOrder";
	
	public static final String GetTimeOrderSimplifyFunction="GetTimeOrderSimplify";
	
	public static final int GetTimeOrderSimplifyMark2100=2100;
	public static final int GetTimeOrderMark2101=2101;
	/**
	 * The URL ends in "Mobile=", so the caller must append the mobile number directly.
	 */
	public static final String Action_CourierRegister = Action_Basic+"CourierRegister?Mobile=";
}

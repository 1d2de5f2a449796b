/*
 * Schedules, cancels and persists alarm clocks. addClock stores an AYMClock record through
 * SaveBeanBySPUtil and then registers the alarm with AlarmManager, while addClockNoSave only
 * registers it, so StartupReceiver can restore stored clocks. Each alarm is a broadcast
 * PendingIntent to AlarmReceiver whose request code is the clock id, so one id always refers to
 * one alarm slot. removeClock cancels that slot and deletes every stored record whose cid matches.
 */
package aym.util.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import aym.util.db.SaveBeanBySPUtil;
import aym.util.log.Log;

import java.util.Calendar;
import java.util.List;

/**
 * 闹钟工具类 注入getApplicationContext()
 */
public final class ClockHelper {
	private static final String TAG = "ClockHelper";

	/**
	 * 添加新闹钟并保存
	 * 
	 * @param year
	 *            闹钟的年
	 * @param month
	 *            闹钟的月
	 * @param dayOfMonth
	 *            闹钟的日
	 * @param hourOfDay
	 *            闹钟的时
	 * @param minute
	 *            闹钟的分
	 * @param id
	 *            闹钟的id，取消闹钟时用于指定闹钟
	 * @param isEveryDay
	 *            是否每天都启动此闹钟
	 * @param icon
	 *            闹钟的图标
	 * @param msg
	 *            闹钟内容
	 * @param title
	 *            闹钟标题
	 * @param cls
	 *            闹铃点击跳到的类 (注：Activity)
	 */
	public static void addClock(Context applicationContext, int year, int month, int dayOfMonth, int hourOfDay, int minute, int id, boolean isEveryDay, int icon, String msg, String title, Class<?> cls) {
		// A new store handle is built on each call, and all handles for AYMClock share one
		// SharedPreferences file.
		SaveBeanBySPUtil sp = SaveBeanBySPUtil.init(applicationContext, AYMClock.class);
		// The record is saved before scheduling, so a one-shot time already in the past is saved
		// and then deleted again inside AddClockReceiver. cls must not be null here, because its
		// name is read.
		sp.doSaveOrUpdate(new AYMClock(0, id ,year, month, dayOfMonth, hourOfDay, minute, isEveryDay, icon, msg, cls.getName(), title));

		AddClockReceiver(applicationContext, year, month, dayOfMonth, hourOfDay, minute, id, isEveryDay, icon, msg, title, cls);
	}

	/**
	 * 开机时使用的不保存数据的添加闹铃方法
	 */
	static void addClockNoSave(Context applicationContext, int year, int month, int dayOfMonth, int hourOfDay, int minute, int id, boolean isEveryDay, int icon, String msg, String title, Class<?> cls) {
		AddClockReceiver(applicationContext, year, month, dayOfMonth, hourOfDay, minute, id, isEveryDay, icon, msg, title, cls);
	}

	/**
	 * 是否有这个闹铃
	 * @param id 判断的闹铃id
	 */
	public static boolean checkClockIsHave(Context applicationContext, int id) {
		SaveBeanBySPUtil sp = SaveBeanBySPUtil.init(applicationContext, AYMClock.class);
		// Matches on the stored cid field. An empty store yields null and a failing getter yields
		// an empty list, and both are reported as false.
		List<AYMClock> list = (List<AYMClock>) sp.findByAttribute("cid", id);
		return list != null && list.size() != 0;
	}

	/**
	 * 删除某个闹钟
	 */
	public static void removeClock(Context applicationContext, int id) {
		// Cancelling works even if no record exists, because the PendingIntent is matched by
		// component and request code, not by extras.
		removeClockReceiver(applicationContext, id);
		
		SaveBeanBySPUtil sp = SaveBeanBySPUtil.init(applicationContext, AYMClock.class);
		// Every record with this cid is deleted, so duplicates saved under one id are removed
		// together.
		List<AYMClock> list = (List<AYMClock>) sp.findByAttribute("cid", id);
		if (list != null && list.size() > 0) {
			for (AYMClock aymClock : list) {
				sp.doDelByDbTableId(aymClock);
			}
		}
	}

	/**
	 * 向系统服务请求一个新闹铃
	 * 
	 * @param year
	 *            闹钟的年
	 * @param month
	 *            闹钟的月
	 * @param dayOfMonth
	 *            闹钟的日
	 * @param hourOfDay
	 *            闹钟的时
	 * @param minute
	 *            闹钟的分
	 * @param id
	 *            闹钟的id，取消闹钟时用于指定闹钟
	 * @param isEveryDay
	 *            是否每天都启动此闹钟
	 * @param icon
	 *            闹钟的图标
	 * @param msg
	 *            闹钟内容
	 * @param title
	 *            闹钟标题
	 * @param cls
	 *            闹铃点击跳到的类 (注：Activity)
	 */
	private static void AddClockReceiver(Context applicationContext, int year, int month, int dayOfMonth, int hourOfDay, int minute, int id, boolean isEveryDay, int icon, String msg, String title, Class<?> cls) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		// month goes straight into Calendar.MONTH, so it is zero-based: 0 is January and 11 is
		// December.
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		// Seconds are zeroed, but milliseconds keep the value of the current instant taken by
		// getInstance.
		c.set(Calendar.SECOND, 0);
		Intent intent = new Intent(applicationContext, AlarmReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("icon", icon);
		intent.putExtra("msg", msg);
		intent.putExtra("class", cls);
		intent.putExtra("title", title);
		intent.putExtra("isEveryDay", isEveryDay);
		// Request code id plus FLAG_UPDATE_CURRENT means a second clock with the same id replaces
		// the earlier alarm's extras and, through set, its time.
		PendingIntent sender = PendingIntent.getBroadcast(applicationContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
		if (isEveryDay) {
			// One day in milliseconds: 1 × 24 × 60 × 60 × 1000 = 86,400,000.
			int space = 1 * 24 * 60 * 60 * 1000;
			// Daily clocks are not checked against the current time; the start time is passed on
			// as given.
			am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), space, sender);
		} else {
			Log.e(TAG, "c.getTimeInMillis():" + c.getTimeInMillis() + "   Calendar.getInstance().getTimeInMillis()" + Calendar.getInstance().getTimeInMillis());
			// A one-shot time that has already passed is not scheduled: its stored record is
			// removed and the method returns before the success log. Example: a call at 10:05 for
			// 10:00 the same day takes this path.
			if (c.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
				removeClock(applicationContext, id);
				Log.d(TAG, "添加新闹钟失败" + "\n" + "id:" + id + " time:" + year + "-" + month + "-" + dayOfMonth + " " + hourOfDay + ":" + minute + " isEveryDay:" + isEveryDay + " title:" + title + " msg:" + msg + " cls:" + cls + "   " + "小于当前时间并且是当天执行");
				return;
			}
			am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
		}
		Log.d(TAG, "已添加新闹钟信息" + "\n" + "id:" + id + " time:" + year + "-" + month + "-" + dayOfMonth + " " + hourOfDay + ":" + minute + " isEveryDay:" + isEveryDay + " title:" + title + " msg:" + msg + " cls:" + cls);
	}

	/**
	 * 向系统服务请求删除一个闹铃
	 * 
	 * @param id
	 *            需要删除闹铃的id
	 */
	private static void removeClockReceiver(Context applicationContext, int id) {
		Intent intent = new Intent(applicationContext, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(applicationContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		Log.d(TAG, "删除闹钟信息" + "\tid:"+id);
	}
}

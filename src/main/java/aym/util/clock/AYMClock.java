/*
 * Serializable data bean for one saved alarm: a calendar date, an hour and minute, a repeat-daily
 * flag, and the icon, message, class name and title that go with it. The full constructor passes
 * dbTableId to SaveBean and stores every other argument unchanged. The no-argument constructor
 * leaves numbers at 0, the flag false and strings null, for code that fills the bean through its
 * setters.
 */
package aym.util.clock;

import aym.util.db.SaveBean;

/**
 * ClockHelper 保存的闹钟，cid 为闹钟的id
 */
public class AYMClock extends SaveBean {

	/**
	 * Kept fixed so that serialized copies still load after compatible field changes; changing it
	 * makes older copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int cid;
	private int year;
	private int month;
	private int dayOfMonth;
	private int hourOfDay;
	private int minute;
	private boolean everyDay;
	private int icon;
	private String msg;
	private String clsName;
	private String title;

	public AYMClock() {
		super();
	}

	/**
	 * No range checks are made, so month, day, hour and minute are stored exactly as the caller
	 * passes them.
	 */
	public AYMClock(int dbTableId, int cid, int year, int month, int dayOfMonth, int hourOfDay, int minute,
			boolean everyDay, int icon, String msg, String clsName, String title) {
		super(dbTableId);
		this.cid = cid;
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.everyDay = everyDay;
		this.icon = icon;
		this.msg = msg;
		this.clsName = clsName;
		this.title = title;
	}

	public int getCid() { return cid; }
	public void setCid(int cid) { this.cid = cid; }
	public int getYear() { return year; }
	public void setYear(int year) { this.year = year; }
	public int getMonth() { return month; }
	public void setMonth(int month) { this.month = month; }
	public int getDayOfMonth() { return dayOfMonth; }
	public void setDayOfMonth(int dayOfMonth) { this.dayOfMonth = dayOfMonth; }
	public int getHourOfDay() { return hourOfDay; }
	public void setHourOfDay(int hourOfDay) { this.hourOfDay = hourOfDay; }
	public int getMinute() { return minute; }
	public void setMinute(int minute) { this.minute = minute; }
	public boolean isEveryDay() { return everyDay; }
	public void setEveryDay(boolean everyDay) { this.everyDay = everyDay; }
	public int getIcon() { return icon; }
	public void setIcon(int icon) { this.icon = icon; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public String getClsName() { return clsName; }
	public void setClsName(String clsName) { this.clsName = clsName; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}

/*
 * Checks two helpers under Robolectric. The first test covers the bean store, which gives out
 * increasing ids and supports reading, finding by attributes, updating and deleting. The second
 * covers the alarm clock helper, whose clocks are scheduled with AlarmManager, fire as
 * notifications and are set again after a boot from the stored copies. It runs as one timeline:
 * add, replace, fire, simulated reboot, remove.
 */
package aym;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import aym.util.clock.AYMClock;
import aym.util.clock.AlarmReceiver;
import aym.util.clock.ClockHelper;
import aym.util.clock.StartupReceiver;
import aym.util.db.SaveBeanBySPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClockAndStoreTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	@SuppressWarnings("unchecked")
	public void beanStoreSavesFindsUpdatesAndDeletes() {
		SaveBeanBySPUtil sp = SaveBeanBySPUtil.init(app, AYMClock.class);
		// The first argument is the store id, where 0 asks for a new one, and the second is the
		// cid that is searched for below.
		AYMClock first = new AYMClock(0, 7, 2030, 1, 2, 3, 4, true, 5, "msg", "a.B", "title");
		assertTrue(sp.doSaveOrUpdate(first));
		assertTrue(sp.doSaveOrUpdate(new AYMClock(0, 8, 2030, 1, 2, 3, 4, false, 5, "m2", "a.B", "t2")));
		// Ids are given out from 1 in save order, so the first clock gets 1 and the second gets 2.
		assertEquals(1, first.getDbTableId());

		// Only this probe's id of 1 matters; every other field of the result comes from the stored
		// entry.
		AYMClock read = (AYMClock) sp.doReadByDbTableId(new AYMClock(1, 0, 0, 0, 0, 0, 0, false, 0, null, null, null));
		assertEquals(7, read.getCid());
		assertTrue(read.isEveryDay());
		assertEquals("title", read.getTitle());

		first.setMsg("changed");
		// Saving an object that already has an id overwrites its entry, so cid 7 is found once,
		// with the new message.
		assertTrue(sp.doSaveOrUpdate(first));
		List<AYMClock> found = (List<AYMClock>) sp.findByAttribute("cid", 7);
		assertEquals(1, found.size());
		assertEquals("changed", found.get(0).getMsg());
		// With several attributes every one must match: cid 8 with everyDay false matches, but cid
		// 8 with true does not.
		assertEquals(1, sp.findByAttribute(new String[] { "cid", "everyDay" }, new Object[] { 8, false }).size());
		assertEquals(0, sp.findByAttribute(new String[] { "cid", "everyDay" }, new Object[] { 8, true }).size());

		assertTrue(sp.doDelByDbTableId(first));
		// Deleting id 1 leaves only the entry with id 2.
		assertEquals(1, sp.getAll().size());
		// ids are not reused after a delete
		AYMClock third = new AYMClock(0, 9, 2030, 1, 2, 3, 4, false, 5, "m3", "a.B", "t3");
		sp.doSaveOrUpdate(third);
		// With one entry left the next id is 3, not 2, so the counter does not come from the
		// number of entries.
		assertEquals(3, third.getDbTableId());
	}

	@Test
	public void alarmIsAddedFiredRemovedAndRestoredAtBoot() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar months are zero-based and are passed to addClock unchanged; using tomorrow
		// keeps both clock times in the future.
		int y = later.get(Calendar.YEAR), m = later.get(Calendar.MONTH), d = later.get(Calendar.DAY_OF_MONTH);
		// This clock has id 11 and the flag false, making it one-shot; the clock with id 12 below
		// repeats daily.
		ClockHelper.addClock(app, y, m, d, 7, 30, 11, false, android.R.drawable.ic_dialog_info, "pick", "once", Object.class);
		ClockHelper.addClock(app, y, m, d, 8, 0, 12, true, android.R.drawable.ic_dialog_info, "go on duty", "daily", Object.class);
		assertTrue(ClockHelper.checkClockIsHave(app, 11));
		assertEquals(2, alarms.getScheduledAlarms().size());

		// a one-shot time already past is not kept
		ClockHelper.addClock(app, 2001, 0, 1, 0, 0, 13, false, 0, "old", "old", Object.class);
		// No alarm is kept for it either, because the count below stays at two.
		assertFalse(ClockHelper.checkClockIsHave(app, 13));

		// set again under its id with a new message, the alarm carries the new one
		ClockHelper.addClock(app, y, m, d, 7, 30, 11, false, android.R.drawable.ic_dialog_info, "pick up", "once", Object.class);
		// Still two: adding a clock under an id that already exists replaces its alarm.
		assertEquals(2, alarms.getScheduledAlarms().size());

		// the one-shot alarm fires: a notification, and the clock is gone
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		// The 7:30 one-shot comes before the 8:00 daily clock, so it is the next alarm, and its
		// saved intent is handed to the receiver as the system would hand it.
		new AlarmReceiver().onReceive(app, fired);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver's notification is looked up under id 0.
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals("pick up", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("once", shown.extras.getString(Notification.EXTRA_TITLE));
		assertFalse(ClockHelper.checkClockIsHave(app, 11));
		assertTrue(ClockHelper.checkClockIsHave(app, 12));

		// a reboot clears the alarms; the stored daily clock is set again under its own id
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Cancelling each pending alarm mimics a reboot wiping them.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			am.cancel(alarm.operation);
		}
		// a stored clock whose class no longer loads is set again too, and still notifies
		SaveBeanBySPUtil.init(app, AYMClock.class).doSaveOrUpdate(new AYMClock(0, 14, y, m, d, 9, 0, false,
				android.R.drawable.ic_dialog_info, "gone", "a.Gone", "gone"));
		// The clock with id 14, at 9:00, was written straight into the store and names a class
		// that does not load; the boot receiver still schedules it.
		new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Two alarms, for ids 12 and 14, because 11 was dropped when it fired.
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Only id 14 is fired here, to show that its notification still appears.
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0) == 14) {
				new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
			}
		}
		assertEquals("gone", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
		ShadowAlarmManager.ScheduledAlarm restored = alarms.getNextScheduledAlarm();
		// The restored 8:00 clock comes first and keeps its repeat of one day.
		assertEquals(AlarmManager.INTERVAL_DAY, restored.interval);
		assertEquals(12, shadowOf(restored.operation).getSavedIntent().getIntExtra("id", 0));
		// removeClock cancels the alarm as well as dropping the stored clock.
		ClockHelper.removeClock(app, 12);
		assertNull(alarms.getNextScheduledAlarm());
		assertFalse(ClockHelper.checkClockIsHave(app, 12));
	}
}

/*
 * Restores the alarms for every stored AYMClock each time a broadcast arrives. It reschedules them
 * through ClockHelper.addClockNoSave, so the records are not written a second time.
 */
package aym.util.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import aym.util.db.SaveBeanBySPUtil;

import java.util.List;

/**
 * 开机时重设闹铃
 */
public class StartupReceiver extends BroadcastReceiver {
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		SaveBeanBySPUtil sp = SaveBeanBySPUtil.init(context, AYMClock.class);
		List<AYMClock> list = (List<AYMClock>) sp.getAll();
		// An empty store returns null rather than an empty list.
		if (list == null) {
			return;
		}
		for (AYMClock aymClock : list) {
			Class<?> cls = null;
			try {
				// A stored class name that no longer loads leaves cls null; the clock is still set.
				cls = context.getApplicationContext().getClassLoader().loadClass(aymClock.getClsName());
			} catch (ClassNotFoundException e) {
			}
			// At this point ClockHelper drops one-shot clocks whose time has passed from the store
			// instead of rescheduling them.
			ClockHelper.addClockNoSave(context, aymClock.getYear(), aymClock.getMonth(), aymClock.getDayOfMonth(), aymClock.getHourOfDay(), aymClock.getMinute(), aymClock.getCid(), aymClock.isEveryDay(), aymClock.getIcon(), aymClock.getMsg(), aymClock.getTitle(), cls);
		}
	}
}

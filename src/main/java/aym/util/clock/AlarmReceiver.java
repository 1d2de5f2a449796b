/*
 * Handles the alarm broadcasts that ClockHelper schedules. It reads the clock's id, icon, title,
 * message, target Activity class and repeat flag from the intent extras, then posts a
 * high-importance notification on the "aym_clock" channel. For a one-shot clock it then removes
 * both the alarm and the stored record through ClockHelper.removeClock.
 */
package aym.util.clock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver { 
	@Override
	public void onReceive(Context context, Intent intent) { 
		int id = intent.getIntExtra("id", 0);
		// An id of 0 is the default when the extra is absent, so such broadcasts are ignored.
		if (id != 0) {
			int icon = intent.getIntExtra("icon", 0);
			String msg = intent.getStringExtra("msg");
			String title = intent.getStringExtra("title");
			Class<?> cls = null;
			try {
				// A missing "class" extra or one of another type leaves cls null. The exception is
				// swallowed, and with no class the notification opens nothing but is still posted.
				cls = (Class<?>) intent.getExtras().get("class");
			} catch (Exception e) {
			}
			boolean isEveryDay = intent.getBooleanExtra("isEveryDay", false);
			NotificationManager mNotificationManager =  (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent();
			if (cls != null)
				notificationIntent.setClass(context, cls);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
			// The channel is registered again on every alarm, with the clock's title as its
			// visible name.
			mNotificationManager.createNotificationChannel(new NotificationChannel("aym_clock", title, NotificationManager.IMPORTANCE_HIGH));
			Notification notification = new Notification.Builder(context, "aym_clock").setSmallIcon(icon).setTicker(msg)
					.setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(msg)
					.setContentIntent(contentIntent).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).build();
			// Every alarm posts under notification id 0, so a newer alarm's notification replaces
			// one still showing.
			mNotificationManager.notify(0, notification);
			// Daily clocks keep their repeating alarm and stored record. One-shot clocks are
			// cleared after firing, so StartupReceiver will not schedule them again.
			if (!isEveryDay) {
				ClockHelper.removeClock(context, id);
			}
		}
	}
}

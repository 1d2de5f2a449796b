/*
 * Plain stand-in for the Tencent statistics (MTA) SDK, which is not served: events are logged only.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class StatService {
	public static void trackCustomEvent(Context context, String event, String... args) {
		Log.i("StatService", "event " + event + " " + Arrays.toString(args));
	}
}

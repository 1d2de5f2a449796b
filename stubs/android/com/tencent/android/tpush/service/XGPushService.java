/*
 * Plain stand-in for the Tencent push (XG) SDK's service, which is not served. The push server
 * that would reach it is not here: a test or run sends XGPushBaseReceiver's broadcast instead.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

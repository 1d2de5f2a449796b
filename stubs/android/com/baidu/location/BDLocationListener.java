/*
 * Plain stand-in for the Baidu location SDK (a device service and a server, not served here):
 * the listener that LocationClient reports a fix to.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

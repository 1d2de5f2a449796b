/*
 * Plain stand-in for the Baidu location SDK (a device service and a server, not served here).
 * start() reports the device's last known fix from android.location.LocationManager, with the
 * address parts from android.location.Geocoder, to the registered listeners on the main thread,
 * then each new fix that the device gives until stop(). With no fix it reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			if (started) {
				report(locate(fix));
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// no updates without the permission: the last known fix is still looked for
		}
		final BDLocation location = lastKnown(manager);
		if (location == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					report(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
	}

	private void report(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation lastKnown(LocationManager manager) {
		Location best = null;
		try {
			for (String provider : manager.getProviders(false)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best == null ? null : locate(best);
	}

	private BDLocation locate(Location best) {
		String addr = null, province = null, city = null, district = null;
		try {
			@SuppressWarnings("deprecation")
			List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address address = found.get(0);
				addr = address.getAddressLine(0);
				province = address.getAdminArea();
				city = address.getLocality();
				district = address.getSubLocality();
			}
		} catch (Exception e) {
			// no address for this fix: the coordinates are still reported
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), addr, province, city, district);
	}
}

/*
 * Puts the Robolectric device into the state the app expects before each test: external storage
 * mounted with its directory present, a media duration for every player source, an enabled GPS
 * provider whose last known fix is at LATITUDE and LONGITUDE, and one address at that point.
 * DeviceGeocoder returns that address for any lookup, so the location fix and the geocoded address
 * agree.
 */
package com.telrivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.Locale;

/** What a device gives the app under Robolectric: storage, a location fix with its address, and media. */
public final class Device {
	/**
	 * DutyTest.move shifts the reported fix north of LATITUDE, and its tracking assertion compares
	 * against these values.
	 */
	public static final double LATITUDE = 23.125, LONGITUDE = 113.305;

	public static void prepare(Application app) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		// Robolectric MediaInfo takes a duration and a preparation delay: every data source lasts
		// 400 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LATITUDE);
		fix.setLongitude(LONGITUDE);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "广东省广州市越秀区人民路1号");
		address.setAdminArea("广东省");
		address.setLocality("广州市");
		address.setSubLocality("越秀区");
		address.setLatitude(LATITUDE);
		address.setLongitude(LONGITUDE);
		// Replaces the list the shadow geocoder answers with, so any earlier test's address is
		// dropped.
		DeviceGeocoder.addresses = Collections.singletonList(address);
	}
}

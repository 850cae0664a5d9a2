/*
 * Stand-in for the Baidu location SDK's LocationClient: the device's location service is not rebuilt.
 * start() hands on the position that Android's LocationManager last knew to the registered listeners.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Calls the listeners at once, on the caller's thread, with the newest last known fix, or
	 * never calls them; Baidu's client locates asynchronously.
	 */
	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
		} catch (SecurityException e) {
			return;
		}
		if (last != null) {
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(new BDLocation(last.getLatitude(), last.getLongitude()));
			}
		}
	}

	public void stop() {
	}
}

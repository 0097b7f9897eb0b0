// Stand-in for the location service's client library (a device service that can't be had here).
// It reports the device's own position from Android's LocationManager (the last fix, then each
// update) with the address that the device's Geocoder (getGeocoder) gives for it, on a worker
// thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private boolean started;
	private static Geocoder geocoder;

	private final LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device's geocoder that names the place of each fix. */
	public static synchronized Geocoder getGeocoder(Context context) {
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext());
		}
		return geocoder;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		for (String provider : manager.getProviders(true)) {
			manager.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
		}
		requestLocation();
	}

	/**
	 * Reports the newest known fix again.
	 */
	public void requestLocation() {
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		if (last != null) {
			deliver(last);
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(updates);
	}

	private void deliver(final Location location) {
		new Thread() {
			@Override
			public void run() {
				Address a = null;
				try {
					List<Address> found = getGeocoder(context).getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					if (found != null && !found.isEmpty()) {
						a = found.get(0);
					}
				} catch (Exception e) {
					// no address for this fix
				}
				BDLocation fix = a == null
						? new BDLocation(location.getLatitude(), location.getLongitude(),
								null, null, null, null, null, null)
						: new BDLocation(location.getLatitude(), location.getLongitude(),
								a.getAdminArea(), a.getLocality(),
								a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare(),
								a.getAddressLine(0));
				if (started) {
					for (BDLocationListener l : listeners) {
						l.onReceiveLocation(fix);
					}
				}
			}
		}.start();
	}
}

package com.midatix.dooreme;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.midatix.dooreme.models.Location;
import com.midatix.dooreme.models.Weather;
import com.midatix.dooreme.net.DooreMeApi;

/**
 * Takes each location fix into AppData (the fix, its place and city), then fetches the city's
 * weather on a worker thread and hands it to onProcessLocation there.
 */
public abstract class MyLocationListenerAbstractImpl implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		if (bdLocation == null) {
			return;
		}
		Location location = new Location();
		location.province = bdLocation.getProvince();
		location.city = bdLocation.getCity();
		location.district = bdLocation.getDistrict();
		location.street = bdLocation.getStreet();
		location.streetno = bdLocation.getStreetNumber();
		location.longitude = String.valueOf(bdLocation.getLongitude());
		location.latitude = String.valueOf(bdLocation.getLatitude());
		AppData.bdLocation = bdLocation;
		AppData.location = location;
		AppData.cityName = bdLocation.getCity();
		AppData.locationStr = bdLocation.getAddrStr();
		new Thread() {
			@Override
			public void run() {
				AppData.weather = DooreMeApi.getWeather(AppData.cityName, AppApplication.Instance());
				onProcessLocation(AppData.weather);
			}
		}.start();
	}

	abstract void onProcessLocation(Weather weather);
}

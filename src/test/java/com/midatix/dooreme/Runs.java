package com.midatix.dooreme;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.location.LocationClient;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What every run sets up, as the device and the network would: the stub server as the app's
 * hosts and weather service, and the device's position with its address.
 */
public final class Runs {
	public static final StubServer SERVER = StubServer.shared();

	static {
		System.setProperty("dooreme.host", SERVER.url());
		System.setProperty("dooreme.imghost", SERVER.url());
	}

	private Runs() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The weather service is reached by the IP preference the app falls back to. */
	public static void weatherAtStub() {
		AppApplication.Instance().prefs.edit()
				.putString(AppController.PREFS_WEATHER_SERVICE_IP, "127.0.0.1:" + SERVER.port())
				.commit();
	}

	/** Sets aside the content update that the app's start asks for, so a test sees only what it starts. */
	public static void clearStartedServices() {
		shadowOf(AppApplication.Instance()).clearStartedServices();
	}

	/**
	 * Screens that earlier tests left open hear no more events: the test starts on its own event
	 * bus, as a new process would.
	 */
	public static void newEventBus() {
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}

	/** The device is on Wi-Fi. */
	public static void onWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Gives the device a GPS fix at the place, and the geocoder its address. */
	public static void placeDevice(double lat, double lng, String province, String city,
			String district, String street, String number) {
		onWifi();
		weatherAtStub();
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setThoroughfare(street);
		address.setSubThoroughfare(number);
		address.setAddressLine(0, province + city + district + street + number);
		shadowOf(LocationClient.getGeocoder(app())).setFromLocation(Collections.singletonList(address));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	public static void placeDeviceInHangzhou() {
		placeDevice(30.2741, 120.1551, "浙江省", "杭州市", "西湖区", "文三路", "1号");
	}

	/** Runs the main thread's queue until the condition holds (background work goes on). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next Activity that the app starts, and returns its intent. */
	public static Intent nextStartedActivity() {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(AppApplication.Instance()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** An app on the device under its label, with a launcher activity. */
	public static void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		PackageManager pm = Runs.app().getPackageManager();
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}
}

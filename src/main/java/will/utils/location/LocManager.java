/*
 * Keeps one lazily created location client for the whole process. startLocating creates the client
 * and registers the listener on the first call, then either asks a running client for a new fix or
 * starts it. stopLocating stops the client but keeps it, so a later start reuses the same client
 * and listener.
 */
package will.utils.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.models.MyLocation;

import de.greenrobot.event.EventBus;

/**
 * Location updates for the tab pages and the widget activity: from startLocating until stopLocating, each fix
 * becomes AppData.getLocation() and is posted as a MyLocation on the EventBus, on the main
 * thread.
 */
public class LocManager {
	private static LocationClient client;
	private static final Handler main = new Handler(Looper.getMainLooper());

	private static final BDLocationListener listener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation fix) {
			final MyLocation location = new MyLocation();
			location.province = fix.getProvince();
			location.city = fix.getCity();
			location.district = fix.getDistrict();
			location.street = fix.getStreet();
			location.latitude = fix.getLatitude();
			location.longitude = fix.getLongitude();
			// The time stamped here is when the fix is received, not a time read from the fix.
			location.time = System.currentTimeMillis();
			// Posting through the main-looper Handler puts the AppData write and the EventBus post
			// on the main thread, whichever thread delivered the fix.
			main.post(new Runnable() {
				@Override
				public void run() {
					AppData.setLocation(location);
					EventBus.getDefault().post(location);
				}
			});
		}
	};

	/**
	 * Synchronized with stopLocating so that two callers cannot create two clients; the client
	 * keeps the context from the first call only.
	 */
	public static synchronized void startLocating(Context context) {
		if (client == null) {
			client = new LocationClient(context);
			client.registerLocationListener(listener);
		}
		if (client.isStarted()) {
			client.requestLocation();
		} else {
			client.start();
		}
	}

	public static synchronized void stopLocating() {
		if (client != null) {
			client.stop();
		}
	}

	public static void start(Context context) {
		startLocating(context);
	}

	public static void stop() {
		stopLocating();
	}
}

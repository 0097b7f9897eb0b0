/*
 * Robolectric tests of the floating window. deliverStartedService passes each service intent the
 * home screen sent to one FloatWindowService controller, creating the service on first use, and
 * windows counts the views that service added to the window manager as system-alert windows. The
 * first test turns the window off and on from menu item 2 and checks that the choice carries into
 * a new home screen. The second taps and drags the window and follows the tap to the place screen.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.midatix.dooreme.floatwin.FloatWindowService;
import com.midatix.dooreme.floatwin.TableShowView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
	/**
	 * Shared across deliverStartedService calls within one test, so later intents reach the
	 * service already created; JUnit makes a new instance for each test, so each test starts with
	 * null.
	 */
	private ServiceController<FloatWindowService> service;

	@Before
	public void started() {
		Runs.newEventBus();
		Runs.clearStartedServices();
	}

	/** Hands the intent the app sent to the window's service, as the system would. */
	private void deliverStartedService(HomeActivity home) {
		Intent sent = shadowOf(home).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), sent.getComponent().getClassName());
		// create runs only once per test; every later intent goes through startCommand on the same
		// service, as repeated starts of a running service would.
		if (service == null) {
			service = Robolectric.buildService(FloatWindowService.class, sent).create();
		}
		// Delivers the intent to onStartCommand with flags 0 and start id 1.
		service.withIntent(sent).startCommand(0, 1);
	}

	private List<View> windows() {
		WindowManager wm = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
		List<View> floating = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Only TYPE_SYSTEM_ALERT views are counted, so other views in the shadow's list do not
			// change the counts asserted below.
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type
					== WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				floating.add(v);
			}
		}
		return floating;
	}

	@Test
	public void homeMenuTurnsTheWindowOffAndOnAndTheChoiceLastsToTheNextStart() {
		LocationInfoActivityTest.locate(30.2741, 120.1551, "浙江省", "杭州市", "西湖区", "文三路");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		deliverStartedService(home);
		assertEquals(1, windows().size());

		// Menu item 2 toggles the window; the toggle reaches the service as a new intent, which
		// must be delivered before the window count drops to 0.
		shadowOf(home).clickMenuItem(2);
		deliverStartedService(home);
		assertEquals(0, windows().size());
		assertFalse(AppController.shouldFloatEnabled());

		HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With the window turned off, a new home screen starts no service, and its menu then
		// offers to open the window.
		assertNull(shadowOf(next).getNextStartedService());
		RoboMenu menu = new RoboMenu();
		next.onPrepareOptionsMenu(menu);
		assertEquals("打开悬浮窗", menu.findItem(2).getTitle().toString());
		shadowOf(next).clickMenuItem(2);
		deliverStartedService(next);
		assertEquals(1, windows().size());
		assertTrue(AppController.shouldFloatEnabled());
	}

	@Test
	public void aTapOnTheWindowOpensThePlaceScreenWhichLocatesFirst() {
		LocationInfoActivityTest.locate(30.2741, 120.1551, "浙江省", "杭州市", "西湖区", "文三路");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		deliverStartedService(home);
		View win = windows().get(0);
		// Down and up at the same point, 50 ms apart, make a tap.
		long t = SystemClock.uptimeMillis();
		win.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		win.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent tap = Runs.nextStartedActivity();
		assertTrue(tap.getBooleanExtra(TableShowView.CALL_FROM_SERVICE, false));
		// Dragged, then tapped once: the drag opens nothing, the tap does.
		win.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A move of 80 pixels on each axis between down and up makes this gesture a drag, so its
		// up must start nothing.
		win.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_MOVE, 90, 90, 0));
		win.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 200, MotionEvent.ACTION_UP, 90, 90, 0));
		assertNull(shadowOf(AppApplication.Instance()).getNextStartedActivity());
		win.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 300, MotionEvent.ACTION_DOWN, 10, 10, 0));
		win.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 350, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(Runs.nextStartedActivity().getBooleanExtra(TableShowView.CALL_FROM_SERVICE, false));

		// The device has moved, and the last weather call failed.
		Runs.placeDevice(31.23, 121.47, "上海市", "上海市", "黄浦区", "中山东一路", "1号");
		AppData.weather = null;
		// The place screen is opened with the first tap's intent, which carries CALL_FROM_SERVICE.
		final LocationInfoActivity screen = LocationInfoActivityTest.open(tap);
		// Waits for both the weather data and its text on screen, since both must be present
		// before the weather text is checked.
		Runs.waitUntil(() -> AppData.weather != null
				&& LocationInfoActivityTest.text(screen, R.id.weatherView).length() > 0);
		assertEquals("中山东一路", LocationInfoActivityTest.text(screen, R.id.locationView));
		assertEquals("多云　18℃~11℃", LocationInfoActivityTest.text(screen, R.id.weatherView));
	}
}

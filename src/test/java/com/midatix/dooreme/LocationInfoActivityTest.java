/*
 * Robolectric tests of LocationInfoActivity, the place screen. locate() runs the app's own
 * location request against a device placed by Runs and waits for the listener's callback. open()
 * builds the screen from an intent and waits until the apps flipper leaves child 0. Tests reach
 * the screen from the home screen, from the category screen and from a bare intent. They check the
 * place line, the weather line, the nearby apps grouped by category, retry after a failed call,
 * refresh, and the hand-off when no location exists yet.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.models.Weather;
import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test except the one with no location calls locate() first, so AppData holds a fix before
 * any screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationInfoActivityTest {

	/** The app's own first fix (as at startup): place, city and weather into AppData. */
	static void locate(double lat, double lng, String province, String city, String district,
			String street) {
		// The app keeps its client for the process; each test has a new device under it.
		ReflectionHelpers.setStaticField(AppApplication.class, "locationClient", null);
		Runs.placeDevice(lat, lng, province, city, district, street, "1号");
		// A one-element array lets the anonymous listener set the flag the wait reads, since a
		// captured local must be effectively final.
		final boolean[] done = new boolean[1];
		AppApplication.requestLocation(new MyLocationListenerAbstractImpl() {
			@Override
			void onProcessLocation(Weather weather) {
				// The listener stops the client after the first processed fix, so no further fix
				// changes AppData during the test.
				AppApplication.stopLocationClient();
				done[0] = true;
			}
		});
		Runs.waitUntil(() -> done[0]);
	}

	static LocationInfoActivity open(Intent intent) {
		// Asserting the target first makes a wrong start fail here rather than build some other
		// screen from the intent.
		assertEquals(LocationInfoActivity.class.getName(), intent.getComponent().getClassName());
		LocationInfoActivity screen = Robolectric.buildActivity(LocationInfoActivity.class, intent)
				.setup().get();
		final ViewFlipper apps = screen.findViewById(R.id.appsVf);
		// Child 0 is the loading state. The apps call then ends on child 1 (failure with retry) or
		// child 2 (the list).
		Runs.waitUntil(() -> apps.getDisplayedChild() != 0);
		return screen;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Returns the first match; if no view has the text, get(0) throws and the test fails at
		// this point.
		return found.get(0);
	}

	@Test
	public void homeLocationButtonShowsPlaceWeatherAndNearbyAppsByCategory() {
		locate(30.2741, 120.1551, "浙江省", "杭州市", "西湖区", "文三路");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		withText(home.getWindow().getDecorView(), "身边").performClick();

		LocationInfoActivity screen = open(Runs.nextStartedActivity());
		assertEquals("文三路", text(screen, R.id.locationView));
		assertEquals("小雨　20℃~12℃", text(screen, R.id.weatherView));
		// The stub answers with 5 categories, the first holding 3 apps.
		assertEquals(2, ((ViewFlipper) screen.findViewById(R.id.appsVf)).getDisplayedChild());
		ListView list = screen.findViewById(R.id.appsLv);
		assertEquals(5, list.getAdapter().getCount());
		CategoryApps first = (CategoryApps) list.getAdapter().getItem(0);
		assertEquals("出行", first.category);
		assertEquals(3, first.apps.size());
		assertEquals("杭州公交", first.apps.get(0).name);

		// Refresh asks the weather service again, then brings the button back.
		Runs.SERVER.clearLog();
		withText(screen.getWindow().getDecorView(), "刷新").performClick();
		final View button = screen.findViewById(R.id.refreshButtonPanel);
		// The refresh button panel shows again once the refresh ends, so this waits for the
		// refresh itself.
		Runs.waitUntil(() -> button.getVisibility() == View.VISIBLE);
		assertTrue(Runs.SERVER.requests().contains("/data/101210101.html"));
		assertEquals("小雨　20℃~12℃", text(screen, R.id.weatherView));
	}

	@Test
	public void searchBarLocationButtonOpensThePlaceScreenInsteadOfItsOwn() {
		locate(39.9, 116.4, "北京市", "北京市", "东城区", "东长安街");
		Activity category = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		// On the category screen the location button finishes that screen and starts the place
		// screen.
		category.findViewById(R.id.locationBtn).performClick();
		assertTrue(category.isFinishing());
		LocationInfoActivity screen = open(Runs.nextStartedActivity());
		assertEquals("东长安街", text(screen, R.id.locationView));
		assertEquals("晴　12℃~-2℃", text(screen, R.id.weatherView));
	}

	@Test
	public void afterAFailedCallRetryLoadsTheApps() throws Exception {
		locate(31.23, 121.47, "上海市", "上海市", "黄浦区", "中山东一路");
		String path = "/searchapp/api/search/locapps";
		// The server's routes map is read by reflection to keep the real locapps handler while it
		// is swapped for one answering 503 with no body.
		Map<String, HttpHandler> routes = ReflectionHelpers.getField(Runs.SERVER, "routes");
		HttpHandler real = routes.get(path);
		Runs.SERVER.route(path, ex -> ex.sendResponseHeaders(503, -1));
		LocationInfoActivity screen;
		try {
			screen = open(new Intent(Runs.app(), LocationInfoActivity.class));
		} finally {
			// Restoring in finally keeps the real route for later tests even if open() throws.
			Runs.SERVER.route(path, real);
		}
		final ViewFlipper apps = screen.findViewById(R.id.appsVf);
		// The failed call leaves the flipper on child 1, which holds the retry button.
		assertEquals(1, apps.getDisplayedChild());

		withText(apps, "重试").performClick();
		// Retry against the restored route reaches the list, child 2, with the same 5 categories.
		Runs.waitUntil(() -> apps.getDisplayedChild() == 2);
		assertEquals(5, ((ListView) screen.findViewById(R.id.appsLv)).getAdapter().getCount());
	}

	@Test
	public void withNoLocationYetItHandsOffToStartup() {
		AppData.location = null;
		// With AppData.location null, create() alone is enough: the screen finishes at once and
		// starts AppStartupActivity.
		LocationInfoActivity screen = Robolectric.buildActivity(LocationInfoActivity.class)
				.create().get();
		assertTrue(screen.isFinishing());
		assertEquals(AppStartupActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void placeIsTheStreetElseDistrictCityOrProvince() {
		locate(30.2741, 120.1551, "浙江省", "杭州市", "西湖区", "文三路");
		LocationInfoActivity screen = open(new Intent(Runs.app(), LocationInfoActivity.class));
		// Each row gives province, city, district, street and the expected place line: the first
		// non-null value, going from street up to province, is shown.
		String[][] cases = {
				{ "浙江省", "杭州市", "西湖区", "文三路", "文三路" },
				{ "浙江省", "杭州市", "西湖区", null, "西湖区" },
				{ "浙江省", "杭州市", null, null, "杭州市" },
				{ "浙江省", null, null, null, "浙江省" } };
		for (String[] c : cases) {
			AppData.bdLocation = new BDLocation(30.27, 120.15, c[0], c[1], c[2], c[3], null, null);
			// refreshView redraws from the bdLocation just assigned, so one screen serves every
			// case.
			screen.refreshView();
			assertEquals(c[4], text(screen, R.id.locationView));
		}
		AppData.bdLocation = new BDLocation(30.27, 120.15, null, null, null, null, null, null);
		screen.refreshView();
		// With all four parts null, the place view is hidden rather than shown empty.
		assertEquals(View.GONE, screen.findViewById(R.id.locationView).getVisibility());
	}
}

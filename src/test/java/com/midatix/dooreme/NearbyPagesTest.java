/*
 * Robolectric tests of MainActivity's nearby tab (0) and life tab (3). Before each test, shared
 * state is reset and the device goes on wifi; each test then places the device with Runs and opens
 * the tab through AppController.openMainTab from a plain activity. Tests wait on the page's grid,
 * flipper or place line, then check what is shown and what a tap starts. They also count
 * stub-server requests to see when apps are reloaded. Every controller built, including the
 * LocBusinessesActivity the life tab leads to, is kept and torn down after the test.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.midatix.dooreme.adapter.AppAdapter;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.LocCategory;
import com.midatix.dooreme.models.MyLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import will.utils.location.LocManager;
import will.widget.MyViewFlipper;

/** The nearby-apps tab and the life-services tab, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPagesTest {
	/**
	 * Host, main screen and any business screen, in build order, for close() to destroy.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/** A new process: no fix yet, no cached answer, no location client, no earlier subscribers. */
	@Before
	public void freshProcess() {
		// A new event bus keeps subscribers of earlier tests' screens from receiving this test's
		// events.
		Runs.newEventBus();
		AppData.setLocation(new MyLocation());
		AppData.categoriesJson = null;
		ReflectionHelpers.setStaticField(LocManager.class, "client", null);
		Runs.onWifi();
	}

	@After
	public void close() {
		for (ActivityController<?> c : opened) {
			// Pause, stop, destroy follows the lifecycle order for each kept controller.
			c.pause().stop().destroy();
		}
	}

	/** The main screen on a tab, as AppController.openMainTab starts it. */
	MainActivity openTab(int tab) {
		// Builds MainActivity from the intent openMainTab actually started, so the tab index
		// travels as the app sends it.
		ActivityController<Activity> from = Robolectric.buildActivity(Activity.class).setup();
		opened.add(from);
		AppController.openMainTab(from.get(), false, tab);
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		opened.add(main);
		return main.get();
	}

	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			// The nearby grid holds App items and the life grid LocCategory items; both are read
			// by name.
			names.add(item instanceof App ? ((App) item).name : ((LocCategory) item).name);
		}
		return names;
	}

	static long appsRequests(String city) {
		// Counts only exact matches, so each city's apps requests are counted apart.
		return Runs.SERVER.requests().stream().filter(r -> r.equals("/searchapp/api/loc/apps?city=" + city)).count();
	}

	@Test
	public void nearbyTabShowsTheAppsOfTheLocatedCityAndATapOpensThem() {
		Runs.placeDeviceInHangzhou();
		MainActivity main = openTab(0);
		View page = main.findViewById(R.id.locPage);
		GridView grid = page.findViewById(R.id.locGv);
		Runs.waitUntil(() -> names(grid).contains("杭州公交"));
		// The grid lists the located city's apps, and the nearby page's place line is the street
		// with a suffix.
		assertEquals(List.of("电影院", "杭州公交", "杭州地铁", "西湖景区"), names(grid));
		assertEquals("文三路的周边", ((TextView) page.findViewById(R.id.locationView)).getText().toString());

		// The cinema's page gets the city and the position; other apps are looked up by name.
		AppAdapter apps = (AppAdapter) grid.getAdapter();
		// getView with the grid as parent builds a fresh cell, and its triggerBtn is what opens
		// the app.
		apps.getView(0, null, grid).findViewById(R.id.triggerBtn).performClick();
		Intent cinema = Runs.nextStartedActivity();
		assertEquals(WebSiteActivity.class.getName(), cinema.getComponent().getClassName());
		// This app's URL gets the fix's city and latitude,longitude appended.
		assertEquals("http://m.dianyingyaoyao.com?city=杭州市&geo=30.2741,120.1551", cinema.getStringExtra("appUrl"));
		apps.getView(1, null, grid).findViewById(R.id.triggerBtn).performClick();
		Intent byName = Runs.nextStartedActivity();
		// An app without such a URL starts a search on its name.
		assertEquals(SearchResultActivity.class.getName(), byName.getComponent().getClassName());
		assertEquals("杭州公交", byName.getStringExtra("query"));
	}

	@Test
	public void onlyAFixInAnotherCityReloadsTheApps() {
		// Clearing the log first makes the request counts below cover only this test.
		Runs.SERVER.clearLog();
		Runs.placeDeviceInHangzhou();
		MainActivity main = openTab(0);
		View page = main.findViewById(R.id.locPage);
		GridView grid = page.findViewById(R.id.locGv);
		TextView place = page.findViewById(R.id.locationView);
		Runs.waitUntil(() -> names(grid).contains("杭州公交"));

		// The second fix is in the same city: the place line follows it but no apps request is
		// sent. The third fix, in another city, asks once for that city's apps.
		Runs.placeDevice(30.2590, 120.1300, "浙江省", "杭州市", "西湖区", "龙井路", "2号");
		page.findViewById(R.id.refreshBtn).performClick();
		Runs.waitUntil(() -> place.getText().toString().equals("龙井路的周边"));
		Runs.placeDevice(31.2304, 121.4737, "上海市", "上海市", "黄浦区", "南京东路", "8号");
		page.findViewById(R.id.refreshBtn).performClick();
		Runs.waitUntil(() -> names(grid).contains("上海公交"));

		assertEquals(1, appsRequests("杭州市"));
		assertEquals(1, appsRequests("上海市"));
	}

	@Test
	public void lifeTabListsTheCategoriesKeepsThemForTheWidgetAndATapShowsTheBusinessesAround() {
		Runs.placeDeviceInHangzhou();
		MainActivity main = openTab(3);
		View page = main.findViewById(R.id.lifePage);
		GridView grid = page.findViewById(R.id.locGv);
		MyViewFlipper flipper = page.findViewById(R.id.lifeVf);
		TextView place = page.findViewById(R.id.locationView);
		// Flipper child 2 with the street as place line marks the loaded categories; this page
		// shows the street without the nearby page's suffix.
		Runs.waitUntil(() -> flipper.getDisplayedChild() == 2 && place.getText().toString().equals("文三路"));
		assertEquals(List.of("美食", "电影", "酒店", "购物", "休闲娱乐", "丽人"), names(grid));
		View cell = grid.getAdapter().getView(0, null, grid);
		// Each cell shows the category's description under its name.
		assertEquals("附近的餐厅、小吃与外卖", ((TextView) cell.findViewById(R.id.text)).getText().toString());

		// The widget_loc table holds them under the names the widget reads.
		LocCategory stored = DBManager.loadLocCategories().get(1);
		// The second stored row keeps the served name, desc and imageUrl unchanged.
		assertEquals("电影", stored.name);
		assertEquals("附近影院与今日排片", stored.desc);
		assertEquals("img/nearby/life_dianying.png", stored.imageUrl);

		// Tapping the first cell starts LocBusinessesActivity with the category name as the
		// category extra.
		grid.performItemClick(cell, 0, 0);
		Intent intent = Runs.nextStartedActivity();
		assertEquals("美食", intent.getStringExtra("category"));
		ActivityController<LocBusinessesActivity> screen = Robolectric.buildActivity(LocBusinessesActivity.class, intent).setup();
		opened.add(screen);
		LocBusinessesActivity businesses = screen.get();
		Runs.waitUntil(() -> !businesses.loading);
		// The screen's title is built from the category; the first page holds 10 rows, each
		// showing its distance in metres.
		assertEquals("周边美食", businesses.titleTv.getText().toString());
		assertEquals(10, businesses.adapter.getCount());
		View row = businesses.adapter.getView(0, null, businesses.businessLv);
		assertEquals("知味小馆(文三路店)", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		assertEquals("805米", ((TextView) row.findViewById(R.id.dp_distance)).getText().toString());

		businesses.businessLv.performItemClick(row, 0, 0);
		Intent shop = Runs.nextStartedActivity();
		assertEquals(WebSiteActivity.class.getName(), shop.getComponent().getClassName());
		// A row tap opens the shop's page in WebSiteActivity; only the part before the uid value
		// is checked.
		assertTrue(shop.getStringExtra("appUrl").startsWith("http://m.reviews.example/shop/1001?uid="));
	}
}

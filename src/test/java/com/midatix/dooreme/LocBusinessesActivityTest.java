/*
 * Robolectric tests of the business list screen, reached through AppController.openLocCategory.
 * The setup places the device, waits until AppData holds a fix with a city, stops locating and
 * clears the stub server's log. Each test then opens the screen from a plain host activity and
 * waits on the screen's loading flag after every action. It checks the adapter rows, total,
 * flipper child, popup choices and the search requests the server logged. Every controller a test
 * builds goes into one list, which the teardown walks.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.midatix.dooreme.models.Business;
import com.midatix.dooreme.models.MyLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import will.utils.location.LocManager;

/** The businesses of a life category around the device, as AppController.openLocCategory opens them. */
@RunWith(RobolectricTestRunner.class)
public class LocBusinessesActivityTest {
	/**
	 * Host and screen controllers in build order; close() tears each one down so no activity
	 * outlives its test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/** A new process whose first fix is in Hangzhou. */
	@Before
	public void locatedInHangzhou() {
		// Resets the shared location and nulls LocManager's static client, so startLocating below
		// finds no client left from an earlier test.
		AppData.setLocation(new MyLocation());
		ReflectionHelpers.setStaticField(LocManager.class, "client", null);
		Runs.placeDeviceInHangzhou();
		LocManager.startLocating(Runs.app());
		// Blocks until the fix has given AppData a city. Locating then stops so no later fix
		// changes it, and the log is cleared so searches() sees only the test's own requests.
		Runs.waitUntil(() -> AppData.getLocation().city != null);
		LocManager.stopLocating();
		Runs.SERVER.clearLog();
	}

	@After
	public void close() {
		for (ActivityController<?> c : opened) {
			// Pause, stop, destroy follows the lifecycle order, so each activity ends the way it
			// would on a device.
			c.pause().stop().destroy();
		}
	}

	/**
	 * Builds the screen from the intent AppController actually started, so it gets exactly the
	 * extras the app passes, and returns only after the first page load has cleared loading.
	 */
	LocBusinessesActivity open(String category, String dpUrl) {
		ActivityController<Activity> from = Robolectric.buildActivity(Activity.class).setup();
		opened.add(from);
		AppController.openLocCategory(from.get(), "10", category, dpUrl);
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		ActivityController<LocBusinessesActivity> screen = Robolectric.buildActivity(LocBusinessesActivity.class, intent).setup();
		opened.add(screen);
		LocBusinessesActivity a = screen.get();
		Runs.waitUntil(() -> !a.loading);
		return a;
	}

	static List<String> names(LocBusinessesActivity a) {
		return a.adapter.getItems().stream().map(b -> b.name).collect(Collectors.toList());
	}

	static List<String> searches() {
		// Keeps only business-search requests and cuts each one to the part from radius= on. A
		// request ending "...&radius=500&sort=1&page=1&limit=10" therefore compares as
		// "radius=500&sort=1&page=1&limit=10", whatever precedes it.
		return Runs.SERVER.requests().stream().filter(r -> r.startsWith("/searchapp/api/loc/businesses?"))
				.map(r -> r.replaceAll(".*&radius=", "radius=")).collect(Collectors.toList());
	}

	@Test
	public void tenAPageThenTheRestUntilTheTotalIsIn() {
		LocBusinessesActivity a = open("美食", null);
		// The server holds 13 businesses here, so page one fills 10 rows while total records 13;
		// flipper child 1 is the filled list.
		assertEquals(10, a.adapter.getCount());
		assertEquals(13, a.total);
		assertEquals(1, a.flipper.getDisplayedChild());

		// Position 10, one past the last row, is the load-more item: it asks for page 2, which
		// brings the last 3 rows.
		a.businessLv.performItemClick(a.flipper, 10, 0);
		Runs.waitUntil(() -> !a.loading);
		assertEquals(13, a.adapter.getCount());
		assertEquals(List.of("胖哥俩", "西湖春天", "南方大包"), names(a).subList(10, 13));
		// All are in: "load more" asks for nothing further.
		a.businessLv.performItemClick(a.flipper, 13, 0);
		assertTrue(!a.loading);
		// Exactly two searches, both at the defaults radius 1000 and sort 1, 10 per page; the
		// click at 13 added none.
		assertEquals(List.of("radius=1000&sort=1&page=1&limit=10", "radius=1000&sort=1&page=2&limit=10"), searches());
	}

	@Test
	public void aRadiusOrSortChoiceReloadsPageOne() {
		LocBusinessesActivity a = open("美食", null);
		// Choosing 500 m relabels the button and reloads page 1 with radius=500, leaving the 5
		// rows within that radius.
		a.radiusBtn.performClick();
		a.radiusPopup.getContentView().findViewById(R.id.tv500).performClick();
		Runs.waitUntil(() -> !a.loading);
		assertEquals("500米内", a.radiusBtn.getText().toString());
		assertEquals(List.of("楼外楼", "外婆家", "奎元馆", "咬不得生煎", "西湖春天"), names(a));

		a.sortBtn.performClick();
		// The distance choice sends sort=7 and keeps radius 500; the same five rows come back
		// reordered.
		a.sortPopup.getContentView().findViewById(R.id.tvdistance).performClick();
		Runs.waitUntil(() -> !a.loading);
		assertEquals("距离最近", a.sortBtn.getText().toString());
		assertEquals(List.of("外婆家", "楼外楼", "咬不得生煎", "奎元馆", "西湖春天"), names(a));

		a.radiusBtn.performClick();
		a.radiusPopup.getContentView().findViewById(R.id.tv5k).performClick();
		Runs.waitUntil(() -> !a.loading);
		// At 5000 m the total is 18. Starting last at -1 lets a first distance of 0 pass, and each
		// later row must be no nearer than the one before and within 5000.
		assertEquals(18, a.total);
		int last = -1;
		for (Business b : a.adapter.getItems()) {
			assertTrue(b.distance >= last && b.distance <= 5000);
			last = b.distance;
		}
		// One page-1 search per choice, each keeping the other setting: the sort stays 7 when the
		// radius changes after it.
		assertEquals(List.of("radius=1000&sort=1&page=1&limit=10", "radius=500&sort=1&page=1&limit=10",
				"radius=500&sort=7&page=1&limit=10", "radius=5000&sort=7&page=1&limit=10"), searches());
	}

	@Test
	public void aRadiusPickedWhileAPageLoadsShowsThatRadiusOnly() {
		LocBusinessesActivity a = open("美食", null);
		// The executor is paused only around the load-more click, so that page-2 task is queued
		// but not run, while the radius search after it runs normally.
		PausedExecutorService held = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(held);
		a.businessLv.performItemClick(a.flipper, 10, 0);
		ShadowPausedAsyncTask.overrideExecutor(null);
		a.radiusPopup.getContentView().findViewById(R.id.tv500).performClick();
		Runs.waitUntil(() -> !a.loading);
		// The page asked for before the choice answers after it.
		held.runAll();
		Runs.waitUntil(() -> true);
		// The late page must not add rows or change total: the list stays the five 500 m rows and
		// total stays 5, not 13.
		assertEquals(List.of("楼外楼", "外婆家", "奎元馆", "咬不得生煎", "西湖春天"), names(a));
		assertEquals(5, a.total);
	}

	@Test
	public void noneAroundOpensTheCategoryPageOrSaysSo() {
		String dpUrl = "http://m.reviews.example/search?category=%E4%B8%BD%E4%BA%BA";
		// With no businesses for this category and a page URL given, the screen starts
		// WebSiteActivity with that URL as appUrl, shows the toast and finishes.
		LocBusinessesActivity withPage = open("丽人", dpUrl);
		Intent page = Runs.nextStartedActivity();
		assertEquals(WebSiteActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(dpUrl, page.getStringExtra("appUrl"));
		assertEquals("很抱歉，您周边没有该类商户", ShadowToast.getTextOfLatestToast());
		assertTrue(withPage.isFinishing());

		LocBusinessesActivity without = open("丽人", null);
		// Without a URL the screen stays open on flipper child 2, the empty state.
		assertEquals(2, without.flipper.getDisplayedChild());
		assertTrue(!without.isFinishing());
	}
}

/*
 * Robolectric tests that start IntentActivity with the intent a widget tap sends, whose action is
 * "com.midatix.dooreme.appwidget.click." plus a name and whose data is an optional URI, and check
 * what it launches. Each launch is reduced by describe() to one string naming the started activity
 * or service, its extras and its action. The @Before step resets the shared app state first. The
 * tests cover a table of taps, the first-use consent prompt, and renewing an old location fix
 * before a nearby category opens.
 */
package com.midatix.dooreme.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.midatix.dooreme.AppApplication;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.Runs;
import com.midatix.dooreme.appwidget.parts.Configs;
import com.midatix.dooreme.appwidget.parts.IntentActivity;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.MyLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import will.utils.location.LocManager;

/** The taps of both widgets, as their providers hand them to IntentActivity. */
@RunWith(RobolectricTestRunner.class)
public class IntentActivityTest {
	/**
	 * Runs before each test, so that started services, the stored location and the static
	 * Configs.tips left by an earlier test don't change what a tap opens.
	 */
	@Before
	public void device() {
		Runs.onWifi();
		Runs.clearStartedServices();
		// A fix from one minute ago counts as fresh, so "loc" taps open at once. The renewal test
		// replaces it with a ten-minute-old one.
		locatedMinutesAgo(1);
		Configs.tips = null;
	}

	@Test
	public void eachTapOpensItsScreen() {
		// Clears the first-use prompt flag, so each tap goes straight to its screen instead of the
		// consent dialog.
		Launcher.agreed();
		// Stored news whose first item's url is where the "tip:0" tap leads.
		DBManager.saveNews(20250101, 1735700000, "[{\"subtitle\":\"一条新闻\",\"url\":\"http://news.example/1\"}]");
		// Each row holds the action name, the data URI (or null) and the expected describe()
		// result. For example, a hotword with url=null searches the word, while one with an
		// encoded url opens the decoded page.
		String[][] taps = {
				{ "hotword", "xgm://hotword?word=天气&url=null", "SearchResultActivity query=天气" },
				{ "hotword", "xgm://hotword?word=天气&url=http%3A%2F%2Fm.example%2Fw", "WebSiteActivity appUrl=http://m.example/w" },
				{ "tip", "tip:0", "WebSiteActivity appUrl=http://news.example/1" },
				{ "label.news", null, "WebSiteActivity appUrl=" + Runs.SERVER.url() + "searchapp/api/news/page" },
				{ "label.hotword", null, "MainActivity tab=1" },
				{ "searchBox", null, "MainActivity search=true" },
				{ "appcategory", "category:更多应用", "MainActivity tab=2" },
				{ "appcategory", "category:游戏.休闲", "MainActivity tab=2 category=游戏.休闲" },
				{ "lifeapp", "more", "MainActivity tab=2" },
				{ "lifeapp", "http://m.example/life", "WebSiteActivity appUrl=http://m.example/life" },
				{ "loc", "xgm://loc?category=美食&url=null", "LocBusinessesActivity category=美食" },
				{ "loc", "xgm://loc?category=更多&url=null", "MainActivity tab=3" },
				{ "me", null, "SettingActivity" },
				{ "erwei", null, "CaptureActivity" },
				{ "refresh.hotData", null, "DrmHotService com.midatix.dooreme.appwidget.refresh.data" },
				{ "refresh.serve", null, "DrmServeService com.midatix.dooreme.appwidget.refresh.data" },
		};
		for (String[] tap : taps) {
			// The action name is the failure message, so a failing row names its tap.
			assertEquals(tap[0], tap[2], opened(tap[0], tap[1]));
		}
	}

	@Test
	public void theFirstTapWaitsForTheUsersConsent() {
		start("me", null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统提示", shadowOf(prompt).getTitle().toString());
		// Declining starts nothing, and consent is not recorded, so the next tap prompts again.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(AppApplication.Instance()).getNextStartedActivity());

		start("me", null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("SettingActivity", describe(Runs.nextStartedActivity()));
		assertEquals("SettingActivity", opened("me", null));
		// Only the two taps before consent showed the prompt. The third tap, made inside opened(),
		// showed none.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aLocationOlderThanTenMinutesIsRenewedBeforeTheCategoryOpens() {
		Launcher.agreed();
		// The fix is exactly ten minutes old when it is set, and slightly older by the time the
		// activity checks it, so it counts as stale.
		locatedMinutesAgo(10);
		Runs.placeDeviceInHangzhou();
		// Resets LocManager's static client field to null, so no client left from an earlier test
		// carries over.
		ReflectionHelpers.setStaticField(LocManager.class, "client", null);
		IntentActivity tap = start("loc", "xgm://loc?category=美食&url=null").get();
		// A progress dialog stays on screen while the new fix is awaited.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// The category opens with the new fix, and the serve widget refreshes for the new place.
		assertEquals("LocBusinessesActivity category=美食", describe(Runs.nextStartedActivity()));
		// The fix is under 60 s old, so the ten-minute-old one was replaced.
		assertTrue(System.currentTimeMillis() - AppData.getLocation().time < 60000);
		// The latitude of the position placeDeviceInHangzhou gives the device, with a tolerance of
		// 1e-6.
		assertEquals(30.2741, AppData.getLocation().latitude, 1e-6);
		assertEquals("DrmServeService com.midatix.dooreme.appwidget.refresh.data",
				describe(shadowOf(AppApplication.Instance()).getNextStartedService()));
		assertTrue(tap.isFinishing());
	}

	private static void locatedMinutesAgo(int minutes) {
		MyLocation fix = new MyLocation();
		fix.city = "杭州市";
		// The 60000L long literal keeps the product in long. For 10 minutes, the time is 600000 ms
		// before now.
		fix.time = System.currentTimeMillis() - minutes * 60000L;
		AppData.setLocation(fix);
	}

	private static ActivityController<IntentActivity> start(String action, String data) {
		Intent tap = new Intent(Runs.app(), IntentActivity.class)
				.setAction("com.midatix.dooreme.appwidget.click." + action)
				.setData(data == null ? null : Uri.parse(data));
		// setup() runs the activity through create, start and resume, so the tap is handled before
		// this returns.
		return Robolectric.buildActivity(IntentActivity.class, tap).setup();
	}

	/** What the tap opens: the screen, or else the service, it starts. */
	private static String opened(String action, String data) {
		start(action, data);
		Intent[] next = new Intent[1];
		// Some taps launch asynchronously, so this polls. Activities are checked first, and each
		// getNext call removes the intent it returns.
		Runs.waitUntil(() -> (next[0] = shadowOf(AppApplication.Instance()).getNextStartedActivity()) != null
				|| (next[0] = shadowOf(AppApplication.Instance()).getNextStartedService()) != null);
		return describe(next[0]);
	}

	/**
	 * Builds the class's simple name, then the extras that are present, in the fixed order query,
	 * appUrl, tab, category, search, then the action. For example, "MainActivity tab=2
	 * category=游戏.休闲".
	 */
	private static String describe(Intent i) {
		String name = i.getComponent().getClassName();
		// With no dot in the name, lastIndexOf gives -1, and the +1 keeps the whole name.
		StringBuilder b = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
		for (String key : new String[] { "query", "appUrl", "tab", "category", "search" }) {
			if (i.getExtras() != null && i.getExtras().get(key) != null) {
				b.append(' ').append(key).append('=').append(i.getExtras().get(key));
			}
		}
		return i.getAction() == null ? b.toString() : b.append(' ').append(i.getAction()).toString();
	}
}

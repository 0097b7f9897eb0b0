/*
 * Robolectric tests of the start screen. The first places the device, runs the start screen
 * through setup, and follows the intents it starts. It checks that the home screen's trend flipper
 * shows 12 trends with the first one's text and a loaded picture 64 pixels wide, and that a tap on
 * that trend leads to search results. The second removes the active network and checks that the
 * start screen shows a dialog offering settings and leaves AppData.trends null.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import will.widget.RemoteImageView;

@RunWith(RobolectricTestRunner.class)
public class AppStartupActivityTest {

	@Test
	public void startFetchesTrendsWaitsForAFixAndHomeShowsThem() {
		Runs.placeDeviceInHangzhou();
		ActivityController<AppStartupActivity> startup = Robolectric
				.buildActivity(AppStartupActivity.class).setup();

		Intent next = Runs.nextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The start screen finishes itself once it has started the home screen.
		assertTrue(startup.get().isFinishing());
		// The first fix filled the place and fetched the city's weather from the stub.
		assertEquals("杭州市", AppData.cityName);
		assertEquals("文三路", AppData.location.street);
		assertEquals("20℃~12℃", AppData.weather.temp);

		// The home screen is built from the very intent the start screen sent, so any extras on it
		// reach the screen.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		ViewFlipper trends = home.findViewById(R.id.trendVf);
		assertEquals(12, trends.getChildCount());
		assertEquals("春运火车票",
				((TextView) trends.getChildAt(0).findViewById(R.id.queryTv)).getText().toString());
		assertEquals("春运抢票攻略，余票实时查询",
				((TextView) trends.getChildAt(0).findViewById(R.id.descriptionTv)).getText().toString());
		final RemoteImageView picture = trends.getChildAt(0).findViewById(R.id.trendIv);
		// The picture arrives later than setup, so the test polls until the view holds a
		// BitmapDrawable before reading its width.
		Runs.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// A tap on the trend searches its query, which finds apps.
		trends.getChildAt(0).findViewById(R.id.coverIv).performClick();
		// The tap must have started a search whose query extra is the trend's query.
		Intent search = Runs.nextStartedActivity();
		assertEquals("春运火车票", search.getStringExtra("query"));
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		assertEquals("旅游:114,115", SearchTest.summary(SearchTest.shownGroups(result)));
	}

	@Test
	public void withoutNetworkTheStartOffersSettingsAndFetchesNothing() {
		ConnectivityManager cm = (ConnectivityManager) Runs.app()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity shadow report that the device has no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Clearing trends first means the final assertNull shows that nothing was fetched during
		// this start, rather than passing or failing on a value left by an earlier test.
		AppData.trends = null;

		Robolectric.buildActivity(AppStartupActivity.class).setup();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络不可用", shadowOf(dialog).getTitle().toString());
		assertEquals("设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertNull(AppData.trends);
	}
}

/*
 * Tests the periodic content check by broadcasting "com.midatix.dooreme.checkUpdate", idling the
 * main looper so the receiver runs, and then running the services it started. Results are read
 * from the next alarm the check schedules, the flags in the app's preferences, the database and
 * the stub server's request log. The tests cover a full fetch that marks the hot widget, news
 * under an hour old that shortens the wait, hot words compared with the stored ones, and app start
 * honouring the update switch.
 */
package com.midatix.dooreme.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.midatix.dooreme.AppApplication;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.R;
import com.midatix.dooreme.Runs;
import com.midatix.dooreme.appwidget.Launcher;
import com.midatix.dooreme.appwidget.parts.DrmHotProvider;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.Hotword;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The hourly check for news and hot words, from the alarm that ContentUpdateBroadcastReceiver gets. */
@RunWith(RobolectricTestRunner.class)
public class HourlyUpdateTest {

	/**
	 * Resets network state and started services, so that one test's leftover service intents
	 * aren't run by the next.
	 */
	@Before
	public void device() {
		Runs.onWifi();
		Runs.clearStartedServices();
	}

	@Test
	public void theAlarmFetchesNewsAndWordsMarksTheHotWidgetAndComesBackInAnHour() throws Exception {
		Launcher home = Launcher.home();
		// A placed hot widget gives the flagged update a view to change.
		int id = home.place(DrmHotProvider.class, R.layout.drm_widget_hot);
		List<Intent> started = alarmGoesOff();
		assertEquals("com.midatix.dooreme.AppService", started.get(0).getAction());
		ShadowAlarmManager.ScheduledAlarm next = nextAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, next.getType());
		// The next alarm uses elapsed time, one hour ahead, with 1000 ms allowed for the time the
		// run takes.
		assertEquals(SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, next.getTriggerAtMs(), 1000);
		assertTrue(flag(AppController.PREFS_NEWS_UPDATE) && flag(AppController.PREFS_HOTWORD_UPDATE));
		// The counts are what the stub server answers with.
		assertEquals(16, DBManager.loadHotwords(true).size());
		assertEquals(3, DBManager.loadNews().size());

		// The hot widget shows its "new" mark.
		assertTrue(AppController.isWidgetNewsUpdate());
		// The refresh service reapplies the widget through partiallyUpdateAppWidget, which
		// Launcher posts to the main looper. Idling the looper applies it before the background is
		// read.
		assertEquals("com.midatix.dooreme.appwidget.refresh.widget", Launcher.runStartedServices().get(0).getAction());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.drm_button_appwidget_news_tip_new, shadowOf(
				home.view(id).findViewById(R.id.drm_appwidget_newstip_background).getBackground()).getCreatedFromResId());

		// An hour later the alarm starts the check again.
		Runs.SERVER.clearLog();
		// Fires the alarm's PendingIntent as the system would an hour later.
		next.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.midatix.dooreme.AppService", Launcher.runStartedServices().get(0).getAction());
		// Waiting for the new alarm ensures this check has finished before its requests are
		// inspected.
		nextAlarm();
		assertTrue(Runs.SERVER.requests().contains("/searchapp/api/search/hotwords?all=true"));
	}

	@Test
	public void newsOfLessThanAnHourAgoOnlyWaitsForTheRestOfTheHour() {
		// News saved 1200 s (20 minutes) ago, in seconds. The wait becomes 60 - 20 = 40 minutes
		// (2400000 ms), with 5 s tolerance, and nothing is fetched.
		DBManager.saveNews(20250101, System.currentTimeMillis() / 1000 - 20 * 60, "[]");
		Runs.SERVER.clearLog();
		alarmGoesOff();
		assertEquals(SystemClock.elapsedRealtime() + 40 * 60000L, nextAlarm().getTriggerAtMs(), 5000);
		assertTrue(Runs.SERVER.requests().isEmpty());
	}

	@Test
	public void hotWordsAreComparedWithTheStoredOnesBeforeAnUpdateIsFlagged() {
		alarmGoesOff();
		nextAlarm();
		Launcher.runStartedServices();
		ArrayList<Hotword> stored = DBManager.loadHotwords(true);
		// Clearing the preferences drops the first run's flags, so later flags come only from the
		// next runs.
		prefs().edit().clear().commit();

		// The same words, and no newer news: nothing to flag, no widget refresh.
		alarmGoesOff();
		nextAlarm();
		assertFalse(flag(AppController.PREFS_HOTWORD_UPDATE) || flag(AppController.PREFS_WIDGET_NEWS_UPDATE));
		assertTrue(Launcher.runStartedServices().isEmpty());

		// One word fewer stored: the server's words are new.
		DBManager.saveHotwords(true, stored.subList(0, 15));
		alarmGoesOff();
		nextAlarm();
		assertTrue(flag(AppController.PREFS_HOTWORD_UPDATE) && flag(AppController.PREFS_WIDGET_NEWS_UPDATE));
		// The news is unchanged, so only the hot-word flags are set.
		assertFalse(flag(AppController.PREFS_NEWS_UPDATE));
	}

	@Test
	public void theAppStartStartsTheUpdatesOnlyWhileTheSwitchIsOn() {
		// Calls onCreate directly to replay an app start while the switch is still on.
		AppApplication.Instance().onCreate();
		assertEquals("com.midatix.dooreme.AppService",
				shadowOf(AppApplication.Instance()).getNextStartedService().getAction());
		AppController.setCheckContentUpdate(false);
		AppApplication.Instance().onCreate();
		assertNull(shadowOf(AppApplication.Instance()).getNextStartedService());
	}

	/** The alarm's broadcast: the receiver starts AppService, which the test runs. */
	private static List<Intent> alarmGoesOff() {
		Runs.app().sendBroadcast(new Intent("com.midatix.dooreme.checkUpdate"));
		// Idling delivers the broadcast to its receiver before the started services are collected.
		shadowOf(Looper.getMainLooper()).idle();
		return Launcher.runStartedServices();
	}

	/** The next run the check schedules (once it is done). */
	private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) Runs.app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm[] next = new ShadowAlarmManager.ScheduledAlarm[1];
		// The check schedules its next alarm asynchronously, so this polls until one appears.
		Runs.waitUntil(() -> (next[0] = alarms.getNextScheduledAlarm()) != null);
		return next[0];
	}

	private static SharedPreferences prefs() {
		return AppApplication.Instance().prefs;
	}

	private static boolean flag(String key) {
		// A key that was never written reads as false.
		return prefs().getBoolean(key, false);
	}
}

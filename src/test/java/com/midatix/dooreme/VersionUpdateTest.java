/*
 * Checks the update flow. HomeActivity asks the server for the latest version and offers it in a
 * dialog. Accepting starts VersionUpdateService with a download URL and a save path. The service's
 * notification then reports success or failure and, on success, opens the installer. setUp clears
 * the checked-version flag, the started services and the server's request log before each test, so
 * each test sees a first check and counts only its own requests. notification() and runService()
 * read the service's progress from the notification with id 0.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.midatix.dooreme.service.VersionUpdateService;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

	@Before
	public void setUp() {
		Runs.onWifi();
		Runs.clearStartedServices();
		// checkedVersion is a static field, so it outlives a single test; clearing it makes every
		// test start with the version not yet checked.
		AppApplication.checkedVersion = false;
		Runs.SERVER.clearLog();
	}

	static Notification notification() {
		NotificationManager nm = (NotificationManager) Runs.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0);
	}

	static Notification runService(Intent intent) {
		Robolectric.buildService(VersionUpdateService.class, intent).create().startCommand(0, 1);
		// Both conditions are needed: notification() stays null until something is posted with id
		// 0, and the helper returns only once that notification carries a text.
		Runs.waitUntil(() -> notification() != null && notification().extras.getString(Notification.EXTRA_TEXT) != null);
		return notification();
	}

	@Test
	public void homeOffersTheNewVersionOnceAndTheServiceDownloadsIt() throws Exception {
		Robolectric.buildActivity(HomeActivity.class).setup();
		Runs.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否更新？", shadowOf(dialog).getMessage().toString());
		// A second HomeActivity in the same session must not ask again, so the log still holds
		// exactly one version request.
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(1, Runs.SERVER.requests().stream().filter(r -> r.contains("/app/version")).count());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Runs.waitUntil(() -> true);
		Intent start;
		// Other services may be started alongside it, so started intents are taken off the queue
		// until VersionUpdateService's is reached; if it never appears, getNextStartedService
		// returns null and start.getComponent() throws.
		do {
			start = shadowOf(AppApplication.Instance()).getNextStartedService();
		} while (!VersionUpdateService.class.getName().equals(start.getComponent().getClassName()));
		assertEquals(Runs.SERVER.url() + "apk/dooreme-2.apk", start.getStringExtra("downloadUrl"));
		Notification done = runService(start);

		assertEquals("下载完成，点击进行安装", done.extras.getString(Notification.EXTRA_TEXT));
		File apk = new File(start.getStringExtra("saveFilePath"));
		// The saved file must match the served APK byte for byte, so a truncated or altered
		// download fails here.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/apk/dooreme-2.apk")), Files.readAllBytes(apk.toPath()));
		// The content intent is what a tap on the notification would send; ACTION_VIEW with the
		// package-archive type on the saved file is the install request.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void aFailedDownloadSaysSoAndLeavesNoFile() {
		File apk = new File(Runs.app().getFilesDir(), "missing.apk");
		Intent intent = new Intent(Runs.app(), VersionUpdateService.class)
				.putExtra("downloadUrl", Runs.SERVER.url() + "apk/none.apk")
				.putExtra("saveFilePath", apk.getPath());

		Robolectric.buildService(VersionUpdateService.class, intent).create().startCommand(0, 1);
		Runs.waitUntil(() -> notification().extras.getString(Notification.EXTRA_TEXT) != null);
		Notification failed = notification();

		assertEquals("下载失败", failed.extras.getString(Notification.EXTRA_TEXT));
		// A failed download must not leave a partial file at saveFilePath.
		assertFalse(apk.exists());
	}

	@Test
	public void theInstalledVersionIsNotOfferedAgain() {
		// version 1 is installed; the "legacy" channel's latest is 1 as well.
		Bundle meta = new Bundle();
		meta.putString("UMENG_CHANNEL", "legacy");
		// The channel is set both in the package's metadata and in AppData.channel before the
		// settings check; the last assertion confirms that channel=legacy reached the server.
		shadowOf(Runs.app().getPackageManager()).getInternalMutablePackageInfo(Runs.app().getPackageName())
				.applicationInfo.metaData = meta;
		Robolectric.buildActivity(HomeActivity.class).setup();
		AppData.channel = "legacy";
		SettingsTest.click(SettingsTest.open(), "versionCheck");

		// Both checks run one after the other; the home screen's answer came first.
		Runs.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& !(d instanceof ProgressDialog)).count());
		assertTrue(Runs.SERVER.requests().stream().anyMatch(r -> r.contains("channel=legacy")));
	}
}

/*
 * Checks the settings screen as AppController.openSettings opens it: the version and traffic
 * summaries, the info dialog behind five taps on the version row, clearing image caches on disk
 * and in memory, the content-update switch, the update check, and the feedback link. open() and
 * click() drive the preference list as a user's taps would, and each test asserts on what the app
 * then starts, stops, shows or stores. decrypt turns the feedback page's clientinfo parameter back
 * into the JSON the tests read.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.util.Base64;
import android.widget.ListAdapter;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.midatix.dooreme.sd.ImageSd;
import com.midatix.dooreme.service.ContentUpdateBroadcastReceiver;
import com.talletia.feedback.sdk.Base64Codec;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The settings screen as AppController.openSettings opens it. */
	static SettingActivity open() {
		Runs.onWifi();
		// The settings are opened from a plain activity, and the intent this starts is picked up
		// next.
		AppController.openSettings(Robolectric.buildActivity(Activity.class).setup().get());
		Intent intent = Runs.nextStartedActivity();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// A condition that is already true makes waitUntil idle the main looper only once, which
		// runs the work posted during setup.
		Runs.waitUntil(() -> true);
		return settings;
	}

	/** Taps the preference's row in the list. */
	static void click(SettingActivity settings, String key) {
		// The root adapter's item positions match the list view's rows, so position i can be
		// clicked directly.
		ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				settings.getListView().performItemClick(null, i, i);
				return;
			}
		}
		// A missing key fails the test rather than clicking nothing.
		throw new AssertionError("no preference " + key);
	}

	static String decrypt(String clientinfo) throws Exception {
		// DES in ECB mode with PKCS5 padding; the key comes from the fixed string below.
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes())));
		// The parameter is URL-safe Base64 without line breaks; the decrypted bytes become a
		// String in the platform's default charset.
		return new String(des.doFinal(Base64Codec.decode(clientinfo, Base64.NO_WRAP | Base64.URL_SAFE)));
	}

	@Test
	public void settingsShowVersionTrafficAndInfoAndClearTheImageCache() throws Exception {
		// Each test has storage of its own, while ImageSd keeps the path it saw first.
		ReflectionHelpers.setStaticField(ImageSd.class, "sdCachePath", null);
		// Both cached paths are reset, so ImageSd works out its paths again from this test's
		// storage.
		ReflectionHelpers.setStaticField(ImageSd.class, "sdCachePathImage", null);
		String sd = Environment.getExternalStorageDirectory().getPath();
		File images = new File(sd + "/iSearch/images", "a.png");
		String xgm = sd + "/xgmImgCache";
		images.getParentFile().mkdirs();
		new File(xgm, "limit").mkdirs();
		// Both files must exist, so that the clear below is seen to delete something in each cache
		// directory.
		assertTrue(images.createNewFile() && new File(xgm, "limit/b.png").createNewFile());
		// A 2×2 bitmap is stored in the in-memory image cache under the key "u".
		AppApplication.Instance().getImageCache().put("u", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		SettingActivity settings = open();

		assertEquals("1.0", settings.findPreference("version").getSummary());
		// Nothing was counted since the start (the counters stay where they were).
		assertEquals("自本次启动共接收：0.0K 上传：0.0K", settings.findPreference("byteCount").getSummary());
		// Five taps on the version row open the info dialog read next.
		for (int i = 0; i < 5; i++) {
			click(settings, "version");
		}
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(info, info.contains("zte-appuid:doore\n umeng-key:doore\n")
				&& info.contains("versionName:1.0\n umeng-channel:dooreme-site\n"));

		// Clearing empties the memory cache, deletes the file under iSearch/images and the whole
		// xgmImgCache directory, then shows a toast.
		click(settings, "clearImgCache");
		assertNull(AppApplication.Instance().getImageCache().get("u"));
		assertFalse(images.exists() || new File(xgm).exists());
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSwitchTurnsContentUpdatesOffAndOn() {
		SettingActivity settings = open();
		PackageManager pm = settings.getPackageManager();
		ComponentName receiver = new ComponentName(settings, ContentUpdateBroadcastReceiver.class);
		assertTrue(AppController.isCheckContentUpdate());

		// The content update requested at app start is set aside so that getNextStartedService
		// below returns the one the switch starts.
		Runs.clearStartedServices();
		click(settings, "contentUpdatePrompts");
		assertFalse(AppController.isCheckContentUpdate());
		assertEquals("com.midatix.dooreme.AppService", shadowOf(settings.getApplication()).getNextStoppedService().getAction());
		// Turning updates off also stops AppService and disables the content-update receiver.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));

		click(settings, "contentUpdatePrompts");
		assertTrue(AppController.isCheckContentUpdate());
		assertEquals("com.midatix.dooreme.AppService", shadowOf(settings.getApplication()).getNextStartedService().getAction());
		// Turning updates back on restores the receiver to the default state rather than the
		// explicitly enabled one.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(receiver));
	}

	@Test
	public void checkUpdateOffersTheNewVersionAndOpensItsDownload() {
		SettingActivity settings = open();
		click(settings, "versionCheck");
		// The check runs in the background, so the test polls until a dialog whose message ends
		// with the new version "2.0" shows up.
		Runs.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("2.0"));

		// The negative button is the one that opens the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent download = Runs.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse(Runs.SERVER.url() + "apk/dooreme-2.apk"), download.getData());
	}

	@Test
	public void feedbackOpensThePageWithTheClientInfoWithoutAnAccountService() throws Exception {
		SettingActivity settings = open();
		click(settings, "feedback");

		Uri page = Runs.nextStartedActivity().getData();
		// Only the part before the query string is compared; the clientinfo parameter is checked
		// separately.
		assertEquals("http://feedback.example/feedback/", page.toString().substring(0, page.toString().indexOf('?')));
		// clientinfo decrypts to a JSON object carrying the package and the SDK version.
		JSONObject info = new JSONObject(decrypt(page.getQueryParameter("clientinfo")));
		assertEquals("com.midatix.dooreme", info.getString("package"));
		assertEquals("2.0.6", info.getString("sdkVer"));
	}
}

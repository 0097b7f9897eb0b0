/*
 * Covers voice recognition started from the widget's mic and from the main search bar, plus the
 * search bar's QR scanner. SpeechEngine.hear and SpeechEngine.fail set what the recognizer returns
 * before a click. The tests then follow the result through dialogs, started activities and the log
 * entries read by logged. clickWidgetMic and openSearchBar set up the two entry points. shown lets
 * a test assert on dialog text and click buttons by their label, and frameWith builds camera
 * frames the scanner can decode.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.midatix.dooreme.appwidget.DrmAppWidgetProvider;
import com.midatix.dooreme.appwidget.Launcher;
import com.midatix.dooreme.appwidget.parts.IntentActivity;
import com.midatix.dooreme.db.DBManager;

import cn.gardario.asr.SpeechEngine;
import cn.gardario.common.USCError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.zennerio.zxing.android.CaptureActivity;
import org.zennerio.zxing.android.result.WifiResultHandler;

import java.util.ArrayList;

/** Voice input from the widget's mic and the search bar, and the search bar's QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndScanTest {

	/** The widget's mic click, as its provider receives it, and the activity it starts. */
	static IntentActivity clickWidgetMic() {
		// Wi-Fi is set first; the no-network test below skips this helper to reach the settings
		// link instead.
		Runs.onWifi();
		// setClass makes the broadcast explicit, so DrmAppWidgetProvider receives it without an
		// intent filter match.
		Runs.app().sendBroadcast(new Intent("com.midatix.dooreme.appwidget.click.mic")
				.setClass(Runs.app(), DrmAppWidgetProvider.class));
		Intent intent = Runs.nextStartedActivity();
		IntentActivity activity = Robolectric.buildActivity(IntentActivity.class, intent).setup().get();
		// A new user agrees to the first-use prompt.
		final AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Returns only once the prompt has closed, so callers continue from the recognizer rather
		// than the prompt.
		Runs.waitUntil(() -> !prompt.isShowing());
		return activity;
	}

	static MainActivity openSearchBar() {
		Runs.placeDeviceInHangzhou();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The text view of the dialog's window that shows this text, or null. */
	static TextView shown(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches substrings case-insensitively, so each hit is checked for an
		// exact match and for being shown; a hidden view with the same label gives null.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
				return (TextView) v;
			}
		}
		return null;
	}

	static boolean logged(String line) {
		for (String log : DBManager.loadLogs()) {
			// endsWith ignores whatever comes before the entry in a stored log line, so callers
			// pass the entry with its leading space.
			if (log.endsWith(line)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void widgetMicSearchesWhatWasSaidAndCloses() {
		// The engine returns two pieces; the expected query 杭州天气 shows they are joined and the
		// trailing full stop is dropped.
		SpeechEngine.hear("杭州", "天气。");
		final IntentActivity mic = clickWidgetMic();

		Runs.waitUntil(() -> mic.isFinishing());
		Intent search = Runs.nextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("杭州天气", search.getStringExtra("query"));
		assertTrue(logged(" Mic 杭州天气"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void widgetMicHearingNothingShowsItsMessageAndClosesWithIt() {
		// No SpeechEngine.hear precedes this click, and the test expects the no-sound message
		// while the activity stays open.
		final IntentActivity mic = clickWidgetMic();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		Runs.waitUntil(() -> shown(dialog, "没有听到声音") != null);
		assertFalse(mic.isFinishing());

		shown(dialog, "取消").performClick();
		Runs.waitUntil(() -> mic.isFinishing());
		assertFalse(dialog.isShowing());
		// Cancelling must not start a search: no activity is queued after IntentActivity.
		assertNull(shadowOf(AppApplication.Instance()).getNextStartedActivity());
	}

	@Test
	public void widgetMicWithoutNetworkClosesWhenItsLinkOpensTheSettings() {
		// clickWidgetMic would set Wi-Fi and click through a prompt, so this test calls
		// Launcher.agreed and sends the broadcast itself with no active network.
		Launcher.agreed();
		ConnectivityManager cm = (ConnectivityManager) Runs.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Runs.app().sendBroadcast(new Intent("com.midatix.dooreme.appwidget.click.mic")
				.setClass(Runs.app(), DrmAppWidgetProvider.class));
		final IntentActivity mic = Robolectric.buildActivity(IntentActivity.class, Runs.nextStartedActivity()).setup().get();
		shown(ShadowDialog.getLatestDialog(), "设置网络").performClick();
		assertEquals("android.settings.WIRELESS_SETTINGS", Runs.nextStartedActivity().getAction());
		Runs.waitUntil(() -> mic.isFinishing());
	}

	@Test
	public void searchBarVoiceFillsTheQuery() {
		MainActivity main = openSearchBar();
		final TextView query = main.findViewById(R.id.searchEt);
		SpeechEngine.hear("北京", "天气。");
		main.findViewById(R.id.recBtn).performClick();

		Runs.waitUntil(() -> "北京天气".equals(query.getText().toString()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(logged(" Mic 北京天气"));
	}

	@Test
	public void searchBarVoiceErrorsShowTheirMessagesAndOnlyNoNetworkLinksToSettings() {
		MainActivity main = openSearchBar();
		ConnectivityManager cm = (ConnectivityManager) Runs.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.recBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(shown(dialog, "网络连接错误") != null);
		// The settings link is checked only here; after the server error below, the same dialog
		// must not offer it.
		shown(dialog, "设置网络").performClick();
		assertEquals("android.settings.WIRELESS_SETTINGS", Runs.nextStartedActivity().getAction());
		assertFalse(dialog.isShowing());

		Runs.onWifi();
		// The dialog object from the first click is reused below, so the server error's message is
		// expected in that same dialog.
		SpeechEngine.fail(USCError.SERVER);
		main.findViewById(R.id.recBtn).performClick();
		Runs.waitUntil(() -> shown(dialog, "识别服务出错，请稍后再试") != null);
		assertNull(shown(dialog, "设置网络"));
		// A failed recognition must leave the query empty.
		assertEquals("", ((TextView) main.findViewById(R.id.searchEt)).getText().toString());
	}

	/** A preview frame as the camera gives it (NV21, 640x480) with the QR code in its middle. */
	static byte[] frameWith(String text) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 is a full 640x480 luma plane followed by interleaved chroma at quarter resolution,
		// so 640*480*3/2 = 460800 bytes; the fill of 128 makes the chroma neutral.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The 300x300 code is centred: (640-300)/2 = 170 and (480-300)/2 = 90, so pixel
				// (170,90) reads qr(0,0); only the first 640*480 luma bytes are written.
				boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && qr.get(x - 170, y - 90);
				frame[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void searchBarScanDecodesACameraFrameBeepsAndShowsIt() throws Exception {
		shadowOf(Runs.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		MainActivity main = openSearchBar();
		main.findViewById(R.id.scanBtn).performClick();
		Intent intent = Runs.nextStartedActivity();
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		// The callbacks are copied first so the loop is not disturbed if a callback changes the
		// holder's list.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(
				shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
			// Calling surfaceCreated by hand is what lets the capture screen open the camera; the
			// next lines read it back and expect the preview running.
			c.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		// A blank frame comes first, so the scanner must keep previewing and decode the frame that
		// follows.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		shadowOf(camera).invokePreviewCallback(frameWith("http://www.searchhub.example/app/42"));
		final TextView result = capture.findViewById(R.id.result_view);
		Runs.waitUntil(() -> result.getVisibility() == View.VISIBLE);
		assertEquals("http://www.searchhub.example/app/42", result.getText().toString());
		SoundPool sounds = ReflectionHelpers.getField(capture, "soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.beep));
		assertTrue(logged(" Erwei URI"));
		// After a successful decode the camera must be released.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void wifiCodeShowsItsNameAndEncryptionButNotItsPassword() {
		// Only create() is run, since the handler needs just an activity and no preview.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).create().get();
		Result code = new Result("WIFI:T:WPA;S:Home-5G;P:secret123;;", null, null, BarcodeFormat.QR_CODE);
		// The expected text holds the network name and the encryption type only; the code's P:
		// field is left out.
		assertEquals("网络名称\nHome-5G\n加密方式\nWPA",
				new WifiResultHandler(capture, ResultParser.parseResult(code)).getDisplayContents());
	}
}

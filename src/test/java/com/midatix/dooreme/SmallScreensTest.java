package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.midatix.dooreme.guide.GuideActivity;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	@Test
	public void theUpgradeScreenIsADialog() {
		Activity upgrade = Robolectric.buildActivity(UpgradeDialogActivity.class).setup().get();
		assertTrue(upgrade.getWindow().isFloating());
		// The first child of the content view is the dialog's layout; its first child holds the
		// prompt text.
		ViewGroup layout = (ViewGroup) ((ViewGroup) upgrade.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("发现新版本，是否更新？", ((TextView) layout.getChildAt(0)).getText().toString());
	}

	@Test
	public void aVideoLinkOpensVideoDownloadWithItsParameters() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("dooreme://video?vid=12&aid=3&video_name=news&url_down=http://v.example/12.mp4"));
		// Resolution with no flags uses the manifest's intent filters, so this shows which
		// activity answers the link.
		ResolveInfo handler = Runs.app().getPackageManager().resolveActivity(view, 0);
		assertEquals(VideoDownloadActivity.class.getName(), handler.activityInfo.name);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Standard output is swapped for a buffer to capture what the activity prints while it
		// parses the link, and the finally block restores it even if setup throws.
		System.setOut(new PrintStream(out, true));
		try {
			Robolectric.buildActivity(VideoDownloadActivity.class, view).setup();
		} finally {
			System.setOut(console);
		}
		// video_order is absent from the link, so it prints as null.
		assertTrue(out.toString(), out.toString().contains("vid:12 | aid:3 | video_order:null | video_name:news"));
		assertTrue(out.toString().contains("url_down:http://v.example/12.mp4"));
	}

	@Test
	public void theGuideClosesOnATapAndCountsAsRead() {
		AppController.guide(Robolectric.buildActivity(Activity.class).setup().get());
		Intent intent = Runs.nextStartedActivity();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		guide.findViewById(R.id.guideIv).performClick();
		assertTrue(guide.isFinishing());
		// After the tap, the guide counts as read.
		assertTrue(AppController.shouldGuideReaded());
	}
}

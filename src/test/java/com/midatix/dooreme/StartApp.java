/*
 * Drives the startup screen into the home screen under Robolectric with native graphics and writes
 * a PNG of each, so a person can look at how they render. The startup activity is set up and saved
 * first. The intent it starts is then handed to HomeActivity. The test waits until the current
 * trend picture holds a bitmap before saving, so the capture includes the image.
 */
package com.midatix.dooreme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import will.widget.RemoteImageView;

/**
 * Starts the app as its launcher would (README: the start command), with the stub server as its
 * backend and the device placed in Hangzhou, and saves what the home screen shows to
 * target/screens/home.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws IOException {
		Runs.placeDeviceInHangzhou();
		save(Robolectric.buildActivity(AppStartupActivity.class).setup().get(), "startup");
		// HomeActivity is built from the intent the startup activity actually started, not from a
		// bare intent, so it sees the same launch the app made.
		Intent next = Runs.nextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		ViewFlipper trends = home.findViewById(R.id.trendVf);
		final RemoteImageView picture = trends.getCurrentView().findViewById(R.id.trendIv);
		Runs.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
		System.out.println("Home shows the trend: "
				+ ((TextView) trends.getCurrentView().findViewById(R.id.queryTv)).getText());
		save(home, "home");
	}

	private static void save(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Exactly 720x1280 pixels is 360x640dp at the 2x xhdpi density set in @Config, so the
		// capture matches the configured screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// mkdirs creates target/screens on the first run; its result is ignored, so a directory
		// that already exists is fine.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}

/*
 * Tests the service widget placed through DrmAppWidgetProvider with the app_widget_service layout.
 * The first test checks its shortcuts and app categories, the cinema link built from the location
 * the tap finds, and a refresh started from the head logo with a fresh fix. The second test fills
 * the picture cache directory past its limit, with a folder as the oldest entry, and checks that
 * saving a picture still trims it.
 */
package com.midatix.dooreme.appwidget;

import static com.midatix.dooreme.appwidget.Launcher.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.Runs;
import com.midatix.dooreme.appwidget.parts.IntentActivity;
import com.midatix.dooreme.models.MyLocation;
import com.midatix.dooreme.sd.LimitImageSd;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import will.utils.location.LocManager;

@RunWith(RobolectricTestRunner.class)
public class ServeWidgetTest {
	@Test
	public void placedItShowsLifeAndAppCategoriesAndItsRefreshTheCitysOwn() {
		Runs.onWifi();
		Runs.clearStartedServices();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Launcher.agreed();
		// An empty MyLocation has no city or time, so the widget is placed before any fix.
		AppData.setLocation(new MyLocation());
		ReflectionHelpers.setStaticField(LocManager.class, "client", null);
		Launcher home = Launcher.home();
		// place() also runs the services that the widget's update broadcast started.
		int id = home.place(DrmAppWidgetProvider.class, R.layout.app_widget_service);
		View widget = home.view(id);
		assertEquals("美食|附近美食", texts(widget.findViewById(R.id.shortcut0)));
		assertEquals("更多", texts(widget.findViewById(R.id.shortcut3)));
		// The categories fill asynchronously, so this waits for the tenth cell, category9, before
		// reading the other cells.
		Runs.waitUntil(() -> "更多应用".equals(texts(widget.findViewById(R.id.category9))));
		assertEquals("娱乐.视频", texts(widget.findViewById(R.id.category0)));
		assertNotNull(((ImageView) widget.findViewById(R.id.category0).findViewById(R.id.ivCategoryIcon1)).getDrawable());

		// Placed before the first fix, the bundled cinema link takes the place the tap locates.
		Runs.placeDeviceInHangzhou();
		// The click starts IntentActivity, and building that activity handles the tap, which
		// locates the device before opening the link.
		widget.findViewById(R.id.shortcut2).performClick();
		Robolectric.buildActivity(IntentActivity.class, Runs.nextStartedActivity()).setup();
		// The geo parameter is the latitude and longitude of the placed device.
		assertEquals("http://m.dianyingyaoyao.com?tab=movie&city=%E6%9D%AD%E5%B7%9E%E5%B8%82&geo=30.2741,120.1551",
				Runs.nextStartedActivity().getStringExtra("appUrl"));

		// Refreshed with a fix of a minute ago: the categories of the city, three and "更多".
		MyLocation here = new MyLocation();
		here.city = "杭州市";
		here.latitude = 30.2741;
		here.longitude = 120.1551;
		// 60000 ms ago is a fix of one minute, fresh enough that the refresh uses this city.
		here.time = System.currentTimeMillis() - 60000;
		AppData.setLocation(here);
		// The logo tap goes through IntentActivity, which asks for a refresh service.
		// runStartedServices then runs it.
		Launcher.tap(widget.findViewById(R.id.head_logo_icon));
		Launcher.runStartedServices();
		ViewGroup refreshing = widget.findViewById(R.id.frmRefresh);
		// Waits until the new shortcuts are shown and the refresh frame has no children left.
		Runs.waitUntil(() -> texts(widget.findViewById(R.id.shortcut2)).startsWith("酒店") && refreshing.getChildCount() == 0);
		assertEquals("电影|附近影院与今日排片", texts(widget.findViewById(R.id.shortcut1)));
		assertEquals("更多", texts(widget.findViewById(R.id.shortcut3)));
		assertNotNull(((ImageView) widget.findViewById(R.id.shortcut0).findViewById(R.id.ivLocItemBtnIcon)).getDrawable());
		// Shortcut icons are fetched from the stub server, which logs each path it is asked for.
		assertTrue(Runs.SERVER.requests().contains("/img/nearby/life_meishi.png"));

		Intent page = Launcher.tap(widget.findViewById(R.id.shortcut1));
		assertEquals("http://m.dianyingyaoyao.com?tab=movie&city=%E6%9D%AD%E5%B7%9E%E5%B8%82&geo=30.2741,120.1551",
				page.getStringExtra("appUrl"));
	}

	@Test
	public void aFullPictureCacheWhoseOldestIsAFolderIsStillTrimmed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The directory is read by calling LimitImageSd's static getImagesDir through reflection.
		File dir = new File((String) ReflectionHelpers.callStaticMethod(LimitImageSd.class, "getImagesDir"));
		new File(dir, "folder").mkdir();
		// A modification time of 1000 ms makes the folder the oldest entry, ahead of the 100 new
		// files.
		new File(dir, "folder").setLastModified(1000);
		for (int i = 0; i < 100; i++) {
			new File(dir, "old" + i).createNewFile();
		}
		// A save that never ends fails here, not by hanging the run.
		Thread save = new Thread(() -> LimitImageSd.save(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "http://img.example/a.png", -9999));
		// A daemon thread does not keep the JVM alive if the save never returns.
		save.setDaemon(true);
		save.start();
		save.join(20000);
		// The directory held 101 entries before the save. 90 remaining shows trimming went past
		// the folder.
		assertEquals(90, dir.list().length);
	}
}

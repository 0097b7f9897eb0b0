/*
 * Tests the smart-folder tab of MainActivity and the data layer behind it. Installed apps are
 * sorted into folders from the bundled table, or by the stub's /apps/classify when the folders are
 * pulled to refresh. Folders open and close, web apps open, become favourites or get a home-screen
 * shortcut. CategoryAppTask's cache, table and server order is run directly, DBManager orders
 * favourites, and DataBaseHelper upgrades a version-1 database. open() keeps its controller in tab
 * so that a test can pause and resume the same activity. AppData.refreshCategories is a shared
 * static flag that decides whether the task asks the server, so setUp resets it before each test.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.db.DataBaseHelper;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.AppInfo;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.utils.CategoryAppTask;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The smart-folder tab as a user meets it, with apps installed on the device and the stub server
 * classifying what the bundled table doesn't know.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartFolderTest {
	/**
	 * Set by open(), so tests can pause and resume the activity that is on screen.
	 */
	private ActivityController<MainActivity> tab;

	@Before
	public void setUp() {
		Runs.onWifi();
		Runs.SERVER.clearLog();
		// refreshCategories is static and is left true by a test that sets it, so it is reset
		// here; while false, the task does not contact the server.
		AppData.refreshCategories = false;
	}


	/** Opens the smart-folder tab as the widget does, and waits for its folders. */
	private MainActivity open() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppController.openMainTab(from, false, 2);
		tab = Robolectric.buildActivity(MainActivity.class, Runs.nextStartedActivity()).setup();
		GridView folders = tab.get().findViewById(R.id.appsFolderGv);
		// The folder grid fills only after the background task finishes, so the test polls for an
		// adapter with at least one folder.
		Runs.waitUntil(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 0);
		settle();
		return tab.get();
	}

	/** Lets layout and the page's animations run. */
	private static void settle() {
		// Advancing the main looper's clock by a second runs delayed posts such as animations and
		// layout passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** The texts (view id) of a grid's items. */
	private static List<String> texts(Activity screen, int grid, int id) {
		GridView gv = screen.findViewById(grid);
		List<String> out = new ArrayList<>();
		// The adapter null check is made on every pass, so a grid with no adapter yields an empty
		// list.
		for (int i = 0; gv.getAdapter() != null && i < gv.getAdapter().getCount(); i++) {
			out.add(((TextView) gv.getAdapter().getView(i, null, gv).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static void openFolder(Activity screen, String category) {
		GridView folders = screen.findViewById(R.id.appsFolderGv);
		int at = texts(screen, R.id.appsFolderGv, R.id.title).indexOf(category);
		// The child index is used as the adapter position, which holds while the grid's first item
		// is its first child.
		folders.performItemClick(folders.getChildAt(at), at, at);
		settle();
	}

	private static void touch(View view, int action, float x, float y, long at) {
		long now = SystemClock.uptimeMillis();
		// at offsets the event time from now, giving the gesture its pace.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + at, action, x, y, 0));
	}

	/** Pulls the view down far enough to refresh it. */
	private static void pull(View pull) {
		// The pull goes down at y 10, moves at y 40, 140 … 840 (nine moves) and lifts at y 900
		// after 1000 ms, about 890 px in all.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 10, 0);
		for (int y = 40; y <= 900; y += 100) {
			touch(pull, MotionEvent.ACTION_MOVE, 100, y, y);
		}
		touch(pull, MotionEvent.ACTION_UP, 100, 900, 1000);
	}

	@Test
	public void theTabSortsInstalledAppsIntoFoldersFromTheBundledTable() {
		Runs.install("com.example.weixin", "微信");
		Runs.install("com.example.qqmusic", "QQ音乐");
		Runs.install("com.example.jizhang", "随手记");
		MainActivity screen = open();

		// WeChat and QQ Music are in the bundled table; 随手记 is not, so it lands in the catch-all
		// 综合.其他 folder.
		assertEquals(Arrays.asList("社交.博客", "音乐.电台", "综合.其他"),
				texts(screen, R.id.appsFolderGv, R.id.title));
		openFolder(screen, "综合.其他");
		assertEquals(Arrays.asList("随手记"), texts(screen, R.id.appsInFolderGv, R.id.nameTv));
		// What the bundled table knows needs no server.
		assertTrue(Runs.SERVER.requests().stream().noneMatch(r -> r.contains("/apps/classify")));
	}

	@Test
	public void pullingTheFoldersDownAsksTheServerForWhatTheTableDoesNotKnow() {
		Runs.install("com.example.weixin", "微信");
		Runs.install("com.example.zhihu", "知乎");
		Runs.install("com.example.jizhang", "随手记");
		MainActivity screen = open();
		// Only 微信 is in the bundled table at first; 知乎 and 随手记 share the catch-all folder until
		// the server classifies them.
		assertEquals(Arrays.asList("社交.博客", "综合.其他"), texts(screen, R.id.appsFolderGv, R.id.title));

		pull(screen.findViewById(R.id.mPullRefreshScrollView));
		// The refresh finishes in the background, so the test polls until more than two folders
		// show.
		Runs.waitUntil(() -> texts(screen, R.id.appsFolderGv, R.id.title).size() > 2);

		// The request log holds exact paths, so contains checks the classify request itself.
		assertTrue(Runs.SERVER.requests().contains("/searchapp/api/apps/classify"));
		List<String> folders = texts(screen, R.id.appsFolderGv, R.id.title);
		// The catch-all folder stays last after the server's folders are added.
		assertEquals("综合.其他", folders.get(folders.size() - 1));
		// The title list holds no raw "lifeservice" entry.
		assertFalse(folders.contains("lifeservice"));
		openFolder(screen, "社交.博客");
		assertEquals(Arrays.asList("微信", "知乎"), texts(screen, R.id.appsInFolderGv, R.id.nameTv));
		// The folder also lists web apps from the server's answer in their own grid.
		assertEquals(Arrays.asList("豆瓣", "知乎日报"), texts(screen, R.id.webAppsInFolderGv, R.id.app_name));
		// A finished refresh clears the flag.
		assertFalse(AppData.refreshCategories);
	}

	@Test
	public void aFolderClosedDuringARefreshStillGetsTheServersFolders() throws Exception {
		Runs.install("com.example.weixin", "微信");
		Runs.install("com.example.zhihu", "知乎");
		Runs.install("com.example.jizhang", "随手记");
		MainActivity screen = open();
		openFolder(screen, "社交.博客");
		// The server answers the refresh only once the folder has closed.
		String path = "/searchapp/api/apps/classify";
		// The stub's route table is read by reflection to keep the real handler, which is put back
		// afterwards.
		Map<String, HttpHandler> routes = ReflectionHelpers.getField(Runs.SERVER, "routes");
		HttpHandler real = routes.get(path);
		CountDownLatch closed = new CountDownLatch(1);
		// The replacement handler blocks on the latch until the folder has closed, then hands the
		// exchange to the real handler.
		Runs.SERVER.route(path, ex -> {
			try {
				closed.await();
			} catch (InterruptedException e) {
				// HttpHandler.handle can throw only IOException, so the interrupt is wrapped.
				throw new IOException(e);
			}
			real.handle(ex);
		});
		try {
			pull(screen.findViewById(R.id.mPullRefreshScrollView));
			// The request has reached the stub and is now held there, so the folder closes while
			// the refresh is still waiting.
			Runs.waitUntil(() -> Runs.SERVER.requests().contains(path));
			screen.findViewById(R.id.folderTopLayout).performClick();
		} finally {
			// Restoring the route and releasing the latch in finally keeps the server thread from
			// being left blocked if a step fails.
			Runs.SERVER.route(path, real);
			closed.countDown();
		}
		settle();
		// The server's folders still arrive after the folder closed in the middle of the refresh.
		Runs.waitUntil(() -> texts(screen, R.id.appsFolderGv, R.id.title).size() > 2);
		assertFalse(AppData.refreshCategories);
	}

	@Test
	public void aFolderOpensOnATapAndClosesOnItsTopOrAFlingDown() {
		Runs.install("com.example.weixin", "微信");
		Runs.install("com.example.qqmusic", "QQ音乐");
		MainActivity screen = open();
		View folder = screen.findViewById(R.id.folderLayout);

		openFolder(screen, "音乐.电台");
		assertEquals(View.VISIBLE, folder.getVisibility());
		assertEquals(Arrays.asList("QQ音乐"), texts(screen, R.id.appsInFolderGv, R.id.nameTv));
		// Tapping the folder's top bar closes it.
		screen.findViewById(R.id.folderTopLayout).performClick();
		settle();
		assertEquals(View.GONE, folder.getVisibility());

		openFolder(screen, "社交.博客");
		assertEquals(Arrays.asList("微信"), texts(screen, R.id.appsInFolderGv, R.id.nameTv));
		// The host hands its touches to the page: a fling down closes the folder.
		View decor = screen.getWindow().getDecorView();
		// A 200 px move down within 40 ms, sent to the decor view, is enough for the page to take
		// it as a fling down.
		touch(decor, MotionEvent.ACTION_DOWN, 200, 300, 0);
		touch(decor, MotionEvent.ACTION_MOVE, 200, 400, 20);
		touch(decor, MotionEvent.ACTION_UP, 200, 500, 40);
		settle();
		assertEquals(View.GONE, folder.getVisibility());
	}

	@Test
	public void tappingAWebAppOpensItAndMakesItAFavourite() throws Exception {
		// Nothing the bundled table knows: the first load asks the server.
		Runs.install("com.example.zhihu", "知乎");
		MainActivity screen = open();
		assertEquals(View.GONE, screen.findViewById(R.id.favWebLayout).getVisibility());
		openFolder(screen, "社交.博客");

		GridView web = screen.findViewById(R.id.webAppsInFolderGv);
		// Item 1 is 知乎日报; the grid lists 豆瓣 first.
		web.performItemClick(web.getChildAt(1), 1, 1);
		// The page is started from the tab's activity, so its shadow holds the intent.
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebSiteActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://daily.zhihu.example/", page.getStringExtra("appUrl"));
		// Opened without a search, the page logs nothing and no worker thread dies.
		List<Throwable> died = Collections.synchronizedList(new ArrayList<>());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// A default handler catches exceptions from other threads, and the 300 ms sleep gives the
		// page's workers time to run or die.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		try {
			Robolectric.buildActivity(WebSiteActivity.class, page).setup();
			Thread.sleep(300);
		} finally {
			// The earlier default handler is restored even if the page's setup throws.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(List.of(), died);
		// With no search query, the page sends no visit log.
		assertTrue(Runs.SERVER.requests().stream().noneMatch(r -> r.contains("/log/uc")));

		// Back from the page, the favourites show it.
		tab.pause().resume();
		settle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.favWebLayout).getVisibility());
		assertEquals(Arrays.asList("知乎日报"), texts(screen, R.id.appsFavGv, R.id.nameTv));
	}

	@Test
	public void aLongPressOnAWebAppPutsItsShortcutOnTheHomeScreen() {
		Runs.install("com.example.zhihu", "知乎");
		MainActivity screen = open();
		openFolder(screen, "社交.博客");

		GridView web = screen.findViewById(R.id.webAppsInFolderGv);
		View item = web.getChildAt(0);
		touch(web, MotionEvent.ACTION_DOWN, item.getLeft() + 5, item.getTop() + 5, 0);
		// Holding the press for a second of looper time passes the long-press timeout before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(web, MotionEvent.ACTION_UP, item.getLeft() + 5, item.getTop() + 5, 1000);

		List<Intent> sent = shadowOf(AppApplication.Instance()).getBroadcastIntents();
		// The shortcut is the last broadcast sent.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("豆瓣", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("http://m.douban.example/", opens.getDataString());
	}

	/** Runs the folders' task (the cache, then the server when due): {cached, from the server}. */
	private static List<ArrayList<CategoryApps>> classify() {
		final List<ArrayList<CategoryApps>> got = new ArrayList<>();
		// Only onLoadComplete is used: it records the cached folders, then the server's updates.
		new CategoryAppTask(Runs.app(), true, true, new CategoryAppTask.TaskListener() {
			public void onLoadStart() {
			}

			public void onLoadProgress(Integer[] p, ArrayList<CategoryApps> cache, ArrayList<App> ui) {
			}

			public void onLoadFinished(ApiResult r, ArrayList<CategoryApps> cache, ArrayList<CategoryApps> updates) {
			}

			public void onLoadComplete(ApiResult r, ArrayList<CategoryApps> cache,
					ArrayList<CategoryApps> updates, ArrayList<App> apps) {
				got.add(cache);
				got.add(updates);
			}
		}).execute();
		// waitUntil runs the main looper, which delivers the task's completion callback.
		Runs.waitUntil(() -> !got.isEmpty());
		return got;
	}

	/** The folder that holds the installed app of that name (null if none). */
	private static String folderOf(List<CategoryApps> folders, String name) {
		for (CategoryApps folder : folders) {
			for (App app : folder.featuredApps) {
				if (name.equals(app.name)) {
					// Returns the folder's categoryId, not its display title.
					return folder.categoryId;
				}
			}
		}
		return null;
	}

	@Test
	public void anAppsFolderComesFromTheCacheThenTheBundledTableThenTheServer() {
		Runs.install("com.example.weixin", "微信");
		Runs.install("com.example.qqmusic", "QQ音乐");
		Runs.install("com.example.zhihu", "知乎");
		App cached = new App(true);
		cached.name = "微信";
		cached.category = "娱乐.视频";
		cached.appInfo = new AppInfo();
		cached.appInfo.setPkgName("com.example.weixin");
		// A cached entry puts 微信 in 娱乐.视频, which overrides the bundled table's folder.
		DBManager.saveApps(new ArrayList<>(Arrays.asList(cached)));

		// Two runs: the second reads the cache the first wrote, and neither run has updates while
		// the flag is false.
		for (int run = 0; run < 2; run++) {
			List<ArrayList<CategoryApps>> got = classify();
			assertEquals("run " + run, "娱乐.视频", folderOf(got.get(0), "微信"));
			assertEquals("音乐.电台", folderOf(got.get(0), "QQ音乐"));
			assertEquals("综合.其他", folderOf(got.get(0), "知乎"));
			assertEquals(null, got.get(1));
		}
		// With the flag false, no request at all reaches the server.
		assertTrue(Runs.SERVER.requests().isEmpty());

		AppData.refreshCategories = true;
		// With the flag set, the server's updates move 知乎 into 社交.博客.
		assertEquals("社交.博客", folderOf(classify().get(1), "知乎"));
		AppData.refreshCategories = false;
		// The server's answer is the cache from then on.
		assertEquals("社交.博客", folderOf(classify().get(0), "知乎"));
		assertEquals(1, Runs.SERVER.requests().stream().filter(r -> r.contains("/apps/classify")).count());
	}

	@Test
	public void favouritesComeMostClickedFirst() {
		String[][] clicks = { { "201", "豆瓣", "1" }, { "202", "知乎日报", "3" }, { "203", "4399小游戏", "2" } };
		for (String[] c : clicks) {
			App app = new App(false);
			app.id = c[0];
			app.name = c[1];
			// Each click raises count before it is recorded, giving 豆瓣 1 click, 知乎日报 3 and 4399小游戏
			// 2.
			for (int i = 0; i < Integer.parseInt(c[2]); i++) {
				app.count++;
				DBManager.recordFavoriteClick(app);
			}
		}
		ArrayList<App> favourites = new ArrayList<>();
		// Favourites come back by click count, highest first: 知乎日报 (3), 4399小游戏 (2), 豆瓣 (1), up to
		// the limit of 8.
		DBManager.loadFavorites(8, favourites);
		assertEquals("知乎日报", favourites.get(0).name);
		assertEquals(3, favourites.get(0).count);
		assertEquals("4399小游戏", favourites.get(1).name);
		assertEquals("豆瓣", favourites.get(2).name);
		favourites.clear();
		// A limit of 2 returns only the two most-clicked apps.
		DBManager.loadFavorites(2, favourites);
		assertEquals(2, favourites.size());
	}

	@Test
	public void aVersionOneDatabaseUpgradesWithItsFavourites() {
		SQLiteDatabase v1 = Runs.app().openOrCreateDatabase("v1.db", 0, null);
		// The version-1 favourites table has no intro column.
		v1.execSQL("CREATE TABLE favorite_webapp (_id INTEGER PRIMARY KEY, favWebappId TEXT UNIQUE, name TEXT, appUrl TEXT, revision INTEGER, category TEXT, clickCount INTEGER)");
		v1.execSQL("CREATE TABLE webapps (_id INTEGER PRIMARY KEY, webappId TEXT UNIQUE, name TEXT, appUrl TEXT, revision INTEGER, category TEXT)");
		v1.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY, pkgName TEXT UNIQUE, name TEXT, category TEXT, downloads INTEGER, clickCount INTEGER)");
		v1.execSQL("INSERT INTO favorite_webapp (favWebappId, name) VALUES ('201', '豆瓣')");
		// Version 1 is stored so that opening the file with DataBaseHelper runs its upgrade.
		v1.setVersion(1);
		v1.close();
		// Selecting intro succeeds only if the upgrade added that column, and the row saved before
		// the upgrade is still there.
		Cursor c = new DataBaseHelper(Runs.app(), "v1.db").getWritableDatabase().rawQuery("SELECT name, intro FROM favorite_webapp", null);
		assertTrue(c.moveToFirst());
		assertEquals("豆瓣", c.getString(0));
		c.close();
	}
}

/*
 * Robolectric tests of MainActivity's tabs and the code behind them, with the stub server from
 * Runs answering. The tests cover the trend tab's hot words and apps, the folder page, the news
 * list and its store, the search bar with its history and menu, the upload of usage lines, and
 * hot-word heat bars. widget() builds a plain activity on wifi, AppController starts MainActivity
 * from it, and started() builds the screen from the recorded intent. This way the tab and extras
 * come from the app's own routing. Several tests read or change state shared through AppData,
 * DBManager and preferences.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midatix.dooreme.adapter.HotwordGvAdapter;
import com.midatix.dooreme.adapter.NewsesLvAdapter;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.fragments.SearchbarFragement;
import com.midatix.dooreme.history.History;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.Hotword;
import com.midatix.dooreme.models.News;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import stubserver.TabsApi;
import will.utils.CalendarUtil;
import will.widget.InstantAutoComplete;

/** The main tabs, opened as the widget opens them, with the stub server behind them. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	static Activity widget() {
		// The device is put on wifi before the host activity is built, so everything started from
		// it runs with that network state.
		Runs.onWifi();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The screen AppController started, built from its intent. */
	static MainActivity started() {
		// Fails here if AppController started anything but MainActivity; building from the intent
		// carries over its tab and extras.
		Intent intent = Runs.nextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static MainActivity openMainTab(int tab) {
		AppController.openMainTab(widget(), false, tab);
		return started();
	}

	static ListAdapter newsRows(MainActivity main) {
		// The pull-to-refresh view wraps a ListView whose adapter is a HeaderViewListAdapter
		// around the app's own. This unwraps it, or returns null while no adapter is set yet,
		// which the waits below allow for.
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.newssLv)).getRefreshableView();
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void trendTabShowsHotWordsAndAppsAndAWordSearchesOrOpensItsLink() {
		MainActivity main = openMainTab(1);
		final GridView words = main.findViewById(R.id.hotwordGv);
		final GridView apps = main.findViewById(R.id.hotAppGv);
		// Both grids are filled: 10 hot words and 8 hot apps.
		Runs.waitUntil(() -> words.getCount() == 10 && apps.getCount() == 8);

		assertEquals(View.VISIBLE, main.findViewById(R.id.trendPage).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.locPage).getVisibility());
		View tab = ((ViewGroup) main.findViewById(R.id.tabContainer)).getChildAt(1);
		assertTrue(tab.isSelected());
		assertEquals("热点", ((TextView) tab.findViewById(R.id.tv_tabitem_name)).getText().toString());
		// Loading also stores today's date as yyyyMMdd for the hot apps and saves the 10 words in
		// the database.
		assertEquals(CalendarUtil.formatNow("yyyyMMdd"), AppController.getHotappsDate());
		assertEquals(10, DBManager.loadHotwords(false).size());

		// Which batch is shown depends on the words an earlier page kept; each has both kinds.
		ArrayList<Hotword> shown = ((HotwordGvAdapter) words.getAdapter()).getData();
		// plain stops at the first word without a link and linked at the first with one. Each loop
		// needs the batch to hold both kinds, or it runs past the end and throws.
		int plain = 0, linked = 0;
		while (shown.get(plain).link != null) {
			plain++;
		}
		while (shown.get(linked).link == null) {
			linked++;
		}
		// A word without a link starts a search on its keyword; a word with one opens
		// WebSiteActivity on that link.
		words.performItemClick(null, plain, plain);
		Intent search = Runs.nextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(shown.get(plain).keyword, search.getStringExtra("query"));
		words.performItemClick(null, linked, linked);
		Intent site = Runs.nextStartedActivity();
		assertEquals(WebSiteActivity.class.getName(), site.getComponent().getClassName());
		assertEquals(shown.get(linked).link, site.getStringExtra("appUrl"));

		// Another tab ends these pages and shows its own.
		tab = ((ViewGroup) main.findViewById(R.id.tabContainer)).getChildAt(3);
		tab.performClick();
		assertTrue(tab.isSelected());
		assertEquals(View.GONE, main.findViewById(R.id.trendPage).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lifePage).getVisibility());
	}

	@Test
	public void openMainCategoryOpensTheFolderOfTheCategoryAndOpenMainTabReusesTheScreen() {
		// openMainCategory with TAB_FOLDER and a category name opens the folder page for that
		// category.
		AppController.openMainCategory(widget(), false, MainActivity.TAB_FOLDER, "新闻.资讯");
		Intent intent = Runs.nextStartedActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.folderPage).getVisibility());
		// The folder opens 80 ms after the folders show: the clock moves on while waiting.
		Runs.waitUntil(() -> {
			// Each pass moves the main looper 100 ms, more than the 80 ms delay, so a single pass
			// can already see the folder.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return main.findViewById(R.id.folderLayout).getVisibility() == View.VISIBLE;
		});
		GridView webApps = main.findViewById(R.id.webAppsInFolderGv);
		// The folder's first web app belongs to the requested category.
		assertEquals("新闻.资讯", ((App) webApps.getAdapter().getItem(0)).category);

		AppController.openMainTab(main, false, 1);
		intent = Runs.nextStartedActivity();
		// Started from MainActivity itself, the tab intent carries FLAG_ACTIVITY_SINGLE_TOP. The
		// existing screen therefore takes it through newIntent, hiding the folder and showing the
		// news page with tab 1 selected.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		controller.newIntent(intent);
		assertEquals(View.GONE, main.findViewById(R.id.folderPage).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.newsPage).getVisibility());
		assertTrue(((ViewGroup) main.findViewById(R.id.tabContainer)).getChildAt(1).isSelected());
	}

	@Test
	public void newsTabShowsStoredNewsThenAsksForNewerAndATipOpensItsPage() {
		MainActivity main = openMainTab(1);
		// The stub serves three days of news, one row each.
		Runs.waitUntil(() -> newsRows(main) != null && newsRows(main).getCount() == 3);
		View row = newsRows(main).getView(0, null, null);
		// A day-only startTime such as 20250110 reads as month and day; compare the afternoon
		// test, where a time follows.
		assertEquals("01月10日", ((TextView) row.findViewById(R.id.date)).getText().toString());
		assertEquals("城市地铁新线开通", ((TextView) ((ViewGroup) row.findViewById(R.id.flip2))
				.getChildAt(0).findViewById(R.id.title)).getText().toString());

		((ViewGroup) row.findViewById(R.id.flip2)).getChildAt(0).performClick();
		assertEquals("http://news.example/20250110/2", Runs.nextStartedActivity().getStringExtra("appUrl"));
		row.findViewById(R.id.container).performClick();
		assertEquals(AppController.getMoreNewsUrl(), Runs.nextStartedActivity().getStringExtra("appUrl"));

		// Opened again, the stored news shows at once and only newer news is asked for.
		Runs.SERVER.clearLog();
		MainActivity again = openMainTab(1);
		// The second screen shows the 3 stored rows at once, before any answer arrives.
		assertEquals(3, newsRows(again).getCount());
		PullToRefreshListView list = again.findViewById(R.id.newssLv);
		Runs.waitUntil(() -> !list.isRefreshing());
		// The only news request waits for the refresh to end and asks with since= set to the
		// latest news time the first load stored.
		assertTrue(Runs.SERVER.requests().contains("/searchapp/api/news/latest?since=1736490600"));
	}

	@Test
	public void aNewsRowFlipsOnlyWhileShownWithMoreThanFourTipsAndIsBoundFromItsFirstPages() {
		MainActivity main = openMainTab(1);
		Runs.waitUntil(() -> newsRows(main) != null && newsRows(main).getCount() == 3);
		NewsesLvAdapter adapter = (NewsesLvAdapter) newsRows(main);
		// The second stored day is bound alone, so the attached list's first row shows it.
		News day = DBManager.loadNews().get(1);
		adapter.setData(new ArrayList<>(Arrays.asList(day)));
		// This view is built but never attached to the list, so it stands for a row scrolled off.
		View off = adapter.getView(0, null, null);
		// After 5 s of main-looper time, the attached row's first flipper has moved from page 0 to
		// page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.newssLv)).getRefreshableView();
		ViewFlipper shown = list.getChildAt(0).findViewById(R.id.flip1);
		assertEquals(1, shown.getDisplayedChild());

		// The same row bound again to a day of one tip: its first page, and no more flips.
		day.tips.subList(1, day.tips.size()).clear();
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shown.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, shown.getDisplayedChild());
		// A row outside the list (as one scrolled off) never flipped.
		assertEquals(0, ((ViewFlipper) off.findViewById(R.id.flip1)).getDisplayedChild());
	}

	@Test
	public void aNewsTimeInTheAfternoonReadsInTwentyFourHours() {
		NewsesLvAdapter adapter = new NewsesLvAdapter(widget(), 100);
		News day = new News();
		// startTime here is yyyyMMddHHmmss, 2025-01-10 15:30:00; the hour shows as 15, not 3.
		day.startTime = 20250110153000L;
		adapter.setData(new ArrayList<>(Arrays.asList(day)));
		assertEquals("01月10日 15:30", ((TextView) adapter.getView(0, null, null).findViewById(R.id.date)).getText().toString());
	}

	@Test
	public void searchBarSuggestsSearchesAndClearsTheOneHistory() {
		// History starts empty, so the clear step below removes the only entry.
		AppData.historyList.clear();
		// SEARCH_APPS with no query opens MainActivity with the search box focused.
		AppController.startSearch(widget(), AppController.SEARCH_APPS, null, false);
		MainActivity main = started();
		final InstantAutoComplete box = main.findViewById(R.id.searchEt);
		assertTrue(box.isFocused());

		box.setText("外卖");
		// Typing waits until the box's adapter holds two suggestions.
		Runs.waitUntil(() -> box.getAdapter() != null && box.getAdapter().getCount() == 2);
		assertEquals("美团外卖", box.getAdapter().getItem(1));
		// The search button sends the typed text as query and records it as the only history
		// entry.
		main.findViewById(R.id.searchBtn).performClick();
		Intent search = Runs.nextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("外卖", search.getStringExtra("query"));
		assertEquals(Arrays.asList("外卖"), AppData.historyQuerys);

		// Tapping the box shows the history strip of three views; its middle one clears the
		// history both in AppData and in preferences under PREFS_SEARCH_HISTORY.
		box.performClick();
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.historyLv)).getChildAt(0);
		assertEquals(3, strip.getChildCount());
		strip.getChildAt(1).performClick();
		assertTrue(AppData.historyQuerys.isEmpty());
		assertFalse(AppApplication.Instance().prefs.contains(AppController.PREFS_SEARCH_HISTORY));

		// A host can hide the menu button, and show it again.
		SearchbarFragement bar = (SearchbarFragement) main.getSupportFragmentManager().findFragmentById(R.id.searchbarFragment);
		bar.showMenuButton(false);
		assertEquals(View.GONE, main.findViewById(R.id.menuBtn).getVisibility());
		bar.showMenuButton(true);

		// The menu: settings, then exit, which kills the app.
		main.findViewById(R.id.menuBtn).performClick();
		View menu = shadowOf(AppApplication.Instance()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.menu_item_settings).performClick();
		assertEquals(SettingActivity.class.getName(), Runs.nextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.menuBtn).performClick();
		menu.findViewById(R.id.menu_item_exit).performClick();
		assertTrue(main.isFinishing());
		// Robolectric's ShadowProcess records the kill of this pid rather than ending the test
		// JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void storedUsageLinesGoUpWhenTheTabsOpenAndLiveOnesByTen() {
		// After pending lines are flushed, exactly one EWidget line sits in the log table.
		History.flushPending();
		History.sendEWidgetLog("fromWidgetMic", true);
		assertEquals(1, DBManager.loadLogs().size());

		openMainTab(1);
		// Opening a tab uploads the stored lines and empties the table; the stub then holds a line
		// ending in the EWidget entry.
		Runs.waitUntil(() -> DBManager.loadLogs().isEmpty());
		assertTrue(TabsApi.historyLines().stream().anyMatch(l -> l.endsWith(" EWidget fromWidgetMic")));

		// Ten search lines are logged with no tab opened in between, and the wait passes only when
		// all ten have reached the stub.
		for (int i = 0; i < 10; i++) {
			History.sendSLog("q" + i);
		}
		Runs.waitUntil(() -> TabsApi.historyLines().stream().filter(l -> l.matches(".* S q[0-9]")).count() == 10);
	}

	static Hotword word(int weight) {
		Hotword w = new Hotword();
		// The keyword is built from the weight, so each word's name shows its weight.
		w.keyword = "w" + weight;
		w.weight = weight;
		return w;
	}

	static ProgressBar bar(HotwordGvAdapter adapter, int position) {
		// Each call builds a fresh row view, with no view to recycle.
		return (ProgressBar) adapter.getView(position, null, null).findViewById(R.id.progress);
	}

	static int barColor(ProgressBar bar) {
		// Layer android.R.id.progress of the bar's drawable is a ClipDrawable around a
		// GradientDrawable, whose colour is the fill.
		ClipDrawable fill = (ClipDrawable) ((LayerDrawable) bar.getProgressDrawable())
				.findDrawableByLayerId(android.R.id.progress);
		return ((GradientDrawable) fill.getDrawable()).getColor().getDefaultColor();
	}

	@Test
	public void hotWordHeatIsAShareOfTheLargestWeightSeenInThreeColours() {
		HotwordGvAdapter adapter = new HotwordGvAdapter(widget());
		adapter.setData(new ArrayList<>(Arrays.asList(word(12), word(5), word(3), word(0))));
		// Progress is weight times 100 over the largest weight, truncated: 12 gives 100, 5 gives
		// 500/12 = 41, 3 gives 25. The three rows get three different fill colours.
		assertEquals(100, bar(adapter, 0).getProgress());
		assertEquals(0xffdc3c32, barColor(bar(adapter, 0)));
		assertEquals(41, bar(adapter, 1).getProgress());
		assertEquals(0xffe6b400, barColor(bar(adapter, 1)));
		assertEquals(25, bar(adapter, 2).getProgress());
		assertEquals(0xff2ea050, barColor(bar(adapter, 2)));
		// A weight of 0 hides the count layout instead of drawing an empty bar.
		assertEquals(View.GONE, adapter.getView(3, null, null).findViewById(R.id.count_layout).getVisibility());

		// A later list with lighter words is still measured against 12.
		adapter.setData(new ArrayList<>(Arrays.asList(word(6))));
		// The new list's 6 is measured against the 12 kept from before: 600/12 = 50, not 100.
		assertEquals(50, bar(adapter, 0).getProgress());
	}

	@Test
	public void newsKeepsTheNewestThreeDaysAndAsksOnlyForNewerOnes() {
		Runs.onWifi();
		ApiResult result = new ApiResult();
		// A since of 0 asks for all news; the call returns true and stores the days.
		assertTrue(DooreMeApi.loadNews(result, 0));
		ArrayList<Long> days = new ArrayList<>();
		for (News news : DBManager.loadNews()) {
			days.add(news.startTime);
		}
		// Three days are kept, newest first, and the latest news time is recorded.
		assertEquals(Arrays.asList(20250110L, 20250109L, 20250108L), days);
		assertEquals(3, DBManager.loadNews().get(0).tips.size());
		assertEquals(1736490600L, AppController.getLastestNewsTime());

		// Asked again from that time, loadNews returns false without an error and the store still
		// holds 3 days.
		assertFalse(DooreMeApi.loadNews(result, AppController.getLastestNewsTime()));
		assertTrue(result.hasNoError());
		assertEquals(3, DBManager.loadNews().size());
	}
}

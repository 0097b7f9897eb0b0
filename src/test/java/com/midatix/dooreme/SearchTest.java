/*
 * Drives the search screens end to end against the stub server that Runs sets up: suggestions in
 * the search bars, results grouped by category, the history strip and its stored copy, category
 * tiles, opening a result, retrying after a failed search, and DooreMeApi.getApps called directly.
 * Each test builds its activities from the intents the app itself starts, which
 * Runs.nextStartedActivity collects. It then waits with Runs.waitUntil on the result ViewFlipper
 * before it reads any adapter. The helpers at the end turn views and models into plain strings or
 * lists, so assertions compare simple values.
 */
package com.midatix.dooreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.midatix.dooreme.adapter.AppAdapter;
import com.midatix.dooreme.adapter.SearchResultCategoryLvAdapter;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.AppInfo;
import com.midatix.dooreme.models.Category;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Outages;
import will.utils.AndroidUtils;
import will.widget.InstantAutoComplete;
import will.widget.RemoteImageView;

/** Search: suggestions, results by keyword and by category, history, opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void fresh() {
		// Each test begins with Wi-Fi as the active network, because the app's requests go through
		// the connectivity it sees.
		Runs.onWifi();
		// AppData.historyQuerys is a static list that outlives a single test, so it is emptied
		// here so no earlier queries show up.
		AppData.historyQuerys.clear();
	}

	@Test
	public void typingShowsSuggestionsOnHomeAndInTheSearchBar() {
		// onScreen is needed here and not plain setup: the suggestion dropdown shows only in a
		// started, focused and visible window.
		HomeActivity home = onScreen(Robolectric.buildActivity(HomeActivity.class));
		// Typing "票" yields these three suggestions, in this order, as the dropdown's adapter
		// lists them once the popup shows.
		assertEquals(Arrays.asList("电影票", "火车票", "机票"), suggestions(home.findViewById(R.id.searchEt), "票"));
		SearchResultActivity result = results("外卖", 0);
		assertEquals(Arrays.asList("外卖", "美团外卖"), suggestions(result.findViewById(R.id.searchEt), "外卖"));
	}

	@Test
	public void searchingAKeywordListsAppsByCategoryWithBackgroundAndHistory() {
		// Plain setup is enough here because no dropdown is read.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((TextView) home.findViewById(R.id.searchEt)).setText("外卖");
		// The search button's handler ignores its view, so null is passed; the click starts
		// SearchResultActivity, and that intent is caught next.
		home.clickBtnSearch(null);
		Intent next = Runs.nextStartedActivity();
		// The result screen is built from the intent the home screen started, so the query extras
		// it put in are the ones used.
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
		List<CategoryApps> groups = shownGroups(result);
		assertEquals(1, groups.size());
		assertEquals("美食", groups.get(0).category);
		assertEquals("119,121", ids(groups.get(0).apps));
		final RemoteImageView icon = cell(result, 0).findViewById(R.id.iconIv);
		final RemoteImageView bg = result.findViewById(R.id.appsBgIv);
		// The icon and the background hold some other drawable until their downloads from the stub
		// decode, so the test polls until both are BitmapDrawables.
		Runs.waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable && bg.getDrawable() instanceof BitmapDrawable);
		// The background image is fetched by a path named after the category, and the request log
		// shows it.
		assertTrue(Runs.SERVER.requests().toString().contains("/searchapp/api/img/bg/meishi.png"));
		assertEquals(Arrays.asList("外卖"), AppData.historyQuerys);
	}

	@Test
	public void historyStripSearchesAgainClearsAndSurvivesARestart() {
		// First search "外卖" (type 0), then search "音乐" from the result screen's own bar.
		SearchResultActivity result = results("外卖", 0);
		((TextView) result.findViewById(R.id.searchEt)).setText("音乐");
		result.findViewById(R.id.searchBtn).performClick();
		// Waiting for the second result list also waits for its history entry to be stored before
		// the restart below.
		shownGroups(result);
		// restart: the process comes back with the stored history
		AppData.historyQuerys.clear();
		// Running onCreate again reloads history from preferences, newest first, so "音乐" comes
		// before "外卖".
		AppApplication.Instance().onCreate();
		assertEquals(Arrays.asList("音乐", "外卖"), AppData.historyQuerys);

		result = results("健康", 1);
		View et = result.findViewById(R.id.searchEt);
		// Focusing the search field is what shows the history strip.
		et.requestFocus();
		// The strip is the first child of historyLv; its children are the history entries followed
		// by the clear and cancel items.
		ViewGroup strip = (ViewGroup) ((ViewGroup) result.findViewById(R.id.historyLv)).getChildAt(0);
		assertEquals(View.VISIBLE, result.findViewById(R.id.historyLv).getVisibility());
		assertEquals(Arrays.asList("音乐", "外卖", "清除历史", "取消"), texts(strip));
		// The log is cleared so that the request check below sees only the search this tap starts.
		Runs.SERVER.clearLog();
		// Child 1 is "外卖", because child 0 is "音乐".
		strip.getChildAt(1).performClick();
		assertEquals("美食", shownGroups(result).get(0).category);
		assertTrue(Runs.SERVER.requests().toString().contains("/search/apps?query=外卖"));

		// Losing and regaining focus rebuilds the strip, so a fresh reference is taken.
		et.clearFocus();
		et.requestFocus();
		strip = (ViewGroup) ((ViewGroup) result.findViewById(R.id.historyLv)).getChildAt(0);
		// With two entries, child 2 is the "清除历史" (clear) item.
		strip.getChildAt(2).performClick();
		assertEquals(0, AppData.historyQuerys.size());
		// Clearing removes the stored key entirely, so getString falls back to the null default.
		assertNull(AppApplication.Instance().prefs.getString(AppController.PREFS_SEARCH_HISTORY, null));
	}

	@Test
	public void categoryTilesRunACategorySearch() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The category button's handler also ignores its view; it starts CategoryActivity, whose
		// intent is collected next.
		home.clickBtnCatetory(null);
		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, Runs.nextStartedActivity()).setup().get();
		List<View> tiles = tiles(categories);
		assertEquals(Arrays.asList("生活", "新闻", "购物", "旅游", "音乐"), tileNames(tiles));
		// The first tile is a GradientDrawable whose first colour is this ARGB value.
		assertEquals(0xfff0640e, ((GradientDrawable) tiles.get(0).getBackground()).getColors()[0]);
		// Tile 3 is "旅游".
		tiles.get(3).performClick();
		Intent next = Runs.nextStartedActivity();
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
		final ViewFlipper vf = result.findViewById(R.id.appsVf);
		// Displayed child 2 is the loaded state; for a category search the apps fill the appsGv
		// grid rather than the grouped list.
		Runs.waitUntil(() -> vf.getDisplayedChild() == 2);
		GridView grid = result.findViewById(R.id.appsGv);
		assertEquals("114,115,116,117", ids(((AppAdapter) grid.getAdapter()).getList()));
		assertEquals("旅游", ((TextView) result.findViewById(R.id.queryTv)).getText().toString());
	}

	@Test
	public void aResultOpensTheInstalledAppOrTheWebAppInTheBrowser() {
		// The app is installed under the label "QQ音乐", so the first result can open it instead of
		// a web page.
		Runs.install("com.example.qqmusic", "QQ音乐");
		SearchResultActivity result = results("音乐", 0);
		List<CategoryApps> groups = shownGroups(result);
		assertEquals("125,126,127,128", ids(groups.get(0).apps));
		cell(result, 0).findViewById(R.id.triggerBtn).performClick();
		assertEquals("com.example.qqmusic", Runs.nextStartedActivity().getComponent().getPackageName());
		// Uninstalled since the list was made: the tap starts nothing.
		shadowOf(Runs.app().getPackageManager()).removeActivity(new ComponentName("com.example.qqmusic", "com.example.qqmusic.Main"));
		shadowOf(Runs.app().getPackageManager()).removePackage("com.example.qqmusic");
		cell(result, 0).findViewById(R.id.triggerBtn).performClick();
		// A null next activity means the second tap started nothing.
		assertNull(shadowOf(AppApplication.Instance()).getNextStartedActivity());

		// Cell 1 is a web app, so it opens WebSiteActivity instead of a package.
		cell(result, 1).findViewById(R.id.triggerBtn).performClick();
		Intent web = Runs.nextStartedActivity();
		assertEquals(WebSiteActivity.class.getName(), web.getComponent().getClassName());
		// The log is cleared so that the check below finds the visit log sent by the site page
		// itself.
		Runs.SERVER.clearLog();
		WebSiteActivity site = Robolectric.buildActivity(WebSiteActivity.class, web).setup().get();
		WebView wv = site.findViewById(R.id.webView);
		assertEquals("http://m.kugou.example/", shadowOf(wv).getLastLoadedUrl());
		// The site page logs the visit with the app id and the query that found it.
		Runs.waitUntil(() -> Runs.SERVER.requests().stream().anyMatch(r -> r.contains("/log/uc?appid=126&query=音乐")));
	}

	@Test
	public void aFailedSearchOffersARetryThatSearchesAgain() {
		// The outage set on the shared server makes the screen's search fail first, so the flipper
		// lands on its error child.
		Outages.failAppSearches(Runs.SERVER, 2);
		SearchResultActivity result = results("外卖", 0);
		final ViewFlipper vf = result.findViewById(R.id.appsVf);
		// Child 1 is the error view; its second child is the retry control tapped next.
		Runs.waitUntil(() -> vf.getDisplayedChild() == 1);
		((ViewGroup) vf.getChildAt(1)).getChildAt(1).performClick();
		// After the retry, shownGroups waits for the loaded child and the groups arrive as usual.
		assertEquals("美食", shownGroups(result).get(0).category);
	}

	@Test
	public void getAppsGroupsByCategoryAndKeepsLocalAppsOnlyWhenInstalledByLabel() throws Exception {
		// summary prints "category:ids" groups separated by spaces; app 110 is missing because its
		// local app is not installed.
		assertEquals("生活:102 新闻:107 购物:111,113 音乐:127", summary(DooreMeApi.getApps("网", 0, installed())));
		// a group of uninstalled local apps only is dropped
		assertEquals(0, DooreMeApi.getApps("支付宝", 0, installed()).size());
		// Installing a package under the label "淘宝" matches app 110 by label. App 110 then leads
		// the 购物 group and carries that package name.
		Runs.install("com.example.shop", "淘宝");
		List<CategoryApps> groups = DooreMeApi.getApps("网", 0, installed());
		assertEquals("生活:102 新闻:107 购物:110,111,113 音乐:127", summary(groups));
		assertEquals("com.example.shop", groups.get(2).apps.get(0).appInfo.getPkgName());
	}

	@Test
	public void aSearchOffACarriersWapNetworkGoesDirectAgain() throws Exception {
		// The shared client as a request on a carrier's WAP network leaves it, here with a gateway
		// on this machine that nothing answers.
		HttpClient client = ReflectionHelpers.callInstanceMethod(AppApplication.Instance(), "getHttpClient");
		// A proxy at port 9 on this machine is set on the app's shared HTTP client, so any request
		// routed through it finds nothing listening.
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 9, "http"));
		Runs.onWifi();
		// After Wi-Fi is reported again, the search still returns the full result. That needs the
		// request to reach the stub directly rather than through the proxy.
		assertEquals("生活:102 新闻:107 购物:111,113 音乐:127", summary(DooreMeApi.getApps("网", 0, installed())));
	}

	@Test
	public void historyKeepsTheTenNewestQueriesNewestFirst() {
		// Adding q1 to q11 exceeds the ten-entry cap, so q1 drops and the list holds q11 down to
		// q2.
		for (int i = 1; i <= 11; i++) {
			AppController.addHistory(AppData.historyQuerys, "q" + i);
		}
		// Re-adding q5 moves it to the front rather than duplicating it, which gives q5, q11…q6,
		// q4, q3, q2: still ten entries.
		AppController.addHistory(AppData.historyQuerys, "q5");
		List<String> expected = Arrays.asList("q5", "q11", "q10", "q9", "q8", "q7", "q6", "q4", "q3", "q2");
		assertEquals(expected, AppData.historyQuerys);
		ArrayList<String> stored = new ArrayList<String>();
		// loadHistory reads what addHistory stored, so the stored copy matches the in-memory list.
		AppController.loadHistory(stored);
		assertEquals(expected, stored);
	}

	@Test
	public void usedCategoriesComeFirstRemovedOnesAreLeftOutAndOnesWithoutAnIconShow() {
		// A first visit keeps the categories it read for the later ones.
		tiles(Robolectric.buildActivity(CategoryActivity.class).setup().get());
		// Categories saved under the used key are listed first, in the saved order.
		AppController.saveCategories(categories("音乐", "美食", "旅游"), AppController.PREFS_CATEGORY_USED);
		// A category saved under the removed key is left out of the tiles.
		AppController.saveCategories(categories("新闻"), AppController.PREFS_CATEGORY_REMOVED);
		List<View> tiles = tiles(Robolectric.buildActivity(CategoryActivity.class).setup().get());
		assertEquals(Arrays.asList("音乐", "美食", "旅游", "生活", "购物", "影视", "健康"), tileNames(tiles));
		// 美食 has no bundled icon, 音乐 has one
		assertEquals("[null, null, null, null]", Arrays.toString(((TextView) ((ViewGroup) tiles.get(1)).getChildAt(0)).getCompoundDrawables()));
		// The 音乐 tile has a left drawable from its bundled icon.
		assertNotNull(((TextView) ((ViewGroup) tiles.get(0)).getChildAt(0)).getCompoundDrawables()[0]);
	}

	// helpers


	/** Started, shown and focused, as on a device's screen (the dropdown needs all three). */
	static <T extends Activity> T onScreen(ActivityController<T> controller) {
		// Window focus is sent after setup, because the dropdown is shown only in a focused
		// window.
		controller.setup().windowFocusChanged(true);
		// App visibility is dispatched to the view root so that the window counts as shown.
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		return controller.get();
	}

	static HashMap<String, AppInfo> installed() {
		// The map of installed apps is built the same way the app builds it before it calls
		// getApps.
		return AndroidUtils.queryFilterAppInfo(Runs.app(), AndroidUtils.FILTER_ALL_APP, false);
	}

	static String summary(List<CategoryApps> groups) {
		StringBuilder b = new StringBuilder();
		for (CategoryApps g : groups) {
			// A space goes before every group but the first, giving for example "生活:102 新闻:107".
			b.append(b.length() > 0 ? " " : "").append(g.category).append(':').append(ids(g.apps));
		}
		return b.toString();
	}

	static ArrayList<Category> categories(String... queries) {
		ArrayList<Category> out = new ArrayList<Category>();
		for (String q : queries) {
			// Only query is set, the field the category lists are checked by here.
			Category c = new Category();
			c.query = q;
			out.add(c);
		}
		return out;
	}

	static List<String> suggestions(final InstantAutoComplete et, String typed) {
		// Focus comes first, because the popup opens only for a focused field after its text
		// changes.
		et.requestFocus();
		et.setText(typed);
		// waitUntil keeps running the main looper while the suggestions arrive, and fails after 15
		// seconds if no popup shows.
		Runs.waitUntil(() -> et.isPopupShowing());
		List<String> out = new ArrayList<String>();
		ListAdapter a = et.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			out.add((String) a.getItem(i));
		}
		return out;
	}

	static SearchResultActivity results(String query, int type) {
		Intent i = new Intent(Runs.app(), SearchResultActivity.class);
		// searchType and query are the extras SearchResultActivity reads; the tests use type 0 for
		// a keyword search and type 1 for another kind.
		i.putExtra("searchType", type);
		i.putExtra("query", query);
		return onScreen(Robolectric.buildActivity(SearchResultActivity.class, i));
	}

	static List<CategoryApps> shownGroups(SearchResultActivity result) {
		final ViewFlipper vf = result.findViewById(R.id.appsVf);
		// Returns only after the loaded child shows; the adapter list is the data behind the
		// grouped rows.
		Runs.waitUntil(() -> vf.getDisplayedChild() == 2);
		ListView lv = result.findViewById(R.id.appsLv);
		return ((SearchResultCategoryLvAdapter) lv.getAdapter()).getList();
	}

	/** The i-th app of the first category row. */
	static View cell(SearchResultActivity result, int i) {
		ListView lv = result.findViewById(R.id.appsLv);
		// A fresh row view is built through the list adapter with no recycled view. Its inner
		// grid's adapter then builds cell i with the same click handling as the on-screen cells.
		GridView gv = lv.getAdapter().getView(0, null, lv).findViewById(R.id.gv);
		return gv.getAdapter().getView(i, null, gv);
	}

	static String ids(List<App> apps) {
		StringBuilder b = new StringBuilder();
		for (App a : apps) {
			// Ids joined by commas with no spaces, for example "119,121".
			b.append(b.length() > 0 ? "," : "").append(a.id);
		}
		return b.toString();
	}

	static List<String> texts(ViewGroup strip) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Each strip item holds its text in a historyTv, including the clear and cancel items.
			out.add(((TextView) strip.getChildAt(i).findViewById(R.id.historyTv)).getText().toString());
		}
		return out;
	}

	static List<View> tiles(CategoryActivity categories) {
		final ViewFlipper vf = categories.findViewById(R.id.vf);
		// The tile grid is read only after the flipper shows its loaded child.
		Runs.waitUntil(() -> vf.getDisplayedChild() == 2);
		ViewGroup grid = categories.findViewById(R.id.categoryGL);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each grid cell wraps one tile, its first child.
			out.add(((ViewGroup) grid.getChildAt(i)).getChildAt(0));
		}
		return out;
	}

	static List<String> tileNames(List<View> tiles) {
		List<String> out = new ArrayList<String>();
		for (View t : tiles) {
			// The tile's first child is the TextView that carries its name and icon.
			out.add(((TextView) ((ViewGroup) t).getChildAt(0)).getText().toString());
		}
		return out;
	}
}

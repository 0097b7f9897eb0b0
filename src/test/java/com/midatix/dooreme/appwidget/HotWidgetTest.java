/*
 * Exercises the hot widget placed on a Launcher home screen. DrmHotProvider renders the layout,
 * and the tips and hot-word lists are filled by DrmHotNewsRVService and DrmHotwordRVService.
 * device() sets Wi-Fi, clears started services, mounts external storage and calls Launcher.agreed
 * before each test. The tests read list rows with Launcher.rows and tap views through Launcher.tap
 * to get the intent the provider would start. They check bundled content, a refresh from the
 * server, taps on words and tips, and removing one of two widgets.
 */
package com.midatix.dooreme.appwidget;

import static com.midatix.dooreme.appwidget.Launcher.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.midatix.dooreme.R;
import com.midatix.dooreme.Runs;
import com.midatix.dooreme.SearchResultActivity;
import com.midatix.dooreme.WebSiteActivity;
import com.midatix.dooreme.appwidget.parts.Configs;
import com.midatix.dooreme.appwidget.parts.DrmHotNewsRVService;
import com.midatix.dooreme.appwidget.parts.DrmHotProvider;
import com.midatix.dooreme.appwidget.parts.DrmHotwordRVService;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.Hotword;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotWidgetTest {
	@Before
	public void device() {
		Runs.onWifi();
		Runs.clearStartedServices();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Launcher.agreed();
	}

	@Test
	public void placedItShowsTheBundledTipsAndWordsAndItsRefreshShowsTheServers() {
		Launcher home = Launcher.home();
		int id = home.place(DrmHotProvider.class, R.layout.drm_widget_hot);
		ListView tips = home.showList(id, R.id.drm_appwidget_tips_list, DrmHotNewsRVService.class);
		ListView words = home.showList(id, R.id.drm_appwidget_hotword_list, DrmHotwordRVService.class);
		// Before any refresh the lists show bundled content: four tips and two rows of four words,
		// the words in a row joined with |.
		assertEquals(4, rows(tips).size());
		assertEquals("示例手机-NBA中国首个赛事首席合作伙伴\n", rows(tips).get(0));
		assertTrue(hasPicture(tips, 0));
		assertEquals(asList("世界杯|范冰冰|中国梦|正能量", "比特币|雾霾|屌丝|转基因"), rows(words));

		Launcher.tap(home.view(id).findViewById(R.id.head_logo_icon));
		// Tapping the logo only queues services; runStartedServices runs them, so the refresh
		// happens inside this test.
		Launcher.runStartedServices();
		// Four word rows instead of two shows that the server's words have replaced the bundled
		// ones.
		Runs.waitUntil(() -> rows(words).size() == 4);
		assertEquals("挂号|世界杯赛程|快递查询|美食", rows(words).get(2));
		assertEquals(asList("新片票房榜出炉", "城市地铁新线开通", "高铁票价调整"), rows(tips));
		// Loaded: neither the hot words' loading view nor the grey news mark stay.
		assertEquals(0, ((ViewGroup) home.view(id).findViewById(R.id.drm_widget_hotword_parent)).getChildCount());
		assertNull(home.view(id).findViewById(R.id.drm_appwidget_newstip_background).getBackground());
		// The tips' pictures come from the image host once, then from the cache.
		Runs.waitUntil(() -> hasPicture(tips, 0) && hasPicture(tips, 2));
		// The refresh left three tips, and each picture is requested once, even though hasPicture
		// redraws the rows.
		assertEquals(3, Runs.SERVER.requests().stream().filter(r -> r.startsWith("/img/news/")).count());
	}

	@Test
	public void tappedWordsAndTipsOpenTheirPagesThroughTheProvider() {
		ArrayList<Hotword> stored = new ArrayList<>();
		// Ten words with a link only on the last one, so a plain search tap and a link tap can be
		// told apart.
		for (int i = 0; i < 10; i++) {
			Hotword w = new Hotword();
			w.keyword = "词" + i;
			w.link = i == 9 ? "http://m.example/9" : null;
			stored.add(w);
		}
		DBManager.saveHotwords(true, stored);
		DBManager.saveNews(20250101, 1735700000, "[{\"subtitle\":\"一条新闻\",\"url\":\"http://news.example/1\"}]");
		Launcher home = Launcher.home();
		int id = home.place(DrmHotProvider.class, R.layout.drm_widget_hot);
		ListView tips = home.showList(id, R.id.drm_appwidget_tips_list, DrmHotNewsRVService.class);
		ListView words = home.showList(id, R.id.drm_appwidget_hotword_list, DrmHotwordRVService.class);
		// Ten words take three rows, the last one half full.
		assertEquals(asList("词0|词1|词2|词3", "词4|词5|词6|词7", "词8|词9"), rows(words));

		// Words fill rows of four, so 词8 sits at row 8 / 4 = 2, slot 8 % 4 = 0; it has no link, so
		// it opens SearchResultActivity with the word as the query.
		Intent search = Launcher.tap(word(words, 2, 0));
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("词8", search.getStringExtra("query"));
		// 词9 at row 2, slot 1 has a link, so its tap passes that link as appUrl instead.
		assertEquals("http://m.example/9", Launcher.tap(word(words, 2, 1)).getStringExtra("appUrl"));

		// A tip is opened through the list's item click; openedByTap returns what that click
		// started, and the opened URL must also appear in the logs.
		tips.performItemClick(tips.getChildAt(0), 0, 0);
		Intent page = Launcher.openedByTap();
		assertEquals(WebSiteActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://news.example/1", page.getStringExtra("appUrl"));
		assertTrue(DBManager.loadLogs().toString().contains("http://news.example/1"));
	}

	@Test
	public void removingOneOfTwoWidgetsLeavesTheOtherItsTips() {
		Launcher home = Launcher.home();
		int kept = home.place(DrmHotProvider.class, R.layout.drm_widget_hot);
		int removed = home.place(DrmHotProvider.class, R.layout.drm_widget_hot);
		ListView tips = home.showList(kept, R.id.drm_appwidget_tips_list, DrmHotNewsRVService.class);
		home.showList(removed, R.id.drm_appwidget_tips_list, DrmHotNewsRVService.class);
		// Removing the second widget's list must not clear the tips the kept widget still shows.
		home.removeList(removed, R.id.drm_appwidget_tips_list);

		// The kept widget's rows are asked for again, as its host does when it redraws them.
		((BaseAdapter) tips.getAdapter()).notifyDataSetChanged();
		assertEquals(4, rows(tips).size());
		assertTrue(hasPicture(tips, 0));
	}

	private static boolean hasPicture(ListView tips, int row) {
		// rows(tips) is called first so the list has child views for getChildAt to return.
		rows(tips);
		ImageView picture = tips.getChildAt(row).findViewById(R.id.drm_appwidget_item_image);
		return picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null;
	}

	private static View word(ListView words, int row, int slot) {
		// Each row holds word slots whose ids are listed in Configs.hotwordSlotIds; the keyword
		// view is looked up inside the chosen slot.
		return words.getChildAt(row).findViewById(Configs.hotwordSlotIds[slot]).findViewById(R.id.drm_appwidget_hot_keyword);
	}
}

package com.midatix.dooreme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.midatix.dooreme.fragments.BaseMainFragment;
import com.midatix.dooreme.fragments.MainLifeFragment;
import com.midatix.dooreme.fragments.MainLocFragment;
import com.midatix.dooreme.fragments.MainNewsesFragment;
import com.midatix.dooreme.fragments.MainSmartFolderFragment;
import com.midatix.dooreme.fragments.MainTrendFragment;
import com.midatix.dooreme.fragments.SearchbarFragement;
import com.midatix.dooreme.fragments.TabhostFragment;
import com.midatix.dooreme.history.History;

/**
 * The main tabs: the search bar, the pages and the tab bar. Tab 0 shows the nearby apps, 1 the hot
 * words and the news, 2 the smart folder, 3 the life services. Extras: "tab" (the tab to show),
 * "category" (a smart-folder category to open), "search" (focus the search box).
 */
public class MainActivity extends FragmentActivity implements SearchbarFragement.SearchListener,
		TabhostFragment.TabClickListener {
	public static final int TAB_FOLDER = 2;
	private static final int[] PAGE_IDS = { R.id.locPage, R.id.trendPage, R.id.newsPage, R.id.folderPage, R.id.lifePage };
	private static final int[] PAGE_TABS = { 0, 1, 1, TAB_FOLDER, 3 };

	private SearchbarFragement searchbar = new SearchbarFragement();
	private TabhostFragment tabhost = new TabhostFragment();
	private MainSmartFolderFragment folder = new MainSmartFolderFragment();
	private BaseMainFragment[] pages = { new MainLocFragment(), new MainTrendFragment(), new MainNewsesFragment(), folder, new MainLifeFragment() };
	/** The tab shown; -1 until the pages' views exist. */
	private int tab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built anew each time, so no saved fragments are restored beside them.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		searchbar.setSearchListener(this);
		tabhost.setTabClickListener(this);
		int first = getIntent().getIntExtra("tab", 0);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.searchbarFragment, searchbar).add(R.id.tabhostFragment, tabhost);
		for (int i = 0; i < pages.length; i++) {
			Bundle args = new Bundle();
			args.putInt("tab", PAGE_TABS[i]);
			args.putBoolean("show", PAGE_TABS[i] == first);
			pages[i].setArguments(args);
			ft.add(PAGE_IDS[i], pages[i]);
		}
		folder.getArguments().putString("appCategory", getIntent().getStringExtra("category"));
		ft.commit();
		History.postStoredEvents();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (tab < 0) {
			// The first tab's pages started themselves ("show"); the category is in the arguments.
			showTab(getIntent().getIntExtra("tab", 0));
			focusSearch(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.getStringExtra("category") != null) {
			folder.selectCategory(intent.getStringExtra("category"));
		}
		showTab(intent.getIntExtra("tab", tab));
		focusSearch(intent);
	}

	private void focusSearch(Intent intent) {
		if (intent.getBooleanExtra("search", false)) {
			searchbar.requestSearchFocus();
		}
	}

	/** Ends the pages of the tab shown, shows and starts those of tab t. */
	private void showTab(int t) {
		if (t == tab) {
			return;
		}
		for (int i = 0; i < pages.length; i++) {
			if (PAGE_TABS[i] == tab) {
				pages[i].endPage();
			}
			findViewById(PAGE_IDS[i]).setVisibility(PAGE_TABS[i] == t ? View.VISIBLE : View.GONE);
			if (PAGE_TABS[i] == t && tab >= 0) {
				pages[i].startPage();
			}
		}
		tabhost.setSelectedTab(t);
		tab = t;
	}

	@Override
	public void onTabClick(int t) {
		showTab(t);
	}

	@Override
	public void onSearch(String query, boolean fromHistory) {
		AppController.startSearch(this, AppController.SEARCH_APPS, query, false);
	}

	@Override
	public void onSearchFocusChanged(boolean hasFocus) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (tab == TAB_FOLDER) {
			folder.handleTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// An open folder closes first (unless it was just opened for a category).
		if (tab != TAB_FOLDER || !folder.collapseOnHide()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		History.flushPending();
		super.onDestroy();
	}
}

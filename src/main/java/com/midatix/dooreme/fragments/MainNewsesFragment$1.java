package com.midatix.dooreme.fragments;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull to refresh reloads with showLoading false. The list header shows the refresh, so the
 * loading view appears only when the list is empty.
 */
class MainNewsesFragment$1 implements PullToRefreshBase.OnRefreshListener<ListView> {
			private MainNewsesFragment fragment;

			MainNewsesFragment$1(MainNewsesFragment _fragment) {
				fragment = _fragment;
			}

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				fragment.loadNews(false);
			}
		}

package com.midatix.dooreme.fragments;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MainTrendFragment$2 implements PullToRefreshBase.OnRefreshListener<ScrollView> {
			private MainTrendFragment fragment;

			MainTrendFragment$2(MainTrendFragment _fragment) {
				fragment = _fragment;
			}

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				fragment.loadKeywords();
				fragment.loadHotApps();
				// The pull gesture ends at once because both loads are asynchronous. Their
				// progress shows in the section flippers, not in the header.
				fragment.mPullRefreshScrollView.onRefreshComplete();
			}
		}

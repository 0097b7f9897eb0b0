package com.midatix.dooreme.fragments;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.midatix.dooreme.AppController;

import will.utils.location.LocManager;

class MainLifeFragment$2 implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        private MainLifeFragment fragment;
        
        MainLifeFragment$2(MainLifeFragment fragment) {
            this.fragment = fragment;
        }
        
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            AppController.isRestricted();
            
            // 副标题自动刷新
            fragment.locationView.setText("定位中...");
            LocManager.startLocating(fragment.getActivity().getApplicationContext());
            
            // The spinner closes right away. The new fix arrives later through onEvent, which
            // updates the location text.
            fragment.pullRefreshScrollView.onRefreshComplete();
        }
    }

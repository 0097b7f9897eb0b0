package com.midatix.dooreme.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.adapter.AppAdapter;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.models.MyLocation;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import will.utils.location.LocManager;

public class MainLocFragment extends BaseMainFragment {
    
    TextView locationView;
    
    PullToRefreshScrollView pullRefreshScrollView;
    GridView locGridView;
    
    private boolean loaded;
    
    AppAdapter appAdapter;
    String loadedCity;
    
    /**
     * Uses the same fallback order as the life page, but wraps the place in the "%s的周边" format.
     */
    private void updateLocationText() {
        if (AppData.getLocation() != null) {
            locationView.setVisibility(View.VISIBLE);
            String cityStr = null;
            if (AppData.getLocation().street != null) {
                cityStr = AppData.getLocation().street;
            } else if (AppData.getLocation().district != null) {
                cityStr = AppData.getLocation().district;
            } else if (AppData.getLocation().city != null) {
                cityStr = AppData.getLocation().city;
            } else if (AppData.getLocation().province != null) {
                cityStr = AppData.getLocation().province;
            }
            
            if (cityStr == null) {
                locationView.setText("定位中...");
            } else {
                locationView.setText(String.format("%s的周边", cityStr));
            }
        }
    }
    
    private MainLocFragment$ReadAppsTask readAppsTask;
    @SuppressLint("NewApi")
    private void loadApps(boolean byLocation) {
        // Cancelling first keeps one app load running, so a stale city's result cannot land after
        // a newer one.
        cancelReadAppsTask();
        
        readAppsTask = (MainLocFragment$ReadAppsTask) new MainLocFragment$ReadAppsTask(this, byLocation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void cancelReadAppsTask() {
        if (readAppsTask != null && readAppsTask.getStatus() != AsyncTask.Status.FINISHED) {
            readAppsTask.cancel(true);
        }
    }
    
    @Override
    public final void startPage() {
        MobclickAgent.onPageStart("LocPage");
        
        if (!loaded) {
            loaded = true;
            LocManager.startLocating(getActivity().getApplicationContext());
            
            String currentLocCity = AppData.getLocation().city;
            // Loaded apps are reused when the current city is unknown or still equals loadedCity.
            // Otherwise the grid is refilled and refetched.
            if (loadedCity != null && appAdapter.getApps() != null && (currentLocCity == null || currentLocCity.equals(loadedCity))) {
                locGridView.setAdapter(appAdapter);
                appAdapter.resetState();
                appAdapter.notifyDataSetChanged();
            } else {
                ApiResult apiResult2 = new ApiResult();
                // The cached categoriesJson gives the grid immediate content while the network
                // load runs. Only the first category's featured apps are shown.
                ArrayList<CategoryApps> apps2 = DooreMeApi.parseCategoryApps(AppData.categoriesJson, apiResult2);
                if (apps2 != null && apps2.size() > 0) {
                    locGridView.setAdapter(appAdapter);
                    appAdapter.setApps(apps2.get(0).featuredApps);
                }

                // Passes false as the refresh flag, unlike the location-driven reload in onEvent.
                loadApps(false);
            }
        }
    }
    
    @Override
    public final void endPage() {
        MobclickAgent.onPageEnd("LocPage");
    }
    
    public final void refreshLocation() {
        AppController.isRestricted();
        
        // 副标题自动刷新
        locationView.setText("定位中...");
        LocManager.startLocating(getActivity().getApplicationContext());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        appAdapter = new AppAdapter(getActivity(), 2131427345);
        appAdapter.setClickAppListener(new MainLocFragment$1(this));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loaded = false;
        
        View v = inflater.inflate(R.layout.fragment_main_loc, container, false);
        ButterKnife.inject(this, v);
        
        updateLocationText();
        
        // 数据显示的控制
        locGridView.setAdapter(appAdapter);
        
        if (shouldShow) {
            startPage();
        }
        
        // 下拉刷新：刷新定位
        pullRefreshScrollView.setOnRefreshListener(new MainLocFragment$2(this));
        
        EventBus.getDefault().register(this);
        
        return v;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // The adapter outlives each view and is reused by startPage, so it is released only on
        // full destroy.
        if (appAdapter != null) {
            appAdapter.release();
            appAdapter = null;
        }
        
        LocManager.stopLocating();
    }
    
    @Override
    public void onDestroyView() {
        // Cancel before the views go away, because the task's onPostExecute writes to locGridView
        // and pullRefreshScrollView.
        cancelReadAppsTask();
        
        // Unregistering here pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        
        super.onDestroyView();
    }
    
    @SuppressWarnings("unused")
    public void onEvent(MyLocation loc) {
        updateLocationText();
        if (loc.city != null) {
            // Apps reload only when the city differs from loadedCity, so repeated fixes in the
            // same city send no request.
            if (!loc.city.equals(loadedCity)) {
                loadApps(true);
            }
            
            LocManager.stopLocating();
        }
        
        pullRefreshScrollView.onRefreshComplete();
    }
}

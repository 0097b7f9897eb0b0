/*
 * Shows featured apps for the user's surroundings in a grid. On the first startPage, it reuses the
 * adapter's data if that data was loaded for the current city. Otherwise it shows apps parsed from
 * the cached categories JSON and then fetches fresh data with ReadAppsTask. MyLocation events from
 * EventBus update the subtitle, and they trigger a location-based reload only when the city
 * differs from loadedCity, which the task sets from the server result. The adapter lives from
 * onCreate to onDestroy, while the task and the EventBus registration are tied to the view's
 * lifetime.
 */
package com.midatix.dooreme.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.adapter.AppAdapter;
import com.midatix.dooreme.models.App;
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
    /**
     * The city the current adapter data belongs to. It is set only by ReadAppsTask from
     * apiResult.data.
     */
    String loadedCity;
    
    /**
     * Picks the most specific non-null part of the location, in the order street, district, city,
     * province. The chosen part is formatted as "the surroundings of" that place, so a district of
     * "X" shows "X的周边". If every part is null it shows the locating placeholder.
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
    
    private ReadAppsTask readAppsTask;
    @SuppressLint("NewApi")
    private void loadApps(boolean byLocation) {
        cancelReadAppsTask();
        
        readAppsTask = (ReadAppsTask) new ReadAppsTask(this, byLocation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void cancelReadAppsTask() {
        // cancel(true) interrupts the worker, and onPostExecute returns early for a cancelled
        // task.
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
            
            // Unlike updateLocationText, this line expects AppData.getLocation() to be non-null.
            String currentLocCity = AppData.getLocation().city;
            // Reuses the loaded apps when the current city is unknown or matches. For example,
            // with loadedCity "A", a current city of null or "A" reuses them, while "B" goes to
            // the else branch.
            if (loadedCity != null && appAdapter.getApps() != null && (currentLocCity == null || currentLocCity.equals(loadedCity))) {
                locGridView.setAdapter(appAdapter);
                appAdapter.resetState();
                appAdapter.notifyDataSetChanged();
            } else {
                ApiResult cachedResult = new ApiResult();
                // Fills the grid at once from the cached JSON, using only the first category's
                // featured apps, before the network result arrives.
                ArrayList<CategoryApps> cachedApps = DooreMeApi.parseCategoryApps(AppData.categoriesJson, cachedResult);
                if (cachedApps != null && cachedApps.size() > 0) {
                    locGridView.setAdapter(appAdapter);
                    appAdapter.setApps(cachedApps.get(0).featuredApps);
                }

                loadApps(false);
            }
        }
    }
    
    @Override
    public final void endPage() {
        MobclickAgent.onPageEnd("LocPage");
    }
    
    /**
     * Restores the placeholder and restarts locating. The new text and any reload come through
     * onEvent.
     */
    public final void refreshLocation() {
        AppController.isRestricted();
        
        // 副标题自动刷新
        locationView.setText("定位中...");
        LocManager.startLocating(getActivity().getApplicationContext());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        appAdapter = new AppAdapter(getActivity(), R.color.detail);
        // The click listener is attached once, together with the adapter that outlives view
        // recreation.
        appAdapter.setClickAppListener(new AppClickListener(this));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared on every new view, so startPage decides again between reuse and reload.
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
        pullRefreshScrollView.setOnRefreshListener(new RefreshLocationListener(this));
        
        EventBus.getDefault().register(this);
        
        return v;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // After this point appAdapter is null, so nothing may use it once the fragment is
        // destroyed.
        if (appAdapter != null) {
            appAdapter.release();
            appAdapter = null;
        }
        
        LocManager.stopLocating();
    }
    
    @Override
    public void onDestroyView() {
        // Cancelling before the view is torn down keeps onPostExecute from touching the grid and
        // the spinner.
        cancelReadAppsTask();
        
        EventBus.getDefault().unregister(this);
        
        super.onDestroyView();
    }
    
    /**
     * Called by EventBus for each MyLocation. The apps reload only when the city changes. A null
     * loadedCity never equals a city, so the first fix with a city always loads. Any fix with a
     * city stops locating, and the spinner is closed either way.
     */
    @SuppressWarnings("unused")
    public void onEvent(MyLocation loc) {
        updateLocationText();
        if (loc.city != null) {
            if (!loc.city.equals(loadedCity)) {
                loadApps(true);
            }
            
            LocManager.stopLocating();
        }
        
        pullRefreshScrollView.onRefreshComplete();
    }

    static class AppClickListener implements AppAdapter.ClickAppListener {
        private MainLocFragment fragment;

        AppClickListener(MainLocFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void clickApp(App app) {
            // For the app named "电影院", this overwrites appUrl on the passed App with the current
            // city, latitude and longitude as query parameters, then opens that URL. Every other
            // app is opened by its name.
            if ("电影院".equals(app.name)) {
                app.appUrl = String.format("http://m.dianyingyaoyao.com?city=%s&geo=%s,%s",
                        AppData.getLocation().city,
                        String.valueOf(AppData.getLocation().latitude),
                        String.valueOf(AppData.getLocation().longitude));
                AppController.openApp(fragment.getActivity(), app);
            } else {
                AppController.openAppByName(fragment.getActivity(), app.name);
            }
        }
    }

    static class RefreshLocationListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        private MainLocFragment fragment;

        RefreshLocationListener(MainLocFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            AppController.isRestricted();

            // 副标题自动刷新
            fragment.locationView.setText("定位中...");
            LocManager.startLocating(fragment.getActivity().getApplicationContext());

            fragment.pullRefreshScrollView.onRefreshComplete();
        }
    }

    static class ReadAppsTask extends AsyncTask {
        /**
         * With retries at 1, the loop makes a single call. After a failure it sleeps 100 ms and
         * then exits.
         */
        private int retries = 1;

        private ApiResult apiResult;
        private MainLocFragment fragment;
        private ArrayList<CategoryApps> apps = null;
        private boolean refresh;;

        public ReadAppsTask(MainLocFragment fragment, boolean refresh) {
            super();

            apiResult = new ApiResult();
            this.fragment = fragment;
            this.refresh = refresh;
        }

        private Integer fetchApps() {
            while(retries > 0 && (!isCancelled())) {
                // The city is read from AppData on the worker thread at call time, not when the
                // task is created.
                apps = DooreMeApi.loadCategoryApps(apiResult, refresh, AppData.getLocation().city);

                if (apiResult.hasNoError()) {
                    break;
                }

                retries--;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return 0;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return fetchApps();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (fragment.getActivity() == null || isCancelled() || fragment.getActivity().isFinishing())
                return;

            if (apiResult.hasNoError()) {
                if (apps != null && apps.size() > 0) {
                    if (apiResult.data != null) {
                        // 刷新城市
                        fragment.loadedCity = (String) apiResult.data;
                    }
                    fragment.locGridView.setAdapter(fragment.appAdapter);
                    fragment.appAdapter.setApps(apps.get(0).featuredApps);
                }
            }

            fragment.pullRefreshScrollView.onRefreshComplete();
        }

        @Override
        protected void onPreExecute() {
            // Unlike ReadLocTask, nothing is switched to a loading state here.
            super.onPreExecute();
        }
    }
}

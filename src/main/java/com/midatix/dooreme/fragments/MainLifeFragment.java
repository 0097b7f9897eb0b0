/*
 * Shows a grid of location categories for the user's current place. The first startPage starts
 * location updates and launches a ReadLocTask, which fetches the categories with retries and
 * switches the view flipper between loading, failure and grid pages. Location fixes arrive as
 * MyLocation events through EventBus, which is registered in onCreateView and unregistered in
 * onDestroyView. Each event refreshes the subtitle, and an event with a city reloads the
 * categories and stops locating. The static nested listeners and the task keep a reference to the
 * fragment and reach into its fields directly.
 */
package com.midatix.dooreme.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.adapter.LifeGvAdapter;
import com.midatix.dooreme.appwidget.parts.WidgetController;
import com.midatix.dooreme.history.History;
import com.midatix.dooreme.models.LocCategory;
import com.midatix.dooreme.models.MyLocation;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import will.utils.location.LocManager;
import will.widget.MyViewFlipper;

public class MainLifeFragment extends BaseMainFragment {
    
    /**
     * The view fields are used only after onCreateView inflates the layout and calls
     * ButterKnife.inject on it.
     */
    TextView locationView;
    
    PullToRefreshScrollView pullRefreshScrollView;
    MyViewFlipper lifeViewFlipper;
    GridView locGridView;
    /**
     * Reset to false in every onCreateView, so a recreated view loads again on its next startPage.
     */
    private boolean loaded;
    
    LifeGvAdapter adapter;
    
    /**
     * Shows the most specific non-null part of the stored location, checking street, then
     * district, then city, then province. For example, with street null and district set, the
     * district is shown. If every part is null it shows the locating placeholder, and if there is
     * no location at all the view is left unchanged.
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
                locationView.setText(cityStr);
            }
        }
    }
    
    private ReadLocTask readLocTask;
    @SuppressLint("NewApi")
    private void loadLocCategories() {
        cancelReadLocTask();
        
        readLocTask = (ReadLocTask) new ReadLocTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void cancelReadLocTask() {
        if (readLocTask != null && readLocTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) also interrupts the worker, and the task checks isCancelled both in its
            // retry loop and in onPostExecute.
            readLocTask.cancel(true);
        }
    }
    
    @Override
    public final void startPage() {
        MobclickAgent.onPageStart("LifePage");
        
        // Only the first call after a view is created starts locating and loading. Later calls
        // just record the page start.
        if (!loaded) {
            loaded = true;
            LocManager.startLocating(getActivity().getApplicationContext());
            loadLocCategories();
        }
    }
    
    @Override
    public final void endPage() {
        MobclickAgent.onPageEnd("LifePage");
    }
    
    /**
     * Puts the placeholder back and restarts locating. The new text arrives later through onEvent.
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
        
        // The adapter is created once per fragment instance, so it outlives view recreation and
        // keeps its categories.
        adapter = new LifeGvAdapter(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loaded = false;
        
        View v = inflater.inflate(R.layout.fragment_main_life, container, false);
        ButterKnife.inject(this, v);
        
        updateLocationText();
        
        // 数据显示的控制
        locGridView.setAdapter(adapter);

        // The adapter is set before startPage runs, so a task started here binds into a grid that
        // already has its adapter.
        if (shouldShow) {
            startPage();
        }
        
        locGridView.setOnItemClickListener(new CategoryClickListener(this));
        
        // 下拉刷新：刷新定位
        pullRefreshScrollView.setOnRefreshListener(new RefreshLocationListener(this));
        
        EventBus.getDefault().register(this);
        
        return v;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        LocManager.stopLocating();
    }
    
    @Override
    public void onDestroyView() {
        // The task is cancelled before the view goes away, so onPostExecute skips the flipper and
        // the grid.
        cancelReadLocTask();
        
        EventBus.getDefault().unregister(this);
        
        super.onDestroyView();
    }
    
    /**
     * Called by EventBus for each posted MyLocation. A fix with a city counts as good enough: it
     * triggers a reload and ends locating. Without a city, locating keeps running. The
     * pull-to-refresh spinner is closed in both cases.
     */
    @SuppressWarnings("unused")
    public void onEvent(MyLocation loc) {
        updateLocationText();
        if (loc.city != null) {
            loadLocCategories();
            LocManager.stopLocating();
        }
        
        pullRefreshScrollView.onRefreshComplete();
    }
    
    public void clickBtnRetry() {
        loadLocCategories();
    }

    static class CategoryClickListener implements AdapterView.OnItemClickListener {
        private MainLifeFragment fragment;

        CategoryClickListener(MainLifeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {
            // Guards against a click when there are no categories yet or the position is outside
            // the list.
            if (fragment.adapter != null && fragment.adapter.getCategories() != null && position < fragment.adapter.getCategories().size()) {
                LocCategory c = fragment.adapter.getCategories().get(position);
                String catId = c.id;
                String catName = c.name;
                History.addCategoryRecord(catId, false);
                AppController.openLocCategory(fragment.getActivity(), catId, catName, c.dpUrl);
            }

        }
    }

    static class RefreshLocationListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        private MainLifeFragment fragment;

        RefreshLocationListener(MainLifeFragment fragment) {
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

    static class ReadLocTask extends AsyncTask {
        private ArrayList<LocCategory> categories;

        private ApiResult apiResult;
        private MainLifeFragment fragment;
        /**
         * Allows at most two API calls per task run.
         */
        private int retries = 2;

        ReadLocTask(MainLifeFragment fragment) {
            super();

            apiResult = new ApiResult();
            this.fragment = fragment;
        }

        /**
         * For example, if the first call fails, retries drops to 1, the thread sleeps 100 ms and a
         * second call is made. If that also fails, retries reaches 0 and the loop ends, leaving
         * the error in apiResult. The returned 0 carries no meaning.
         */
        private Integer fetchCategories() {
            while(retries > 0 && (!isCancelled())) {
                categories = DooreMeApi.loadLocCategories(apiResult);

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
            return fetchCategories();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (!isCancelled()) {
                if (apiResult.hasNoError()) {
                    WidgetController.notifyServeWidgetRefresh(fragment.getActivity());
                    fragment.lifeViewFlipper.setDisplayedChild(2);
                    fragment.locGridView.setAdapter(fragment.adapter);
                    fragment.adapter.setCategories(categories);
                } else {
                    fragment.lifeViewFlipper.setDisplayedChild(1);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Page 0 is shown while the request is running.
            fragment.lifeViewFlipper.setDisplayedChild(0);
        }
    }
}

package com.midatix.dooreme.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.adapter.AppAdapter;
import com.midatix.dooreme.adapter.HotwordGvAdapter;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.App;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import will.utils.CalendarUtil;
import will.widget.MultiGridView;
import will.widget.MyViewFlipper;

/**
 * Trend page with two sections, hot words and hot apps, each with its own task. Flipper child 0
 * shows loading, child 1 a failure with nothing to show, and child 2 the content.
 */
public class MainTrendFragment extends BaseMainFragment {
    AppAdapter hotAppAdapter;
    private HotwordGvAdapter hotwordAdapter;

    MyViewFlipper hotWordVf;
    MyViewFlipper hotAppsVf;

    MultiGridView hotwordGv;
    MultiGridView hotAppGv;
    PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * Set in onCreate, so the first startPage of each fragment instance fetches both sections even
     * when the caches look current; cleared at the end of startPage.
     */
    private boolean needRefresh;

    private boolean pageLoaded;

    private MainTrendFragment$ReadKeywordTask keywordTask;
    private MainTrendFragment$ReadHotAppsTask hotAppsTask;

    public MainTrendFragment() {
        // Built but never used.
        int[][] items = {{254, 188, 170, -14840865}, {374, 78, 148, -5387693}, {72, 212, 112, -15418922},
                {58, 62, 108, -11367512}, {390, 202, 98, -1218554}, {150, 114, 82, -869376}, {214, 50, 98, -11422865},
                {488, 144, 98, -10317757}};
    }

    /**
     * Runs once per created view; later calls only log the page start.
     */
    @Override public void startPage() {
        MobclickAgent.onPageStart("TrendPage");
        if (pageLoaded) {
            return;
        }
        pageLoaded = true;

        String today = CalendarUtil.formatNow("yyyyMMdd");
        hotAppGv.setAdapter(hotAppAdapter);
        // The database copy replaces AppData.apps only when it is non-empty, so an empty table
        // keeps the list already in memory.
        ArrayList<App> _apps = DBManager.loadHotApps();
        if (_apps != null && _apps.size() > 0) {
        	AppData.apps = _apps;
        }

        String hotAppDate = AppController.getHotappsDate();
        if (AppData.apps != null) {
            hotAppAdapter.setData(AppData.apps);
            hotAppsVf.setDisplayedChild(2);
        }
        // Fetches when forced, when nothing is cached, or when the stored hot apps date is not
        // today's yyyyMMdd string.
        if (needRefresh || AppData.apps == null || AppData.apps.size() == 0 || !today.equals(hotAppDate)) {
            loadHotApps();
        }

        hotwordGv.setAdapter(hotwordAdapter);
        hotwordGv.setOnItemClickListener(new MainTrendFragment$1(this));

        // Hot words are always reread from the database, replacing the in-memory list even with
        // null or empty.
        AppData.hotwords = DBManager.loadHotwords(false);
        
        if(needRefresh||AppData.hotwords==null||AppData.hotwords.size()==0){
        	loadKeywords();
        }else{
        	if (AppData.hotwords != null) {
        		hotWordVf.setDisplayedChild(2);
        		showCachedKeywords();
            }
        }
        needRefresh = false;
    }

    /**
     * A null or empty list leaves the adapter's current data in place.
     */
    final void showCachedKeywords() {
        if(AppData.hotwords!=null&&AppData.hotwords.size()!=0){
        	hotwordGv.setAdapter(hotwordAdapter);
        	hotwordAdapter.setData(AppData.hotwords);
        }
    }

    @Override public void endPage() {
        MobclickAgent.onPageEnd("TrendPage");
    }

    private void cancelKeywordTask() {
        if (keywordTask != null && keywordTask.getStatus() != AsyncTask.Status.FINISHED) {
            keywordTask.cancel(true);
        }
    }

    private void cancelHotAppsTask() {
        if (hotAppsTask != null && hotAppsTask.getStatus() != AsyncTask.Status.FINISHED) {
            hotAppsTask.cancel(true);
        }
    }

    public final void retryReadKeywordBtn() {
        loadKeywords();
    }

    public final void retryReadHotAppsBtn() {
        loadHotApps();
    }

    /**
     * Any unfinished keyword task is cancelled first. The pool executor lets it run alongside the
     * hot apps task.
     */
    public final void loadKeywords() {
        cancelKeywordTask();
        keywordTask = new MainTrendFragment$ReadKeywordTask(this);
		keywordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void loadHotApps() {
        cancelHotAppsTask();
        hotAppsTask = new MainTrendFragment$ReadHotAppsTask(this);
        hotAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hotAppAdapter = new AppAdapter(getActivity());
        hotAppAdapter.setTextColorRes(R.color.hotapps_trend_hint_text);
        
        DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int parentWidth = Math.min(metrics.widthPixels, metrics.heightPixels);

        needRefresh = true;
        hotwordAdapter = new HotwordGvAdapter(getActivity());
    }

    @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLoaded = false;
        View contentView = inflater.inflate(R.layout.frag_main_trend, container, false);
        ButterKnife.inject(this, contentView);
        if (shouldShow) {
            startPage();
        }
        mPullRefreshScrollView.setOnRefreshListener(new MainTrendFragment$2(this));
        return contentView;
    }

    /**
     * Both tasks are cancelled only when the fragment itself is destroyed, not when its view is.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        cancelKeywordTask();
        cancelHotAppsTask();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }
}

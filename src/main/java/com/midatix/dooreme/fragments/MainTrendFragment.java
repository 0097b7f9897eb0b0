/*
 * Shows two grids, hot apps and hot keywords, each filled from the local database and refreshed
 * from the network by its own AsyncTask. Cached data and fetched results are shared through the
 * static AppData.apps and AppData.hotwords, which both tasks read and replace. startPage, run once
 * per view, binds adapters and decides per grid whether to fetch; pull-to-refresh and the retry
 * buttons start the fetches again. Each grid has a flipper whose child 0 shows while loading,
 * child 1 when a load fails with nothing to show, and child 2 once content is shown.
 */
package com.midatix.dooreme.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.adapter.AppAdapter;
import com.midatix.dooreme.adapter.HotwordGvAdapter;
import com.midatix.dooreme.appwidget.parts.WidgetController;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.history.History;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.Hotword;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import will.utils.AndroidUtils;
import will.utils.CalendarUtil;
import will.widget.MultiGridView;
import will.widget.MyViewFlipper;

public class MainTrendFragment extends BaseMainFragment {
    AppAdapter hotAppAdapter;
    private HotwordGvAdapter hotwordAdapter;

    MyViewFlipper hotWordVf;
    MyViewFlipper hotAppsVf;

    MultiGridView hotwordGv;
    MultiGridView hotAppGv;
    PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * Set in onCreate and cleared at the end of startPage, so the first startPage after creation
     * fetches both lists even when cache exists.
     */
    private boolean needRefresh;

    /**
     * Cleared in onCreateView, so each new view runs the full setup in startPage once.
     */
    private boolean pageLoaded;

    private ReadKeywordTask keywordTask;
    private ReadHotAppsTask hotAppsTask;

    public MainTrendFragment() {
        // Built but never used.
        int[][] items = {{254, 188, 170, -14840865}, {374, 78, 148, -5387693}, {72, 212, 112, -15418922},
                {58, 62, 108, -11367512}, {390, 202, 98, -1218554}, {150, 114, 82, -869376}, {214, 50, 98, -11422865},
                {488, 144, 98, -10317757}};
    }

    /**
     * A second call for the same view only logs the page start.
     */
    @Override public void startPage() {
        MobclickAgent.onPageStart("TrendPage");
        if (pageLoaded) {
            return;
        }
        pageLoaded = true;

        String today = CalendarUtil.formatNow("yyyyMMdd");
        hotAppGv.setAdapter(hotAppAdapter);
        ArrayList<App> _apps = DBManager.loadHotApps();
        // An empty database result leaves the AppData.apps already in memory in place.
        if (_apps != null && _apps.size() > 0) {
        	AppData.apps = _apps;
        }

        String hotAppDate = AppController.getHotappsDate();
        // A non-null but empty list still switches to child 2; the fetch started below then shows
        // child 0 in onPreExecute.
        if (AppData.apps != null) {
            hotAppAdapter.setData(AppData.apps);
            hotAppsVf.setDisplayedChild(2);
        }
        // Hot apps are fetched on first load, when none are cached, or when the stored date
        // differs from today's yyyyMMdd string.
        if (needRefresh || AppData.apps == null || AppData.apps.size() == 0 || !today.equals(hotAppDate)) {
            loadHotApps();
        }

        hotwordGv.setAdapter(hotwordAdapter);
        hotwordGv.setOnItemClickListener(new HotwordClickListener(this));

        AppData.hotwords = DBManager.loadHotwords(false);
        
        // Otherwise the cached keywords are shown without a network call.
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
     * Sets data only for a non-empty list, so a null or empty list leaves the grid with the items
     * it last showed.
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
     * Cancels any unfinished keyword task so only the newest one updates the views.
     */
    public final void loadKeywords() {
        cancelKeywordTask();
        keywordTask = new ReadKeywordTask(this);
		keywordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void loadHotApps() {
        cancelHotAppsTask();
        hotAppsTask = new ReadHotAppsTask(this);
        hotAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hotAppAdapter = new AppAdapter(getActivity());
        hotAppAdapter.setTextColorRes(R.color.hotapps_trend_hint_text);
        
        DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int parentWidth = Math.min(metrics.widthPixels, metrics.heightPixels);

        // Forces both lists to be fetched on the first startPage.
        needRefresh = true;
        hotwordAdapter = new HotwordGvAdapter(getActivity());
    }

    /**
     * startPage runs right after injection, before the refresh listener is attached, since it
     * relies on the injected views.
     */
    @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLoaded = false;
        View contentView = inflater.inflate(R.layout.frag_main_trend, container, false);
        ButterKnife.inject(this, contentView);
        if (shouldShow) {
            startPage();
        }
        mPullRefreshScrollView.setOnRefreshListener(new RefreshTrendsListener(this));
        return contentView;
    }

    /**
     * Cancelled tasks receive onCancelled instead of onPostExecute, so they leave the views alone.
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

    /**
     * Opens a clicked hotword: one with a link is logged and opened as a web page, one without
     * starts an app search for its keyword.
     */
    static class HotwordClickListener implements AdapterView.OnItemClickListener {
        private MainTrendFragment fragment;

        HotwordClickListener(MainTrendFragment _fragment) {
            fragment = _fragment;
        }

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Reads the item from the grid's own adapter and checks the position against its
            // current data size, so a click after the data has shrunk is ignored.
            if (parent != null && parent.getAdapter() != null && ((HotwordGvAdapter) parent.getAdapter()).getData() != null
                    && position < ((HotwordGvAdapter) parent.getAdapter()).getData().size()) {
                Hotword hotword = ((HotwordGvAdapter) parent.getAdapter()).getData()
                        .get(position);
                String link = hotword.link;
                String keyword = hotword.keyword;
                if (link != null) {
                    History.sendHotwordLog(keyword, false);
                    AppController.openWebSite(fragment.getActivity(), link, null, null, "webSitePage_hotword");
                } else {
                    AppController.startSearch(fragment.getActivity(), AppController.SEARCH_APPS, keyword, false);
                }
            }
        }
    }

    static class RefreshTrendsListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        private MainTrendFragment fragment;

        RefreshTrendsListener(MainTrendFragment _fragment) {
            fragment = _fragment;
        }

        /**
         * The pull header is closed at once instead of after the fetches; the two flippers show
         * their progress.
         */
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            fragment.loadKeywords();
            fragment.loadHotApps();
            fragment.mPullRefreshScrollView.onRefreshComplete();
        }
    }

    /**
     * Fetches hot apps off the main thread, making at most two attempts 100 ms apart; success is
     * judged by result.isSuccess.
     */
    static class ReadHotAppsTask extends AsyncTask<Void, Object, Integer> {
        private int retryCount = 2;
        private MainTrendFragment fragment;
        private ApiResult result = new ApiResult();
        private ArrayList<App> hotApps;

        public ReadHotAppsTask(MainTrendFragment fragment) {
            this.fragment = fragment;
        }

        private Integer requestHotApps() {
            String lastSn = null;
            if (AppData.apps != null && AppData.apps.size() != 0) {
                int index = AppData.apps.size()-1;
                lastSn = AppData.apps.get(index).id;
            }

            // Checks cancellation before each attempt; each failure decrements retryCount, so from
            // 2 the loop stops after the second failure.
            while (retryCount > 0 && !isCancelled()) {
                hotApps = DooreMeApi.loadHotApps(result);
                if (result.isSuccess()) {
                    break;
                }
                retryCount--;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return Integer.valueOf(0);
        }

        @Override protected Integer doInBackground(Void... params) {
            return requestHotApps();
        }

        /**
         * Returns early when the fragment is detached, the task was cancelled or the activity is
         * finishing.
         */
        @Override protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (fragment.getActivity() == null || isCancelled() || fragment.getActivity().isFinishing()) {
                return;
            }

            // On success the fetched list replaces the shared AppData.apps. Item width is a
            // quarter of the grid width, e.g. a 1000 px grid gives 250 px items.
            if(this.result.isSuccess()){
                AppData.apps = hotApps;
                fragment.hotAppGv.setAdapter(fragment.hotAppAdapter);
                fragment.hotAppAdapter.setItemWidth(fragment.hotAppGv.getWidth()/4);
                fragment.hotAppAdapter.setData(AppData.apps);
                fragment.hotAppsVf.setDisplayedChild(2);
            }else{
                AndroidUtils.showToast(fragment.getActivity(), "热门应用刷新失败");
                // After a failure the grid keeps any apps it already shows; child 1 appears only
                // when the adapter has no data.
                if(!(fragment.hotAppAdapter!=null&&fragment.hotAppAdapter.getData()!=null&&fragment.hotAppAdapter.getData().size()>0)){
                    fragment.hotAppsVf.setDisplayedChild(1);
                }
            }
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading child only when nothing is cached, so cached apps stay visible
            // during a refresh.
            if(AppData.apps==null||AppData.apps.size()==0){
                fragment.hotAppsVf.setDisplayedChild(0);
            }
        }
    }

    /**
     * Fetches hotwords off the main thread, making at most two attempts 200 ms apart; the keyword
     * of the last cached hotword is passed to the request.
     */
    static class ReadKeywordTask extends AsyncTask<Void, Object, Integer> {
        private int retryCount = 2;
        private MainTrendFragment fragment;
        private ApiResult result = new ApiResult();
        private ArrayList<Hotword> keywords;

        public ReadKeywordTask(MainTrendFragment fragment) {
            this.fragment = fragment;
        }

        private Integer requestKeywords() {
            String lastKeyword = null;
            if(AppData.hotwords!=null&&AppData.hotwords.size()!=0){
                lastKeyword = AppData.hotwords.get(AppData.hotwords.size()-1).keyword;
            }
            while (retryCount > 0 && !isCancelled()) {
                keywords = DooreMeApi.loadHotwords(result, lastKeyword);
                if (result.hasNoError()) {
                    break;
                }
                retryCount--;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return Integer.valueOf(0);
        }

        @Override protected Integer doInBackground(Void... params) {
            return requestKeywords();
        }

        @Override protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (fragment.getActivity() == null || isCancelled() || fragment.getActivity().isFinishing()) {
                return;
            }

            // On success the hotword update flag is cleared, the hot widget is told to refresh,
            // and the fetched list replaces AppData.hotwords before being shown.
            if(this.result.hasNoError()){
                AppController.setHotwordUpdate(false);
                WidgetController.notifyHotWidgetRefresh(fragment.getActivity());
                fragment.hotWordVf.setDisplayedChild(2);
                AppData.hotwords = keywords;
                fragment.showCachedKeywords();
            }else{
                AndroidUtils.showToast(fragment.getActivity(),"推荐热点刷新失败");
                // A non-null cached list, even an empty one, goes to child 2 after a failure; only
                // a null list shows child 1.
                if(AppData.hotwords!=null){
                    fragment.showCachedKeywords();
                    fragment.hotWordVf.setDisplayedChild(2);
                }else{
                    fragment.hotWordVf.setDisplayedChild(1);
                }
            }
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the hot-apps task, this shows the loading child on every fetch, even with
            // keywords cached.
            fragment.hotWordVf.setDisplayedChild(0);
        }
    }
}

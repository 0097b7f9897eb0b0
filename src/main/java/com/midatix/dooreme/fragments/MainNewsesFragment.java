/*
 * Shows a list of news items that first loads from the local database and then refreshes from the
 * network in a background task. startPage binds cached items from DBManager and starts a
 * ReadTipsTask through loadNews; pull-to-refresh and the retry button also go through loadNews,
 * which cancels an unfinished task before starting a new one. On success the task rereads the list
 * from the database; loadingVf shows child 0 while loading and child 1 when the list is still
 * empty afterwards. pageLoaded, cleared in onCreateView, makes the full load run once per view,
 * and shouldShow plus the lifecycle callbacks start and stop the adapter's flipping.
 */
package com.midatix.dooreme.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.R;
import com.midatix.dooreme.adapter.NewsesLvAdapter;
import com.midatix.dooreme.appwidget.parts.WidgetController;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.News;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import will.utils.AndroidUtils;
import will.widget.MyViewFlipper;

public class MainNewsesFragment extends BaseMainFragment {
    MyViewFlipper loadingVf;
    NewsesLvAdapter adapter;
    /**
     * Replaced as a whole by DBManager.loadNews on start and after each successful fetch; its size
     * decides whether the loading flipper is shown.
     */
    ArrayList<News> newsList = new ArrayList<News>();

    /**
     * Only the latest task is kept here; loadNews cancels the previous one before replacing it.
     */
    private ReadTipsTask readTipsTask;

    PullToRefreshListView newssLv;

    /**
     * False until startPage runs for the current view, so a recreated view reloads from the
     * database.
     */
    private boolean pageLoaded;

    @Override public void startPage() {
        MobclickAgent.onPageStart("NewsPage");
        shouldShow = true;
        // A repeat call, such as returning to this page, only restarts flipping and skips the
        // reload.
        if (pageLoaded) {
            if(adapter!=null){
            	adapter.startFlipping();
            }
            return;
        }
        pageLoaded = true;
        newsList = DBManager.loadNews();
        newssLv.setAdapter(adapter);
        adapter.setData(newsList);
        // With cached items, the list shows its pull header and the fetch runs without the
        // full-screen loading child.
        if (newsList.size() > 0) {
            newssLv.setRefreshing(true);
            // setRefreshing only shows the header here; it calls no refresh listener.
            loadNews(false);
        } else {
            // The list is empty in this branch, so this passes true and onPreExecute shows the
            // loading child.
            loadNews(newsList.size()==0);
        }
    }

    /**
     * The thread-pool executor keeps this fetch from queuing behind other AsyncTasks on the
     * default serial executor.
     */
    public final void loadNews(boolean showLoading) {
        cancelReadTipsTask();
        readTipsTask = new ReadTipsTask(this,showLoading);
	    readTipsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override public void endPage() {
        MobclickAgent.onPageEnd("NewsPage");
        shouldShow = false;
        if(pageLoaded){
        	if(adapter!=null){
        		adapter.stopFlipping();
        	}
        }
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a replaced task never
     * updates the views.
     */
    private void cancelReadTipsTask() {
        if (readTipsTask != null && readTipsTask.getStatus() != AsyncTask.Status.FINISHED) {
            readTipsTask.cancel(true);
        }
    }

    public void clickBtnRetry() {
        loadNews(true);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Taking the smaller screen side makes the height the same in either orientation. Example:
		// 1080x1920 gives parentWidth 1080; with both padding dimensions at 24 px, contentWidth =
		// 1080 - 48 - 48 = 984 and itemHeight = (984 * 2) / 5 = 393, so each item is about two
		// fifths as tall as it is wide.
		int parentWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		int contentWidth = parentWidth
				- getResources().getDimensionPixelSize(R.dimen.main_padding_left_right)*2
				- getResources().getDimensionPixelSize(R.dimen.main_news_padding_left_right)*2;
		final int itemHeight = (contentWidth << 1) / 5;
        adapter = new NewsesLvAdapter(getActivity(), itemHeight);
    }

    /**
     * Injection must come before startPage, which uses newssLv; the existing adapter is set again
     * so a recreated view shows the data already held.
     */
    @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLoaded = false;
        View contentView = inflater.inflate(R.layout.frag_main_newses, container, false);
        ButterKnife.inject(this, contentView);
        
        newssLv.setAdapter(adapter);
        newssLv.setOnRefreshListener(new RefreshNewsListener(this));
        
        if (shouldShow) {
            startPage();
        }
        return contentView;
    }

    /**
     * Stops the fetch so its result is not applied to views that are no longer in use.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        cancelReadTipsTask();
    }

    /**
     * Flipping stops while paused; onResume restarts it.
     */
    @Override public void onPause() {
        super.onPause();
        if(adapter!=null){
        	adapter.stopFlipping();
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Flipping restarts only once startPage has loaded the page, and only while it is shown.
        if (pageLoaded && shouldShow) {
        	if(adapter!=null){
        		adapter.startFlipping();
        	}
        }
    }

    /**
     * A pull runs loadNews(false), so cached items stay visible; the pull header stays until
     * onPostExecute calls onRefreshComplete.
     */
    static class RefreshNewsListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        private MainNewsesFragment fragment;

        RefreshNewsListener(MainNewsesFragment _fragment) {
            fragment = _fragment;
        }

        @Override
        public void onRefresh(
                PullToRefreshBase<ListView> refreshView) {
            fragment.loadNews(false);
        }
    }

    /**
     * Fetches news off the main thread; refresh tells onPreExecute to show the loading child even
     * when items are cached.
     */
    static class ReadTipsTask extends AsyncTask<Void, Object, Boolean> {
        /**
         * A count of 1 allows one attempt; each failure decrements it, so the loop ends after that
         * attempt.
         */
        private int retryCount = 1;
        private boolean refresh;
        private MainNewsesFragment fragment;
        private ApiResult result = new ApiResult();

        public ReadTipsTask(MainNewsesFragment _fragment, boolean _refresh) {
            fragment = _fragment;
            refresh = _refresh;
        }

        /**
         * Success is judged by result.hasNoError, which the API call fills in; res is whatever the
         * last call returned.
         */
        private Boolean requestTips() {
            boolean res = false;
            // Cancellation is checked before each attempt, so a cancelled task makes no further
            // requests.
            while (retryCount > 0 && !isCancelled()) {
                res = DooreMeApi.loadNews(result,AppController.getLastestNewsTime());
                if (result.hasNoError()) {
                    break;
                }
                retryCount--;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return Boolean.valueOf(res);
        }

        @Override protected Boolean doInBackground(Void... params) {
            return requestTips();
        }

        @Override protected void onPostExecute(Boolean found) {
            super.onPostExecute(found);
            // Skips all view work when the fragment is detached, the task was cancelled, or the
            // activity is finishing.
            if (fragment.getActivity() == null || isCancelled() || fragment.getActivity().isFinishing()) {
                return;
            }

            // On success the list is reread from DBManager rather than taken from the response,
            // and the hot widget is told to refresh.
            if(result.hasNoError()){
                WidgetController.notifyHotWidgetRefresh(fragment.getActivity());
                AppController.setNewsUpdate(false);
                fragment.newssLv.setAdapter(fragment.adapter);
                fragment.newsList = DBManager.loadNews();
                fragment.adapter.setData(fragment.newsList);
            }else{
                AndroidUtils.showToast(fragment.getActivity(),"网络不给力，刷新失败");
            }

            // Hidden first, then shown again with child 1 only if the list is still empty, as
            // after a failed first fetch with nothing cached.
            fragment.loadingVf.setVisibility(View.INVISIBLE);

            if(fragment.newsList.size()==0){
                fragment.loadingVf.setVisibility(View.VISIBLE);
                fragment.loadingVf.setDisplayedChild(1);
            }

            // Closes the pull header after both success and failure.
            fragment.newssLv.onRefreshComplete();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch, showing the loading child for explicit
            // loads or an empty list.
            if(refresh||fragment.newsList.size()==0){
                fragment.loadingVf.setVisibility(View.VISIBLE);
                fragment.loadingVf.setDisplayedChild(0);
            }
        }
    }
}

/*
 * Runs an app search by text or a category search and shows the result as a category list or an
 * app grid. onCreate reads searchType and query from the intent, finishes when the query is
 * missing, adds app searches to the history and calls startSearch. A new query from the search bar
 * reruns the search in this same activity as an app search. ReadAppsTask fetches results in the
 * background; appsVf shows loading (0), failure (1) or results (2), and appsTypeVf picks the list
 * (0) for app searches or the grid (1) for category searches. One-time hints are removed from
 * container after a tap or a timeout.
 */
package com.midatix.dooreme;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.midatix.dooreme.adapter.AppAdapter;
import com.midatix.dooreme.adapter.SearchResultCategoryLvAdapter;
import com.midatix.dooreme.models.AppInfo;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.net.DooreMeApi;
import com.midatix.dooreme.utils.DefaultImg;
import com.midatix.dooreme.utils.ReadAppsBgUrlTask;
import com.midatix.dooreme.view.SearchBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import will.utils.AndroidUtils;
import will.widget.RemoteImageView;

public class SearchResultActivity extends BaseActivity {
	private RelativeLayout container;
	private SearchBar searchBar;
	private SearchBar.SearchListener searchListener = new SearchBar.SearchListener() {
		@Override
		public void onStartSearch(String query, boolean fromHistory) {
			// A query from the bar replaces the current one and always switches to an app search,
			// even on a page opened for a category. fromHistory is passed on as fillSearchBar.
			SearchResultActivity.this.query = query;
			searchType = AppController.SEARCH_APPS;
			startSearch(fromHistory);
		}

		@Override
		public void onEditViewFocusChange(boolean hasFocus) {
			// setSearchHint clears shouldShowSearchHint after showing the hint, so later focus
			// gains remove the view instead, until startSearch reads the flag again.
			if(hasFocus){
				setSearchHint();
			}
		}
	};
    private TextView searchHintTv;
    private boolean shouldShowSearchHint;

    private int searchType;
	private String query;
	private TextView queryTv;
	private TextView searchResultHintTv;
    private boolean shouldShowSearchResultHint;

	private RemoteImageView appsBgIv;
	private ViewFlipper appsVf;
	private ViewFlipper appsTypeVf;
    private GridView appsGv;
	private AppAdapter appGvAdapter;
    private ListView appsLv;
    private SearchResultCategoryLvAdapter appLvAdapter;

    private ReadAppsBgUrlTask readAppsBgUrlTask;
    private ReadAppsTask readAppsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// An intent without the extra is treated as an app search.
		searchType = i.getIntExtra("searchType", AppController.SEARCH_APPS);
		query = i.getStringExtra("query");
		// Finishes before any view is set up; onDestroy's null check on appLvAdapter covers this
		// path.
		if(query == null){
			finish();
		}else{
			if(searchType == AppController.SEARCH_APPS){
				AppController.addHistory(AppData.historyQuerys, query);
			}

			setContentView(R.layout.search_result);

			container = (RelativeLayout) findViewById(R.id.container);
			searchBar = (SearchBar)findViewById(R.id.searchBar);
			searchBar.setSearchListener(searchListener);
	        queryTv = (TextView)findViewById(R.id.queryTv);

	        appsBgIv = (RemoteImageView)findViewById(R.id.appsBgIv);
	        appsVf = (ViewFlipper)findViewById(R.id.appsVf);
	        appsTypeVf = (ViewFlipper)findViewById(R.id.appsTypeVf);
	        appsGv = (GridView)findViewById(R.id.appsGv);
	        appsLv = (ListView)findViewById(R.id.appsLv);

	        searchResultHintTv = (TextView)findViewById(R.id.searchResultHintTv);
	        searchHintTv = (TextView)findViewById(R.id.searchHintTv);

	        appGvAdapter = new AppAdapter(this, R.color.detail);
	        appsGv.setAdapter(appGvAdapter);

	        appLvAdapter = new SearchResultCategoryLvAdapter(this);
	        appsLv.setAdapter(appLvAdapter);

	        // Passing true puts the query into the search bar for an app search.
	        startSearch(true);

	        if(searchType == AppController.SEARCH_CATEGORY){
		       // DefaultImg returns -1 when no bundled background matches the category, and the
		       // default image is then kept.
		       if(DefaultImg.getBgImgResId(query) != -1){
		           appsBgIv.setImageResource(DefaultImg.getBgImgResId(query));
		       }
	        }
		}
	}

    /**
     * Called only after a non-empty result. It shows the hint text for the search type, with the
     * query in it, and removes the view after a tap or after 6 s. The flag is then cleared so
     * later results of the same search skip the hint; when no hint is due, the view is removed at
     * once.
     */
    private void setSearchResultHint(){
    	if(shouldShowSearchResultHint){
    		searchResultHintTv.setVisibility(View.VISIBLE);
    		if(searchType == AppController.SEARCH_APPS){
    			AndroidUtils.setText(SearchResultActivity.this, searchResultHintTv, R.array.searchResultHintColors, R.array.searchResultAppsHintTexts, query);
    		}else if(searchType == AppController.SEARCH_CATEGORY){
    			AndroidUtils.setText(SearchResultActivity.this, searchResultHintTv, R.array.searchResultHintColors, R.array.searchResultCategoryHintTexts, query);
    		}
    		searchResultHintTv.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (searchResultHintTv.getParent() != null) {
    					searchResultHintTv.setVisibility(View.GONE);
    					container.removeView(searchResultHintTv);
    				}
    			}
    		});
    		searchResultHintTv.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				if (searchResultHintTv.getParent() != null) {
    					searchResultHintTv.setVisibility(View.GONE);
    					container.removeView(searchResultHintTv);
    				}
    				searchResultHintTv.removeCallbacks(this);
    			}
    		}, 6 * 1000);
    		if(searchType == AppController.SEARCH_APPS){
    			AppController.hideSearchResultAppsHint();
    		}else if(searchType == AppController.SEARCH_CATEGORY){
    			AppController.hideSearchResultCategoryHint();
    		}
    		shouldShowSearchResultHint = false;
    	}else{
    		container.removeView(searchResultHintTv);
    	}
	}

    /**
     * Follows the same pattern as setSearchResultHint with its own arrays. The view is removed
     * from container rather than only hidden, and the flag is cleared straight away so a second
     * focus gain does not show it again.
     */
    private void setSearchHint() {
        if (shouldShowSearchHint) {
        	searchHintTv.setVisibility(View.VISIBLE);
        	AndroidUtils.setText(this, searchHintTv, R.array.searchHintColors0, R.array.searchHintTexts0, null);
        	searchHintTv.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (searchHintTv.getParent() != null) {
    					searchHintTv.setVisibility(View.GONE);
    					container.removeView(searchHintTv);
    					shouldShowSearchHint = false;
    				}
    			}
            });
        	searchHintTv.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			if (searchHintTv.getParent() != null) {
        				searchHintTv.setVisibility(View.GONE);
        				container.removeView(searchHintTv);
        				shouldShowSearchHint = false;
        			}
        			searchHintTv.removeCallbacks(this);
        		}
        	}, 6 * 1000);
        	AppController.hideSearchHint();
        	shouldShowSearchHint = false;
        }else{
        	if (searchHintTv.getParent() != null) {
        		container.removeView(searchHintTv);
        	}
        }
    }

    /**
     * Reads the search-hint flag again for each search. App searches hide queryTv because the
     * query sits in the search bar; category searches show it in queryTv instead. The soft
     * keyboard is then hidden and the fetch restarted, which cancels any earlier fetch.
     */
    private void startSearch(boolean fillSearchBar) {
    	shouldShowSearchHint = AppController.shouldShowSearchHint();
        if(searchType == AppController.SEARCH_APPS){
        	queryTv.setVisibility(View.GONE);
        	if(fillSearchBar){
        		searchBar.setEditText(query);
        	}
        	shouldShowSearchResultHint = AppController.shouldShowSearchResultAppsHint();
        }else {
        	queryTv.setVisibility(View.VISIBLE);
        	queryTv.setText(query);
        	shouldShowSearchResultHint = AppController.shouldShowSearchResultCategoryHint();
		}

        AndroidUtils.hideSoftKeyboard(this);
        startReadAppsTask();
    }

    public void clickBtnRetry(View view) {
    	startReadAppsTask();
    }

    public void startReadAppsTask(){
        stopReadAppsTask();
        readAppsTask = (ReadAppsTask) new ReadAppsTask().execute();
    }

    public void stopReadAppsTask(){
        if(readAppsTask != null && readAppsTask.getStatus() != AsyncTask.Status.FINISHED){
        	readAppsTask.cancel(true);
         }
    }

    /**
     * Loads the background image for the current query into appsBgIv, after cancelling any earlier
     * request.
     */
    public void startReadAppsBgUrlTask(){
    	stopReadAppsBgUrlTask();
    	readAppsBgUrlTask = (ReadAppsBgUrlTask) new ReadAppsBgUrlTask(appsBgIv, query).execute();
    }

    /**
     * A task that was never started (null) or has already finished is left alone.
     */
    public void stopReadAppsBgUrlTask(){
        if(readAppsBgUrlTask != null && readAppsBgUrlTask.getStatus() != AsyncTask.Status.FINISHED){
        	readAppsBgUrlTask.cancel(true);
         }
    }

    @Override
    protected void onDestroy() {
    	stopReadAppsBgUrlTask();
    	stopReadAppsTask();

    	if(appLvAdapter != null){
            appLvAdapter.destroy();
            appLvAdapter = null;
        }
    	System.gc();
		super.onDestroy();
	}

	/**
	 * Retries up to twice, 100 ms apart, with the same result codes as the fetch in
	 * LocationInfoActivity. Each attempt also lists the installed apps and passes them to
	 * DooreMeApi.getApps with the query and search type. Unlike that screen, an empty result
	 * counts here as a failure (child 1).
	 */
	private class ReadAppsTask extends AsyncTask<Void, Integer, Integer> {
        private int tryTime = 2;
        private ArrayList<CategoryApps> tmpCApps = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tmpCApps = null;
			appsVf.setDisplayedChild(0);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int iRet = -1;
			while(tryTime > 0 && !isCancelled()){
				try {
                	HashMap<String, AppInfo> localApps = AndroidUtils.queryFilterAppInfo(SearchResultActivity.this, AndroidUtils.FILTER_ALL_APP, false);

					tmpCApps = DooreMeApi.getApps(query, searchType, localApps);
				} catch (JSONException e) {
					iRet = 1;
				}
				if (tmpCApps == null) {
					tryTime -= 1;
		            try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					iRet = 0;
					break;
				}
			}
			return iRet;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result == 0 && tmpCApps != null && tmpCApps.size() > 0){
				appsVf.setDisplayedChild(2);

				// App searches fill the category list and start the background-image task.
				// Category searches show only the first group's apps in the grid.
				if(searchType == AppController.SEARCH_APPS){
		           	appLvAdapter.setRowWidth(appsVf.getWidth());
                	appLvAdapter.setList(tmpCApps);
                	appLvAdapter.notifyDataSetChanged();
                	appsTypeVf.setDisplayedChild(0);
	                startReadAppsBgUrlTask();
                }else if(searchType == AppController.SEARCH_CATEGORY){
                	appGvAdapter.setList(tmpCApps.get(0).apps);
                	appGvAdapter.notifyDataSetChanged();
                    appsTypeVf.setDisplayedChild(1);
                }

                // The result hint is shown only once there is something on screen for it to
                // describe.
                setSearchResultHint();
			}else{
				appsVf.setDisplayedChild(1);
			}
		}

	}
}

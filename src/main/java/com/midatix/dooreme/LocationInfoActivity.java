/*
 * Shows the user's current place and weather above a list of app categories fetched for that
 * location, and hands searches typed here to AppController. onCreate sends the user to
 * AppStartupActivity and finishes when AppData.location is null. Otherwise it binds the views,
 * fills the header from AppData, starts ReadAppsTask and shows the search hint. The ViewFlipper
 * appsVf works as a status display: child 0 while loading, 1 on failure, 2 with results and 3 for
 * an empty result. Weather is refreshed on demand by RefreshWeatherTask, and isWeatherRefreshing
 * keeps a second refresh from starting while one runs.
 */
package com.midatix.dooreme;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.midatix.dooreme.adapter.LocationInfoCategoryLvAdapter;
import com.midatix.dooreme.floatwin.TableShowView;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.models.Weather;
import com.midatix.dooreme.net.DooreMeApi;
import com.midatix.dooreme.utils.ReadAppsBgUrlTask;
import com.midatix.dooreme.view.SearchBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;

import will.utils.AndroidUtils;
import will.widget.RemoteImageView;

public class LocationInfoActivity extends BaseActivity  {
    public static final String tag = "DooreMeActivity";

    private SearchBar searchBar;
    private SearchBar.SearchListener searchListener = new SearchBar.SearchListener() {

        @Override
        public void onStartSearch(String query, boolean fromHistory) {
        	// Location search is disabled on this screen, so every query is sent on as an app
        	// search.
        	AppController.search(LocationInfoActivity.this, AppController.SEARCH_APPS, query, true);
        }

        @Override
        public void onEditViewFocusChange(boolean b) {
        }
    };
    private TextView searchHintTv;
    /**
     * Read from AppController in onCreate and onResume, and cleared here once the hint is
     * dismissed by a tap or the timeout.
     */
    private boolean shouldShowSearchHint;
    private TextView locationView;
    private TextView weatherView;
    private LinearLayout refreshButtonPanel;
    private LinearLayout refreshPanel;

    private ViewFlipper appsVf;
    private LocationInfoCategoryLvAdapter appLvAdapter;
    private ListView appsLv;
    private RemoteImageView appsBgIv;
    /**
     * Kept so stopReadAppsBgUrlTask can cancel a task that is still running.
     */
    private ReadAppsBgUrlTask readAppsBgUrlTask;
    private ReadAppsTask readAppsTask;

    /**
     * Set just before RefreshWeatherTask starts and reset in its onPostExecute, so repeated taps
     * on refresh start at most one request.
     */
    private boolean isWeatherRefreshing;

    /**
     * True when the launching intent carries TableShowView.CALL_FROM_SERVICE; onResume reads it to
     * decide whether to ask for a location fix.
     */
    private boolean remoteStartup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing on this screen can be shown without a location, so the startup screen takes
        // over. finish() keeps this empty instance out of the back stack.
        if (AppData.location == null) {
        	Intent startupIntent = new Intent(this, AppStartupActivity.class);
        	startupIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	startActivity(startupIntent);
            finish();
        } else {
            setContentView(R.layout.location_info);

            MobclickAgent.setDebugMode(false);
            MobclickAgent.updateOnlineConfig(this);

            isWeatherRefreshing = false;

            refreshPanel = (LinearLayout)findViewById(R.id.refreshPanel);
            refreshButtonPanel = (LinearLayout)findViewById(R.id.refreshButtonPanel);
            weatherView = (TextView)findViewById(R.id.weatherView);
            locationView = (TextView)findViewById(R.id.locationView);
            appsVf = (ViewFlipper)findViewById(R.id.appsVf);
            appLvAdapter = new LocationInfoCategoryLvAdapter(LocationInfoActivity.this);
            appsLv = (ListView)findViewById(R.id.appsLv);

            appsLv.setAdapter(appLvAdapter);

            searchBar = (SearchBar)findViewById(R.id.searchBar);
            searchBar.setSearchListener(searchListener);
            searchBar.setLocationBtnUnable();//在LocationInfoActivity屏蔽地点搜索功能

            searchHintTv = (TextView)findViewById(R.id.searchHintTv);
            // Read before setSearchHint runs below, which depends on it.
            shouldShowSearchHint = AppController.shouldShowSearchHint();

            // Fills the header from AppData before the category request starts, so place and
            // weather appear while the list is still loading.
            refreshView();

            startReadAppsTask();
            setSearchHint();

            Intent i = getIntent();
            remoteStartup = i.getBooleanExtra(TableShowView.CALL_FROM_SERVICE, false);
        }
    }

    @Override
    protected void onResume() {
        // Only a launch from the service that arrives without weather asks for a fix. The listener
        // stops the location client after its first result and posts refreshView through mHandler
        // instead of changing views inside the callback.
        if (remoteStartup && AppData.weather == null) {
            AppApplication.requestLocation(new MyLocationListenerAbstractImpl() {

                @Override
                void onProcessLocation(final Weather weather) {
                    AppApplication.stopLocationClient();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView();
                            mHandler.removeCallbacks(this);
                        }
                    });
                }

            });
        }

        // Clears any text left in the search bar each time the screen comes back to the front.
        searchBar.setEditText("");
    	shouldShowSearchHint = AppController.shouldShowSearchHint();
        super.onResume();
    }

    @Override
    protected void onPause() {
    	// Stops location updates while the screen is not in the foreground; onDestroy stops them
    	// again.
    	AppApplication.stopLocationClient();
        super.onPause();
    }

    /**
     * Cancels any earlier task first, so only one ReadAppsTask at a time switches appsVf. Each
     * call makes a new instance because an AsyncTask can be executed only once.
     */
    private void startReadAppsTask() {
        stopReadAppsTask();
        readAppsTask = (ReadAppsTask) new ReadAppsTask().execute();
    }

    /**
     * Asks DooreMeApi.getLocalCategory up to tryTime times, 100 ms apart. It returns 0 on success,
     * 1 if a JSONException occurred and no attempt succeeded, and -1 if every attempt returned
     * null without an exception. Example: attempt one throws, so iRet is 1 and tryTime drops to 1;
     * attempt two returns a list, so iRet becomes 0.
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
            // The isCancelled check lets stopReadAppsTask end the loop between attempts.
            // cancel(true) interrupts the sleep, which is caught, and the loop then exits.
            while (tryTime > 0 && !isCancelled()) {
                try {//读取本地定位类别
                    tmpCApps = DooreMeApi.getLocalCategory();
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
                } else {
                    iRet = 0;
                    break;
                }
            }
            return iRet;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 0 && tmpCApps != null) {
                // An empty list gets its own child (3), so an area with no categories is not shown
                // as a failure.
                if (tmpCApps.size() > 0) {
                    appsVf.setDisplayedChild(2);
                    // The flipper's width is read here, after layout, because it would still be
                    // zero during onCreate.
                    appLvAdapter.setRowWidth(appsVf.getWidth());
                    appLvAdapter.setList(tmpCApps);
                } else {
                    appsVf.setDisplayedChild(3);
                }
            } else {
                appsVf.setDisplayedChild(1);
            }
        }
    }

    /**
     * Leaves the previous text in place when no weather is stored. The two values are joined by an
     * ideographic space.
     */
    private void refreshWeather() {
        Weather mWeather = AppData.weather;
        if (mWeather != null) {
            weatherView.setText(String.format("%s　%s", mWeather.weather, mWeather.temp));
        }
    }

    /**
     * Shows the most specific part of the address that is present: street, then district, city and
     * province. When all four are null, the view is hidden.
     */
    private void refreshLocation() {
        locationView.setVisibility(View.VISIBLE);
        if (AppData.bdLocation.getStreet() != null) {
            locationView.setText(AppData.bdLocation.getStreet());
        } else if (AppData.bdLocation.getDistrict() != null) {
            locationView.setText(AppData.bdLocation.getDistrict());
        } else if (AppData.bdLocation.getCity() != null) {
            locationView.setText(AppData.bdLocation.getCity());
        } else if (AppData.bdLocation.getProvince() != null) {
            locationView.setText(AppData.bdLocation.getProvince());
        } else {
            locationView.setVisibility(View.GONE);
        }
    }

    private void refreshStaticView() {
    }

    public void refreshView() {
        refreshLocation();
        refreshWeather();
        refreshStaticView();
    }

    /**
     * Cancels any earlier background-image task and starts a new one that loads the image for the
     * current street into appsBgIv.
     */
    public void startReadAppsBgUrlTask() {
        stopReadAppsBgUrlTask();
        readAppsBgUrlTask = (ReadAppsBgUrlTask) new ReadAppsBgUrlTask(appsBgIv,
                AppData.location.street).execute();
    }

    /**
     * A task that was never started (null) or has already finished is left alone.
     */
    public void stopReadAppsBgUrlTask() {
        if (readAppsBgUrlTask != null
                && readAppsBgUrlTask.getStatus() != AsyncTask.Status.FINISHED) {
            readAppsBgUrlTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
    	// Both tasks are cancelled so their callbacks do not update views of a destroyed activity.
    	// The two AppApplication maps are cleared, and the adapter is released. The adapter's null
    	// check covers the redirect path in onCreate, which never created it.
    	AppApplication.stopLocationClient();
        stopReadAppsBgUrlTask();
    	stopReadAppsTask();
    	AppApplication.cityMap.clear();
    	AppApplication.postCodeMap.clear();
    	if (appLvAdapter != null) {
    		appLvAdapter.destroy();
    		appLvAdapter = null;
    	}
    	System.gc();
        super.onDestroy();
    }

    public void stopReadAppsTask() {
    	if (readAppsTask != null && readAppsTask.getStatus() != AsyncTask.Status.FINISHED) {
    		readAppsTask.cancel(true);
    	}
    }

    public void clickBtnRetry(View view) {
        startReadAppsTask();
    }

    public void clickRefresh(View view){
        // With no network the user only sees a toast. Otherwise the refresh button is swapped for
        // the progress panel until RefreshWeatherTask finishes.
        if(!AndroidUtils.isNetworkAvailable(LocationInfoActivity.this)){
            Toast.makeText(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
       }else{
           if(!isWeatherRefreshing){
               isWeatherRefreshing = true;
               refreshButtonPanel.setVisibility(View.GONE);
               refreshPanel.setVisibility(View.VISIBLE);
               new RefreshWeatherTask().execute();
           }
       }
    }

    /**
     * Fetches weather for AppData.cityName and stores it in AppData.weather, even when the result
     * is null, and always returns 0. onPostExecute then redraws the weather, restores the button
     * panel and clears isWeatherRefreshing.
     */
    private class RefreshWeatherTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            Weather weather = DooreMeApi.getWeather(AppData.cityName, LocationInfoActivity.this);
            AppData.weather = weather;
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            refreshWeather();

            refreshPanel.setVisibility(View.GONE);
            refreshButtonPanel.setVisibility(View.VISIBLE);

            isWeatherRefreshing = false;
        }

    }

	/**
	 * When the hint is due, it is filled from the colour and text arrays and hidden after a tap or
	 * after 10 s (10 * 1000 ms). AppController.hideSearchHint is called as soon as it is shown.
	 * The getParent checks skip a view that is no longer attached.
	 */
	private void setSearchHint() {
        if (shouldShowSearchHint) {
        	searchHintTv.setVisibility(View.VISIBLE);
        	AndroidUtils.setText(this, searchHintTv, R.array.searchHintColors, R.array.searchHintTexts, null);
        	searchHintTv.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
                    if (searchHintTv.getParent() != null) {
                        searchHintTv.setVisibility(View.GONE);
                        shouldShowSearchHint = false;
                    }
    			}
            });
        	searchHintTv.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			if (searchHintTv.getParent() != null) {
        				searchHintTv.setVisibility(View.GONE);
        				shouldShowSearchHint = false;
        			}
        			searchHintTv.removeCallbacks(this);
        		}
        	}, 10 * 1000);
        	AppController.hideSearchHint();
        } else {
        	if (searchHintTv.getParent() != null) {
        		searchHintTv.setVisibility(View.GONE);
        	}
        }
    }

}

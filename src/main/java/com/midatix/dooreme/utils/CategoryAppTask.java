/*
 * Loads app categories for the installed third-party apps in two stages on a background thread.
 * The cache stage builds categories from local databases, saves newly matched apps and reports
 * them through publishProgress. The network stage runs only when refresh is forced or the cache
 * came back empty. It classifies the apps through DooreMeApi with retries and saves what the
 * server returns. Both stages put leftover apps into the catch-all category "综合.其他", move that
 * category last and drop "lifeservice". The listener then receives both lists.
 */
package com.midatix.dooreme.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.db.SourceDBManager;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.AppInfo;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import will.utils.AndroidUtils;

public class CategoryAppTask extends AsyncTask<Object, Integer, Object> {
    private Context context;
    private TaskListener listener;
    private ApiResult apiResult;
    private boolean fromCache;
    private boolean fromNetwork;
    /**
     * Up to two attempts at the network classification.
     */
    private int retries = 2;
    /**
     * Filled by the cache stage; it stays null when useCache is false.
     */
    private ArrayList<CategoryApps> cachedCategories = null;
    private ArrayList<CategoryApps> remoteCategories = null;
    private ArrayList<App> appList = null;

    public CategoryAppTask(Context context, boolean useCache, boolean useNetwork, TaskListener listener) {
        this.context = context;
        this.listener = listener;
        this.fromCache = useCache;
        this.fromNetwork = useNetwork;
    }

    /**
     * If the installed-app list comes back null, neither stage runs and only onLoadStart and
     * onLoadComplete reach the listener. Each time, the method returns 0.
     */
    private Integer loadCategories() {
        ArrayList<CategoryApps> categoryList = new ArrayList<CategoryApps>();

        // Only third-party apps are considered.
        HashMap<String, AppInfo> installedApps = AndroidUtils.loadInstalledApps(context, AndroidUtils.FILTER_THIRD_APP, false);

        if (installedApps != null) {
            // Drops the entry whose key equals the localized other-app category label.
            installedApps.remove(context.getResources().getString( R.string.other_app_category ));
            // Load cached data
            if (fromCache) {
                ArrayList<CategoryApps> tmpCategoryList = new ArrayList<CategoryApps>(categoryList);
                HashMap<String, CategoryApps> tmpAppMap = new HashMap<String, CategoryApps>();

                for (CategoryApps info : tmpCategoryList) {
                    tmpAppMap.put(info.categoryId, info);
                }

                // The stage works on a copy. The size check below treats a copy that differs from
                // installedApps as a sign that some apps were already placed.
                HashMap<String, AppInfo> appInfos = new HashMap<String, AppInfo>( installedApps );

                DBManager.loadAppsByCategory(appInfos, tmpCategoryList, tmpAppMap);

                // Apps still unplaced are looked up in the source database. Matches are saved to
                // the app database so a later cache load finds them directly.
                if (appInfos.size() > 0) {
                    ArrayList<App> appList = SourceDBManager.loadMatchingApps(appInfos, tmpCategoryList,
                            tmpAppMap);
                    if (appList != null && appList.size() > 0) {
                        DBManager.saveApps(appList);
                    }
                }

                // Leftovers join the catch-all only if the copy's size changed. For example, with
                // 10 installed apps and 3 left, those 3 are merged; with all 10 left, none are.
                if(appInfos.size() != installedApps.size()){
                	if (appInfos.size() > 0) {
                		mergeApps( appInfos, tmpCategoryList, tmpAppMap );
                	}
                }

                // Web apps are added after the installed ones.
                DBManager.loadWebappsByCategory(tmpCategoryList, tmpAppMap);

                // move the catch-all category to the end of the list
                CategoryApps other = tmpAppMap.get("综合.其他");
                if (other != null) {
                    tmpCategoryList.remove(other);
                    tmpCategoryList.add(other);
                }

                // drop the life service category from the list
                CategoryApps lifeService = tmpAppMap.get("lifeservice");
                if (lifeService != null) {
                    tmpCategoryList.remove(lifeService);
                }

                cachedCategories = tmpCategoryList;

                // Delivers the cached categories to onLoadProgress on the main thread before any
                // network work starts.
                publishProgress(0);
            }

            // apiResult stays null when this stage is skipped, and that null is what the listener
            // receives.
            if (fromNetwork && (AppData.refreshCategories || cachedCategories==null || cachedCategories.size() == 0)) {

                apiResult = new ApiResult();
                ArrayList<CategoryApps> refCategories = new ArrayList<CategoryApps>();
                ArrayList<CategoryApps> tmpCategoryList = new ArrayList<CategoryApps>(refCategories);
                HashMap<String, CategoryApps> tmpAppMap = new HashMap<String, CategoryApps>();

                for (CategoryApps info : tmpCategoryList) {
                    tmpAppMap.put(info.categoryId, info);
                }

                HashMap<String, AppInfo> appInfos = new HashMap<String, AppInfo>( installedApps );

                // A failed attempt uses a retry and waits 100 ms. An exception also uses a retry
                // but skips the wait.
                while (retries > 0 && !isCancelled()) {
                    try {
                        ArrayList<App> saveList = new ArrayList<App>();
                        ArrayList<App> webappList = new ArrayList<App>();

                        DooreMeApi.classifyApps(apiResult, appInfos, tmpCategoryList, tmpAppMap, saveList,
                                webappList);

                        if (apiResult.hasNoError()) {
                            // Unlike the cache stage, any leftover app joins the catch-all here,
                            // with no size comparison.
                            if (appInfos.size() > 0) {
                                mergeApps( appInfos, tmpCategoryList, tmpAppMap );
                            }

                            if (saveList.size() > 0) {
                                DBManager.saveApps(saveList);
                            }
                            if (webappList.size() > 0) {
                                DBManager.saveWebapps(webappList);
                            }

                            CategoryApps other = tmpAppMap.get("综合.其他");
                            if (other != null) {
                                tmpCategoryList.remove(other);
                                tmpCategoryList.add(other);
                            }

                            CategoryApps lifeService = tmpAppMap.get("lifeservice");
                            if (lifeService != null) {
                                tmpCategoryList.remove(lifeService);
                            }

                            // Set only on success, so after two failures remoteCategories stays
                            // null.
                            remoteCategories = tmpCategoryList;

                            break;
                        }

                        retries--;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        retries--;
                    }
                }
            }

            // Runs on the worker thread, unlike the other callbacks, and is called even if the
            // task was cancelled.
            if (listener != null) {
                listener.onLoadFinished(apiResult, cachedCategories, remoteCategories);
            }
        }
        return 0;
    }

    /**
     * Each leftover installed app becomes a featured App in "综合.其他". That category is created and
     * appended on first need, and registered in the map so later entries reuse it.
     */
    private static void mergeApps(HashMap<String, AppInfo> appInfos,
            ArrayList<CategoryApps> categoryList, HashMap<String, CategoryApps> tmpAppMap) {

        for (Map.Entry<String, AppInfo> entry : appInfos.entrySet()) {
            AppInfo info = entry.getValue();
            App fInfo = new App( true );
            fInfo.name = info.getLabel() ;
            fInfo.category = "综合.其他" ;
            fInfo.appInfo = info ;

            CategoryApps catApps = tmpAppMap.get( "综合.其他" );
            if (catApps == null) {
                catApps = new CategoryApps();
                catApps.categoryId = fInfo.category;
                categoryList.add( catApps );
                tmpAppMap.put( fInfo.category, catApps );
            }
            catApps.featuredApps.add( fInfo );
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadCategories();
    }

    /**
     * Hands over both lists on the main thread. The featured-app argument is always null.
     */
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (!isCancelled()) {
            if (listener != null) {
                listener.onLoadComplete(apiResult, cachedCategories, remoteCategories, null);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    /**
     * Only the cached list is passed; the app argument is always null.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        if (!isCancelled()) {
            if (listener != null) {
                listener.onLoadProgress(progress, cachedCategories, null);
            }
        }
    }

    /**
     * Callback order is onLoadStart, then onLoadProgress (only if the cache stage ran), then
     * onLoadFinished on the worker thread, then onLoadComplete.
     */
    public interface TaskListener {
        public void onLoadStart();

        public void onLoadProgress(Integer[] progress, ArrayList<CategoryApps> cache,
                ArrayList<App> uiApps);

        public void onLoadFinished(ApiResult result, ArrayList<CategoryApps> cache,
                ArrayList<CategoryApps> updates);

        public void onLoadComplete(ApiResult apiResult, ArrayList<CategoryApps> cache,
                ArrayList<CategoryApps> updates, ArrayList<App> fApps);
    }

}

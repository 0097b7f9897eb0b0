package com.midatix.dooreme.fragments;

import android.os.AsyncTask;

import com.midatix.dooreme.AppData;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

class MainLocFragment$ReadAppsTask extends AsyncTask {
        /**
         * With retries at 1 the loop runs once. The 100 ms sleep after a failure only delays the
         * result.
         */
        private int retries = 1;
        
        private ApiResult apiResult;
        private MainLocFragment fragment;
        private ArrayList<CategoryApps> apps = null;
        private boolean refresh;;
        
        public MainLocFragment$ReadAppsTask(MainLocFragment fragment, boolean refresh) {
            super();
            
            apiResult = new ApiResult();
            this.fragment = fragment;
            this.refresh = refresh;
        }
        
        private Integer fetchApps() {
            while(retries > 0 && (!isCancelled())) {
                // The city is read on the worker thread at request time, so the request uses
                // whatever location is current then.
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
            super.onPostExecute((Integer) result);
            // All UI work is skipped once the task is cancelled or the activity is gone or
            // finishing.
            if (fragment.getActivity() == null || isCancelled() || fragment.getActivity().isFinishing())
                return;
            
            if (apiResult.hasNoError()) {
                // A null or empty list leaves the grid's current contents in place.
                if (apps != null && apps.size() > 0) {
                    if (apiResult.data != null) {
                        // 刷新城市
                        fragment.loadedCity = (String) apiResult.data;
                    }
                    fragment.locGridView.setAdapter(fragment.appAdapter);
                    fragment.appAdapter.setApps(apps.get(0).featuredApps);
                }
            }
            
            // The spinner closes whether the load succeeded or failed.
            fragment.pullRefreshScrollView.onRefreshComplete();
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

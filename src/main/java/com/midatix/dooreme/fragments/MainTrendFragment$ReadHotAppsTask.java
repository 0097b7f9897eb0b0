package com.midatix.dooreme.fragments;

import android.os.AsyncTask;

import com.midatix.dooreme.AppData;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

import will.utils.AndroidUtils;

/**
 * Fetches hot apps with up to two attempts, 100 ms apart. Success is judged by isSuccess(), while
 * the keyword task uses hasNoError().
 */
class MainTrendFragment$ReadHotAppsTask extends AsyncTask<Void, Object, Integer> {
        private int retryCount = 2;
        private MainTrendFragment fragment;
        private ApiResult result = new ApiResult();
        private ArrayList<App> hotApps;

        public MainTrendFragment$ReadHotAppsTask(MainTrendFragment activity) {
            fragment = activity;
        }

        private Integer requestHotApps() {
        	String lastSn = null;
            if (AppData.apps != null && AppData.apps.size() != 0) {
                int index = AppData.apps.size()-1;
                lastSn = AppData.apps.get(index).id;
            }
        	
            // Stops on success, on cancellation, or after the second failure.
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
            // A constant; onPostExecute reads the ApiResult field instead.
            return Integer.valueOf(0);
        }

        @Override protected Integer doInBackground(Void... params) {
            return requestHotApps();
        }

        @Override protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (fragment.getActivity() == null || isCancelled() || fragment.getActivity().isFinishing()) {
                return;
            }
            
            if(this.result.isSuccess()){
            	// On success the shared AppData.apps is replaced by the fetched list.
            	AppData.apps = hotApps;
            	fragment.hotAppGv.setAdapter(fragment.hotAppAdapter);
            	// Each item gets a quarter of the grid width, e.g. 720 px gives 180 px. This is 0
            	// if the grid has not been laid out yet.
            	fragment.hotAppAdapter.setItemWidth(fragment.hotAppGv.getWidth()/4);
            	fragment.hotAppAdapter.setData(AppData.apps);
            	fragment.hotAppsVf.setDisplayedChild(2);
            }else{
        		AndroidUtils.showToast(fragment.getActivity(), "热门应用刷新失败");
        		// On failure, the failure child is shown only when the adapter has nothing, so an
        		// older list stays visible.
        		if(!(fragment.hotAppAdapter!=null&&fragment.hotAppAdapter.getData()!=null&&fragment.hotAppAdapter.getData().size()>0)){
        			fragment.hotAppsVf.setDisplayedChild(1);
        		}
        	}
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Loading is shown only with an empty cache, so cached apps stay visible while a
            // refresh runs.
            if(AppData.apps==null||AppData.apps.size()==0){
            	fragment.hotAppsVf.setDisplayedChild(0);
            }
        }
    }

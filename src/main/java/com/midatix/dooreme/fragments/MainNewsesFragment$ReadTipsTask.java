package com.midatix.dooreme.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.appwidget.parts.WidgetController;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import will.utils.AndroidUtils;

/**
 * Fetches news in the background. On success the list is refilled from DBManager, not from the
 * return value of the API call.
 */
class MainNewsesFragment$ReadTipsTask extends AsyncTask<Void, Object, Boolean> {
        /**
         * Allows a single attempt: one failure brings the count to zero after the 100 ms pause.
         */
        private int retryCount = 1;
        private boolean refresh;
        private MainNewsesFragment fragment;
        private ApiResult result = new ApiResult();

        public MainNewsesFragment$ReadTipsTask(MainNewsesFragment _fragment, boolean _refresh) {
            fragment = _fragment;
            refresh = _refresh;
        }

        private Boolean requestTips() {
            boolean res = false;
            // Cancellation stops further attempts. An interrupted sleep from cancel(true) is
            // caught, and the loop condition then sees isCancelled.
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
            // onPostExecute ignores this value and decides by result.hasNoError().
            return Boolean.valueOf(res);
        }

        @Override protected Boolean doInBackground(Void... params) {
            return requestTips();
        }

        @Override protected void onPostExecute(Boolean found) {
            super.onPostExecute(found);
            // Skips all view work when the fragment is detached, the task was cancelled or the
            // activity is finishing.
            if (fragment.getActivity() == null || isCancelled() || fragment.getActivity().isFinishing()) {
                return;
            }
            
            if(result.hasNoError()){
            	WidgetController.notifyHotWidgetRefresh(fragment.getActivity());
    			AppController.setNewsUpdate(false);
    			fragment.newssLv.setAdapter(fragment.adapter);
    			fragment.newsList = DBManager.loadNews();
    			fragment.adapter.setData(fragment.newsList);
    		}else{
    			AndroidUtils.showToast(fragment.getActivity(),"网络不给力，刷新失败");
    		}
    		
    		// The loading view is hidden first. It comes back with child 1 whenever the list is
    		// still empty, whether the request succeeded or failed.
    		fragment.loadingVf.setVisibility(View.INVISIBLE);
    		
    		if(fragment.newsList.size()==0){
    			fragment.loadingVf.setVisibility(View.VISIBLE);
                fragment.loadingVf.setDisplayedChild(1);
    		}
            
            fragment.newssLv.onRefreshComplete();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Loading child 0 is shown when the caller asked for it or nothing is cached yet.
            if(refresh||fragment.newsList.size()==0){
            	fragment.loadingVf.setVisibility(View.VISIBLE);
            	fragment.loadingVf.setDisplayedChild(0);
            }
        }
    }

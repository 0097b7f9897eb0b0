package com.midatix.dooreme.fragments;

import android.os.AsyncTask;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.appwidget.parts.WidgetController;
import com.midatix.dooreme.models.Hotword;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

import will.utils.AndroidUtils;

/**
 * Fetches hot words with up to two attempts, 200 ms apart, passing the last cached keyword to the
 * API.
 */
class MainTrendFragment$ReadKeywordTask extends AsyncTask<Void, Object, Integer> {
        private int retryCount = 2;
        private MainTrendFragment fragment;
        private ApiResult result = new ApiResult();
        private ArrayList<Hotword> keywords;

        public MainTrendFragment$ReadKeywordTask(MainTrendFragment activity) {
            fragment = activity;
        }

        private Integer requestKeywords() {
        	String lastKeyword = null;
        	if(AppData.hotwords!=null&&AppData.hotwords.size()!=0){
        		// The keyword of the last cached entry, or null when nothing is cached.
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

            // On success the fetched list is stored and shown. A null or empty result leaves the
            // grid's earlier words, because showCachedKeywords skips empty lists.
            if(this.result.hasNoError()){
            	AppController.setHotwordUpdate(false);
            	WidgetController.notifyHotWidgetRefresh(fragment.getActivity());
            	fragment.hotWordVf.setDisplayedChild(2);
            	AppData.hotwords = keywords;
            	fragment.showCachedKeywords();
            }else{
            	AndroidUtils.showToast(fragment.getActivity(),"推荐热点刷新失败");
            	// A non-null cache, even an empty one, shows the content child; only null shows
            	// the failure child.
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
            // Loading is shown on every run, unlike the hot apps task, so cached words are hidden
            // while fetching.
            fragment.hotWordVf.setDisplayedChild(0);
        }
    }

package com.midatix.dooreme.fragments;

import android.os.AsyncTask;

import com.midatix.dooreme.appwidget.parts.WidgetController;
import com.midatix.dooreme.models.LocCategory;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

class MainLifeFragment$ReadLocTask extends AsyncTask {
        private ArrayList<LocCategory> categories;
        
        private ApiResult apiResult;
        private MainLifeFragment fragment;
        /**
         * Allows up to two attempts, 100 ms apart. The first attempt without an error ends the
         * loop.
         */
        private int retries = 2;
        
        MainLifeFragment$ReadLocTask(MainLifeFragment fragment) {
            super();
            
            apiResult = new ApiResult();
            this.fragment = fragment;
        }

        private Integer fetchCategories() {
            // Cancellation is checked before each attempt. If every attempt fails, categories
            // holds the last result and apiResult its error.
            while(retries > 0 && (!isCancelled())) {
                categories = DooreMeApi.loadLocCategories(apiResult);
                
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
            
            // The return value carries nothing. onPostExecute reads the fields instead.
            return 0;
        }
        
        @Override
        protected Object doInBackground(Object... params) {
            return fetchCategories();
        }
        
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Integer) result);
            
            // A cancelled task leaves the flipper on its loading child.
            if (!isCancelled()) {
                if (apiResult.hasNoError()) {
                    WidgetController.notifyServeWidgetRefresh(fragment.getActivity());
                    fragment.lifeViewFlipper.setDisplayedChild(2);
                    fragment.locGridView.setAdapter(fragment.adapter);
                    fragment.adapter.setCategories(categories);
                } else {
                    fragment.lifeViewFlipper.setDisplayedChild(1);
                }
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Flipper children: 0 while loading, 1 after a failed load, 2 once categories arrive.
            fragment.lifeViewFlipper.setDisplayedChild(0);
        }
    }

package com.midatix.dooreme.fragments;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.adapter.AppAdapter;
import com.midatix.dooreme.models.App;

class MainLocFragment$1 implements AppAdapter.ClickAppListener {
        private MainLocFragment fragment;
        
        MainLocFragment$1(MainLocFragment fragment) {
            this.fragment = fragment;
        }
        
        @Override
        public final void clickApp(App app) {
            // Only the "电影院" item gets its URL rebuilt from the current city and coordinates on
            // every click. All other items open by name.
            if ("电影院".equals(app.name)) {
                // Reads the location at click time, so the latest fix is used.
                app.appUrl = String.format("http://m.dianyingyaoyao.com?city=%s&geo=%s,%s", 
                        AppData.getLocation().city, 
                        String.valueOf(AppData.getLocation().latitude), 
                        String.valueOf(AppData.getLocation().longitude));
                AppController.openApp(fragment.getActivity(), app);
            } else {
                AppController.openAppByName(fragment.getActivity(), app.name);                    
            }
        }
    }

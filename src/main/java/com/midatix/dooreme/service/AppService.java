/*
 * Hosts the periodic update check as a started service: each start hands control to the shared
 * DataManager, which stops this service once it has armed the next alarm.
 */
package com.midatix.dooreme.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DataManager.getInstance();
        DataManager.noOpOnCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each start request, including a repeat while the service is already running, begins a
        // new check.
        DataManager.getInstance().startUpdateCheck(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataManager.getInstance();
        DataManager.noOpOnDestroy();
    }
}

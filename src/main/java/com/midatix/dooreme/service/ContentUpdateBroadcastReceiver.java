/*
 * Turns the update alarm broadcast that DataManager schedules into a start of the update service,
 * and ignores broadcasts with any other action.
 */
package com.midatix.dooreme.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ContentUpdateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent broadcastIntent) {
        if ("com.midatix.dooreme.checkUpdate".equals(broadcastIntent.getAction())) {
            DataManager.getInstance().startUpdateService(context, 1);
        }
    }
}

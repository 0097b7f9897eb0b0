/*
 * Coordinates the periodic news and hotword check through one shared instance that is created on
 * first use. An alarm broadcast starts AppService, and its start calls startUpdateCheck. That
 * method either arms an alarm for the rest of the hour since the newest stored news, or runs
 * CheckUpdateTask. A task that finishes without being cancelled flags updates in AppController,
 * asks the widget to refresh if anything changed, and calls scheduleUpdate. scheduleUpdate arms
 * the next alarm an hour later and stops the service. The checkUpdateTask field holds the running
 * check so that cancelTask and cancelUpdates can stop it.
 */
package com.midatix.dooreme.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.appwidget.parts.WidgetController;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.Hotword;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

public class DataManager {

    private static DataManager instance;

    /**
     * Created lazily on the first call; every later call returns that same object.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public static void noOpOnCreate() {
    }

    public static void noOpOnDestroy() {
    }

    /**
     * Background check that fetches news and hotwords, retries failed parts, and on the main
     * thread publishes flags and reschedules itself.
     */
    private static class CheckUpdateTask extends AsyncTask<Object, Object, Object> {

        /**
         * At most two passes through the fetch loop.
         */
        private int retries = 2;
        private DataManager manager;
        private Context context;
        private boolean contentUpdated = false;
        private ApiResult contentResult = new ApiResult();
        private boolean hotwordsChanged = false;
        private ApiResult hotwordResult = new ApiResult();

        /**
         * Delay until the next check after a completed run: one hour.
         */
        private long intervalMillis = AlarmManager.INTERVAL_HOUR;

        public CheckUpdateTask(DataManager manager, Context context, long delayMillis) {
            this.manager = manager;
            this.context = context;
        }

        /**
         * Within a pass, a part is requested only while its ApiResult's hasNoError() is false. A
         * part that succeeded on the first pass is therefore not fetched again on the second. The
         * returned value is ignored by the caller.
         */
        private Integer performCheck() {
            while (retries > 0 && !isCancelled()) {
                if (!contentResult.hasNoError()) {
                    long timestamp = AppController.getLastestNewsTime();
                    contentUpdated = DooreMeApi.loadNews(contentResult, timestamp);
                }
                if (!hotwordResult.hasNoError()) {
                    final boolean includeAll = true;
                    // The stored list includes all hotwords, so it is compared against the
                    // server's "all" set.
                    ArrayList<Hotword> currentHotwords = DBManager.loadHotwords(includeAll);
                    ArrayList<Hotword> freshHotwords = DooreMeApi.loadHotwords(hotwordResult, "all");
                    // An empty or null server list leaves hotwordsChanged false, so an empty
                    // response never counts as a change.
                    if (freshHotwords != null && freshHotwords.size() > 0) {
                        if (currentHotwords != null && currentHotwords.size() > 0) {
                            StringBuilder localBuilder = new StringBuilder();
                            for (Hotword hw : currentHotwords) {
                                localBuilder.append(hw.keyword);
                            }
                            StringBuilder freshBuilder = new StringBuilder();
                            for (Hotword hw : freshHotwords) {
                                freshBuilder.append(hw.keyword);
                            }
                            // Keywords are compared as one string joined in list order. For
                            // example, stored ["news","tv"] gives "newstv" and fresh
                            // ["news","sport"] gives "newssport". The lengths are 6 and 9, so the
                            // lists are marked changed before the string comparison runs.
                            if (freshBuilder.length() != localBuilder.length() || !freshBuilder.toString().equals(localBuilder.toString())) {
                                hotwordsChanged = true;
                            }
                        } else {
                            // With no stored hotwords, any non-empty server list counts as a
                            // change.
                            hotwordsChanged = true;
                        }
                    }
                }
                // A pass that leaves either part in error uses up one retry and pauses 100 ms. The
                // loop stops as soon as both parts report no error.
                if (!contentResult.hasNoError() || !hotwordResult.hasNoError()) {
                    retries--;
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            return 0;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return performCheck();
        }

        /**
         * Runs on the main thread. A cancelled task neither publishes flags nor reschedules, so no
         * further alarm comes from it.
         */
        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            if (!isCancelled()) {
                boolean refreshNeeded = false;
                if (contentResult.hasNoError() && contentUpdated) {
                    AppController.setNewsUpdate(contentUpdated);
                    refreshNeeded = true;
                }
                if (hotwordResult.hasNoError() && hotwordsChanged) {
                    AppController.setHotwordUpdate(hotwordsChanged);
                    refreshNeeded = true;
                }
                // One widget refresh covers both kinds of change.
                if (refreshNeeded) {
                    AppController.setWidgetNewsUpdate(true);
                    WidgetController.notifyHotWidgetRefresh(context);
                }
                // The trigger time is on the elapsed-realtime clock, matching the ELAPSED_REALTIME
                // alarm type set in scheduleUpdate.
                manager.scheduleUpdate(context, SystemClock.elapsedRealtime() + intervalMillis);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Rebuilding the PendingIntent with request code 0 and FLAG_CANCEL_CURRENT, then cancelling
     * it, leaves at most one pending check alarm. The alarm is ELAPSED_REALTIME, so it does not
     * wake a sleeping device. Stopping the service here ends the run, because the next alarm will
     * start it again.
     */
    private void scheduleUpdate(Context context, long triggerTimeMs) {
        Intent alarmIntent = new Intent("com.midatix.dooreme.checkUpdate");
        // Addressed to this app: newer Android refuses (service) or drops (alarm broadcast to a
        // manifest receiver) intents that name neither package nor class.
        alarmIntent.setPackage(context.getPackageName());
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.cancel(operation);
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME, triggerTimeMs, operation);
        stopUpdateService(context);
    }

    /**
     * Most recently started check, kept so that a new check or cancelUpdates can cancel it first.
     */
    private CheckUpdateTask checkUpdateTask;

    /**
     * The action and package match the intent used by startUpdateService, so this stops that same
     * service.
     */
    private static void stopUpdateService(Context context) {
        Intent stopIntent = new Intent();
        stopIntent.setAction("com.midatix.dooreme.AppService");
        stopIntent.setPackage(context.getPackageName());
        context.stopService(stopIntent);
    }

    /**
     * Finished or never-created tasks are left alone.
     */
    private void cancelTask() {
        if (checkUpdateTask != null) {
            if (checkUpdateTask.getStatus() != AsyncTask.Status.FINISHED) {
                // cancel(true) interrupts the worker thread, so the 100 ms sleep ends early. The
                // loop then exits because isCancelled() becomes true.
                checkUpdateTask.cancel(true);
            }
        }
    }

    /**
     * The stored newest-news time is in seconds, hence the multiplication by 1000. Example: with
     * news 20 minutes old, elapsed is 1,200,000 ms, which is under 3,600,000, so the alarm fires
     * 2,400,000 ms (40 min) from now. Older news runs the check at once. A stored time ahead of
     * the clock makes elapsed negative and puts the alarm more than an hour out.
     */
    public final void startUpdateCheck(Context context) {
        long lastNewsTimeSec = AppController.getLastestNewsTime();
        final long THRESHOLD_MS = AlarmManager.INTERVAL_HOUR;
        long elapsed = System.currentTimeMillis() - lastNewsTimeSec * 1000;
        if (elapsed < THRESHOLD_MS) {
            // Converts the remaining wall-clock delay into the elapsed-realtime base that the
            // alarm uses.
            long nextTrigger = THRESHOLD_MS - elapsed + SystemClock.elapsedRealtime();
            scheduleUpdate(context, nextTrigger);
        } else {
            cancelTask();
            // The previous task is cancelled first, so only one check runs from this call path.
            checkUpdateTask = new CheckUpdateTask(this, context, THRESHOLD_MS);
            checkUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Addressed by action plus this app's package, matching stopUpdateService.
     */
    public final synchronized void startUpdateService(Context context, int startId) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.midatix.dooreme.AppService");
        serviceIntent.setPackage(context.getPackageName());
        context.startService(serviceIntent);
    }

    /**
     * Undoes everything a check can leave running: the task, the pending alarm and the service.
     * Any exception is printed and swallowed.
     */
    public final void cancelUpdates(Context context) {
        try {
            cancelTask();
            Intent scheduleIntent = new Intent("com.midatix.dooreme.checkUpdate");
            scheduleIntent.setPackage(context.getPackageName());
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // An equal intent (same action, package and request code 0) lets AlarmManager.cancel
            // match the alarm that scheduleUpdate set.
            PendingIntent existingOp = PendingIntent.getBroadcast(context, 0, scheduleIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (existingOp != null) {
                alarmMgr.cancel(existingOp);
            }
            stopUpdateService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Checks for a newer app version on a background thread. It sends a one-element JSON array holding
 * the app description, the installed version code and the channel to DooreMeApi.checkUpdate. The
 * listener hears onCheckStart before the work and onCheckResult afterwards, both on the main
 * thread.
 */
package com.midatix.dooreme.utils;

import android.os.AsyncTask;

import com.midatix.dooreme.AppApplication;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.models.Version;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import org.json.JSONArray;
import org.json.JSONObject;

import will.utils.AndroidUtils;

public class ZTECheckVersionTask extends AsyncTask<String, Integer, String> {
    /**
     * A single attempt. After a failure the pause runs once and then the loop ends.
     */
    private int retries = 1;
    private ZTECheckVersionTask.ZTEVerCheckListener listener;
    private ApiResult apiResult = new ApiResult();
    private Version version;

    public ZTECheckVersionTask(ZTECheckVersionTask.ZTEVerCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Any exception, from building the JSON or from the request, is swallowed silently, leaving
     * version as last assigned or null. The method always returns null.
     */
    private String checkVersion() {
        try {
            JSONArray arr = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("appName", AppData.description);
            obj.put("versionCode", AndroidUtils.getVersionCode(AppApplication.getInstance()));
            obj.put("channel", AppData.channel);
            arr.put(obj);

            String jsonString = arr.toString();
            while (this.retries > 0 && !isCancelled()) {
                this.version = DooreMeApi.checkUpdate(this.apiResult, jsonString);

                // Success here is judged by isSuccess(), not hasNoError().
                if (this.apiResult.isSuccess()) {
                    break;
                }

                this.retries--;

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    protected String doInBackground(String... params) {
        return checkVersion();
    }

    /**
     * The listener gets the ApiResult unless the task reports cancelled, in which case it gets
     * null. The version is passed either way.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            ApiResult localApiResult = null;
            if (!isCancelled()) {
                localApiResult = this.apiResult;
            }
            this.listener.onCheckResult(localApiResult, this.version);
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (this.listener != null) {
            this.listener.onCheckStart();
        }
    }

    /**
     * Both callbacks run on the main thread: onCheckStart before the request and onCheckResult
     * after it.
     */
    public interface ZTEVerCheckListener {
        void onCheckResult(ApiResult apiResult, Version version);
        void onCheckStart();
    }
}

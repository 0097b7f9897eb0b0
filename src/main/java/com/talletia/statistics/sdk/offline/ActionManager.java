/*
 * Keeps one cached application context and a private preferences store, and turns app launches and
 * events into property maps for MetricModule. Each public method first calls init and then reads
 * the stored count for a tag through getUseTimes. It adds one to that count and passes it, with
 * identity fields from GlobalInfo, to MetricModule. increaseAppUse also writes the current offset
 * time into the preferences.
 */
package com.talletia.statistics.sdk.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.comm.RecordType;
import com.talletia.statistics.sdk.module.metric.MetricModule;
import com.talletia.statistics.sdk.util.Constants;
import com.talletia.statistics.sdk.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionManager
{
    /**
     * Set once by init from the first context passed in, then reused; getPrefs dereferences it, so
     * every public path calls init before touching preferences.
     */
    private static Context appContext = null;

    public static void clearPerfs(Context context)
    {
        init(context);
        // Removes every key in the store, including the stored launch time and any count records.
        getPrefs().edit().clear().commit();
    }

    private static SharedPreferences getPrefs()
    {
        return appContext.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
    }

    /**
     * Returns the integer in the "count" field of the JSON stored under the first key containing
     * tag as a substring, or 0 when no key matches. Each later matching key is deleted, so at most
     * one record per tag survives. A record that is not valid JSON is also deleted and leaves the
     * result 0, and because count is already 1 by then, later matches are still removed.
     */
    private static int getUseTimes(String tag)
    {
        int count = 0, total = 0;
        Set<String> keys = getPrefs().getAll().keySet();
        for (String key : keys ) {
            if (key.contains(tag)) {
                if (count == 0) {
                    String record = getPrefs().getString(key, "");
                    count = 1;
                    try {
                        total = Integer.parseInt(new JSONObject(record).getString("count"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getPrefs().edit().remove(key).commit();
                    }
                } else {
                    /* clear duplicated records */
                    getPrefs().edit().remove(key).commit();
                }
            }
        }

        return total;
    }

    public static void increaseAppUse(Context context)
    {
        init(context);
        getPrefs().getLong(Constants.LASTINCREASETIME, 0);
        // get current time
        long currentTime = Integer.valueOf(Util.offsetTime()).intValue();
        // One more than the stored launch count: a record whose count is "4" makes the map carry
        // "5". This method does not write that record back itself.
        int offset = getUseTimes("launch") + 1;

        // update last time stamp to current one
        getPrefs().edit().putLong(Constants.LASTINCREASETIME, currentTime).commit();
        Map<String, String> props = new HashMap<String, String>();
        props.put(Constants.COUNT, new StringBuilder(String.valueOf(offset)).toString());
        props.put(Constants.MARKET, GlobalInfo.market);
        props.put(Constants.APPVERSION, GlobalInfo.version);
        props.put(Constants.IMEI, GlobalInfo.imei);

        MetricModule.increaseLaunchInfo(props, RecordType.LAUNCH);
    }

    private static void init(Context context)
    {
        if (appContext == null)
            appContext = context.getApplicationContext();
    }

    public static void onEvent(Context context, String... keys)
    {
        init(context);
        // Read under the "event" tag; unlike launches, only the count and device id go into the
        // map.
        int offset = getUseTimes(Constants.EVENT) + 1;
        Map<String, String> props = new HashMap<String, String>();
        props.put(Constants.COUNT, new StringBuilder(String.valueOf(offset)).toString());
        props.put(Constants.IMEI, GlobalInfo.imei);

        MetricModule.onEventInfo(props, RecordType.EVENT, keys);
    }
}

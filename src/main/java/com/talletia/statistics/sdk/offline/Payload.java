/*
 * Holds one JSON root object that subclasses fill through setString, which walks a key path and
 * creates nested objects as it goes. The constructor stores the API key under "appid" first, so
 * every payload carries it. Callers add device and SDK fields with setDeviceInfo and
 * setVersionInfo, optionally attach an "Events" array, and read the finished text with getAsJSON.
 */
package com.talletia.statistics.sdk.offline;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base for all payloads.
 */

public abstract class Payload
{
    /**
     * Shared by all setters; every path written through setString starts here.
     */
    protected JSONObject root;

    public Payload()
    {
        root = new JSONObject();
        try {
            setString(GlobalInfo.apiKey, Constants.APPID);
        } catch (JSONException e) {
            Log.e("Exception setting date.", e, new Object[0]);
        }
    }

    public String getAsJSON()
    {
        return root.toString();
    }

    public void putEventArray(JSONArray event) {
        try {
            // Replaces any earlier array stored under "Events" rather than appending to it.
            root.put("Events", event);
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
    }

    /**
     * Set device specific info.
     * 
     * @throws JSONException
     */
    public void setDeviceInfo() throws JSONException
    {
        // All fields land under one "device" object, which the first call creates and the later
        // calls reuse.
        setString("Android", new String[] { "device", "os_name" });
        setString(android.os.Build.VERSION.RELEASE, new String[] { "device", "os_version" });
        setString(android.os.Build.VERSION.INCREMENTAL, new String[] { "device", "os_build"});
        setString(android.os.Build.MANUFACTURER, new String[] { "device", "manufacturer" });
        setString(android.os.Build.MODEL, new String[] { "device", "model" });
        setString(android.os.Build.PRODUCT, new String[] { "device", "product" });
        setString(android.os.Build.BRAND, new String[] { "device", "brand" });
        setString(android.os.Build.DEVICE, new String[] { "device", "device" });
        setString(GlobalInfo.currentCarrier, new String[] { "device", "current_carrier" });
        setString(Constants.networkTypeAsString(GlobalInfo.networkType), new String[] { "device", "network_type" });
        // Written under the key "did", the value of Constants.IMEI.
        setString(GlobalInfo.imei, new String[] { "device", Constants.IMEI });
    }

    /**
     * Set a value at the path given by the keys, creating intermediate objects as needed.
     * 
     * @param value
     * @param keys
     * @throws JSONException
     */
    public void setString(String value, String... keys) throws JSONException
    {
        // For keys "record","exception","type" and value "x", the loop creates record and
        // exception and ends with {"record":{"exception":{"type":"x"}}}. With no keys, nothing is
        // written. With org.json, a null value removes the last key instead of storing it.
        JSONObject json = root;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];

            if (i == keys.length - 1) {
                json.put(key, value);
            } else {
                if (json.has(key)) {
                    // Throws JSONException when the existing value at this key is not an object,
                    // e.g. a string set earlier at a shorter path.
                    json = json.getJSONObject(key);
                } else {
                    JSONObject newJSON = new JSONObject();
                    json.put(key, newJSON);
                    json = newJSON;
                }
            }
        }
    }

    /**
     * Set version info.
     * 
     * @throws JSONException
     */
    public void setVersionInfo() throws JSONException
    {
        setString("statistics V1.0.0", "sdk_version");
    }
}

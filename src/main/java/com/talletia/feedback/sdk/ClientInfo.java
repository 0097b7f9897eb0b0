package com.talletia.feedback.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * What the feedback page is told about the client: the app, the device and, once the account
 * service has answered, the user's contact and uid.
 */
class ClientInfo {
    private static String contact;
    private static String uid;

    private final Context context;

    ClientInfo(Context context) {
        this.context = context;
    }

    static void setContact(String value) {
        contact = value;
    }

    static void setUid(String value) {
        uid = value;
    }

    String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("versionName", info.versionName);
            json.put("versionCode", info.versionCode);
        } catch (Exception e) {
            // the version stays out
        }
        json.put("model", Build.MODEL);
        json.put("os", "android " + Build.VERSION.RELEASE);
        json.put("language", Locale.getDefault().toString());
        json.put("contact", contact == null ? "" : contact);
        json.put("uid", uid == null ? "" : uid);
        return json.toString();
    }
}

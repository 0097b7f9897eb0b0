/*
 * Collects the JSON keys, preference names and preference keys shared across the SDK. It also maps
 * a numeric network type code to a readable name. The preference keys for feature flags are built
 * by joining one shared prefix to a suffix.
 */
package com.talletia.statistics.sdk.util;

public class Constants {
    public static final String ACTIVATION = "activation";
    public static final String EVENT = "event";
    public static final String PROP = "prop";

    /**
     * The device id is written under "did", not under a key spelled like the constant's name.
     */
    public static final String IMEI = "did";

    public static final String TYPE = "type";

    // JSON root key
    public static final String APPID = "appid";
    public static final String APPUID = "appuid";
    // Application software version information
    public static final String APPVERSION = "app_version";
    public static final String TIME = "time";
    public static final String EVENTS = "events";
    public static final String VALUE = "value";
    public static final String SEMOCOLON = ";";
    public static final String COUNT = "count";
    public static final String DATAS = "datas";
    public static final String TIMES = "times";

    public static final String MARKET = "market";
    public static final String ZTEMARKET = "marketinfo";

    // Preferences Constants
    public static final String PREF_NAME = "STATISTICS";

    /**
     * Preference key that holds the time of the last launch count, stored as a long.
     */
    public static final String LASTINCREASETIME = "ITL";

    public static final String PREF_KEY_CURRENTAPP_USES = "uses";

    public static final String PREF_KEY_USER_ENTERED_EMAIL = "userEnteredEmail";

    public static final String PREF_KEY_USER_ENTERED_PHONE = "userEnteredPhone";

    public static final String PREF_KEY_APP_CONFIG_PREFIX = "appConfiguration.";

    public static final String PREF_KEY_APP_VERSION_CODE = "app_version_code";

    /**
     * Evaluates to "appConfiguration.exception_enabled"; the two constants below follow the same
     * pattern.
     */
    public static final String PREF_KEY_APP_EXCEPTION_ENABLED = (PREF_KEY_APP_CONFIG_PREFIX + "exception_enabled");

    public static final String PREF_KEY_APP_EVENT_ENABLED = (PREF_KEY_APP_CONFIG_PREFIX + "event_enabled");

    public static final String PREF_KEY_APP_METRICS_ENABLED = (PREF_KEY_APP_CONFIG_PREFIX + "metrics_enabled");

    // Network type names, indexed by network type code
    private static  final String[] networkTypeLookup = { "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT",
        "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP" };

    /**
     * Looks the code up by array index, so 13 gives "LTE". Any index outside 0 to 15, such as 16
     * or -1, throws inside the lookup and falls back to "UNKNOWN".
     */
    public static String networkTypeAsString(int type) {
        String result;
        try {
            result = networkTypeLookup[type];
        } catch (ArrayIndexOutOfBoundsException e) {
            result = networkTypeLookup[0];
        }
        return result;
    }
}

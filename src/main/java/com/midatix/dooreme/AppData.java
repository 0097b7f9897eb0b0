package com.midatix.dooreme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.TrafficStats;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.db.SourceDBManager;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.Category;
import com.midatix.dooreme.models.Hotword;
import com.midatix.dooreme.models.Location;
import com.midatix.dooreme.models.MyLocation;
import com.midatix.dooreme.models.Tip;
import com.midatix.dooreme.models.Trend;
import com.midatix.dooreme.models.Weather;

import java.util.ArrayList;

import will.utils.AndroidUtils;

/**
 * Process-wide state shared by the screens; fields stay null until loaded.
 */
@SuppressLint("UseSparseArrays")
public class AppData {
	public static Location location = null;
	public static String locationStr = null;
	public static String cityName = null;
	public static Weather weather = null;
	public static BDLocation bdLocation = null;
	public static ArrayList<Trend> trends = null;
	public static ArrayList<Category> categories = null;
	/**
	 * Starts empty, not null, so it can be handed to loadHistory and addHistory.
	 */
	public static ArrayList<String> historyQuerys = new ArrayList<String>();
	public static boolean debug = false;
	/** Sent as the api parameter of the app-host requests. */
	public static int apiVersion = 1;
	public static String deviceId = null;
	/** The search bar fragment's search history: the same list as historyQuerys. */
	public static ArrayList<String> historyList = historyQuerys;
	/** The manifest's UMENG_CHANNEL and the app's description. */
	public static String channel = null;
	public static String description = null;
	/** The speech recognizer's app key. */
	public static String appKey = null;
	/** Traffic counted by the system for this app when it started. */
	public static long rxBytes = 0;
	public static long txBytes = 0;
	public static ArrayList<App> apps = null;
	public static ArrayList<Hotword> hotwords = null;
	public static ArrayList<Tip> tips = null;
	/** The last nearby-apps answer, as the server sent it. */
	public static String categoriesJson = null;
	/** Set to make the next smart-folder load ask the server again. */
	public static boolean refreshCategories = false;
	private static MyLocation myLocation = new MyLocation();

	/** The last location fix (empty, with time 0, before the first one). */
	public static MyLocation getLocation() {
		return myLocation;
	}

	public static void setLocation(MyLocation location) {
		myLocation = location;
	}

	/**
	 * Run once by AppApplication.onCreate; restores the stored search history.
	 */
	public static void init(Context context) {
		AppController.loadHistory(historyQuerys);
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		DBManager.init(context);
		SourceDBManager.initDatabase(context);
		channel = AndroidUtils.getMetaData(context, "UMENG_CHANNEL");
		description = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		// the traffic baseline that the settings screen counts from
		rxBytes = TrafficStats.getUidRxBytes(AndroidUtils.getUid(context));
		txBytes = TrafficStats.getUidTxBytes(AndroidUtils.getUid(context));
		// the speech service's key for this app
		appKey = "dooreme-voice-7f3a91c2";
	}
}

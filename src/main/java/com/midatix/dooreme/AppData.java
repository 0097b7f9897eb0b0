package com.midatix.dooreme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.midatix.dooreme.models.Category;
import com.midatix.dooreme.models.Location;
import com.midatix.dooreme.models.Trend;
import com.midatix.dooreme.models.Weather;

import java.util.ArrayList;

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

	/**
	 * Run once by AppApplication.onCreate.
	 */
	public static void init(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}

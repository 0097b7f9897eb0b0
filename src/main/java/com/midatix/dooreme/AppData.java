package com.midatix.dooreme;

import android.annotation.SuppressLint;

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
}

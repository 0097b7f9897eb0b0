package com.midatix.dooreme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.midatix.dooreme.guide.GuideActivity;
import com.midatix.dooreme.models.Category;
import com.midatix.dooreme.models.Version;
import com.midatix.dooreme.sd.ImageSd;
import com.midatix.dooreme.service.VersionUpdateService;
import com.midatix.dooreme.utils.CheckVersionApiTask;

import java.io.File;
import java.util.ArrayList;

import will.utils.AndroidUtils;

public class AppController {
	/**
	 * Values for the searchType extra passed by search().
	 */
	public static final int SEARCH_APPS = 0;
	public static final int SEARCH_CATEGORY = 1;

	public static final String PREFS_GUIDE_READED = "guideReaded";
	public static final String PREFS_FLOAT_ENABLED = "floatEnabled";
	public static final String PREFS_HOME_HINT = "homeHint";
	public static final String PREFS_RESULT_APPS_HINT = "searchResultAppsHint";
	public static final String PREFS_RESULT_CATEGORY_HINT = "searchResultCategoryHint";
	public static final String PREFS_SERCH_HINT = "searchHint";
	public static final String PREFS_WEATHER_SERVICE_IP = "weatherIP";
	public static final String PREFS_CATEGORY_USED = "categoriesUsed";
	public static final String PREFS_CATEGORY_REMOVED = "categoriesRemoved";
	public static final String PREFS_SEARCH_HISTORY = "searchHistory";

	public static void home(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		context.startActivity(intent);
	}

	public static void locationInfo(Activity activity, boolean finish) {
		Intent intent = new Intent(activity, LocationInfoActivity.class);
		// CLEAR_TOP reuses an existing instance in the task and closes the activities above it
		// instead of stacking a copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
		// Must follow startActivity/finish to take effect; this is the right-side animation, while
		// category() uses the left-side one.
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public static void category(Activity activity, boolean finish) {
		Intent intent = new Intent(activity, CategoryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public static void search(Activity activity, int searchType, String query,
			boolean finish) {
		Intent intent = new Intent(activity, SearchResultActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("searchType", searchType);
		intent.putExtra("query", query);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	public static void openWebSite(Context context, String appUrl, String appid,
			String query) {
		Intent intent = new Intent(context, WebSiteActivity.class);
		intent.putExtra("appUrl", appUrl);
		intent.putExtra("appId", appid);
		intent.putExtra("query", query);
		context.startActivity(intent);
	}

	/**
	 * The same, with the analytics page name that the browser reports (extra "page").
	 */
	public static void openWebSite(Context context, String appUrl, String appid,
			String query, String page) {
		Intent intent = new Intent(context, WebSiteActivity.class);
		intent.putExtra("appUrl", appUrl);
		intent.putExtra("appId", appid);
		intent.putExtra("query", query);
		intent.putExtra("page", page);
		context.startActivity(intent);
	}

	public static void guide(Context context) {
		Intent intent = new Intent(context, GuideActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Hints default to shown until their hide method stores false; the guide counts as unread and
	 * the float as enabled until they are set.
	 */
	public static boolean shouldShowHomeHint() {
		return AppApplication.Instance().prefs.getBoolean(PREFS_HOME_HINT,true);
	}
	
	public static boolean shouldGuideReaded() {
		return AppApplication.Instance().prefs.getBoolean(PREFS_GUIDE_READED, false);
	}
	
	public static boolean shouldFloatEnabled() {
		return AppApplication.Instance().prefs.getBoolean(PREFS_FLOAT_ENABLED, true);
	}
	
	public static boolean shouldShowSearchResultAppsHint() {
		return AppApplication.Instance().prefs.getBoolean(PREFS_RESULT_APPS_HINT,true);
	}
	
	public static boolean shouldShowSearchResultCategoryHint() {
		return AppApplication.Instance().prefs.getBoolean(PREFS_RESULT_CATEGORY_HINT,true);
	}
	
	public static boolean shouldShowSearchHint() {
		return AppApplication.Instance().prefs.getBoolean(PREFS_SERCH_HINT,true);
	}
	
	public static void hideHomeHint() {
		SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
		editor.putBoolean(PREFS_HOME_HINT,false);
		editor.commit();
	}

	public static String getWeatherIP() {
		return AppApplication.Instance().prefs.getString(PREFS_WEATHER_SERVICE_IP, null);
	}
	
	public static void setWeatherIP(String ip) {
		SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
		editor.putString(PREFS_WEATHER_SERVICE_IP,ip);
		editor.commit();
	}
	
	public static void setGuideReaded() {
		SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
		editor.putBoolean(PREFS_GUIDE_READED,true);
		editor.commit();
	}
	
	public static void setFloatEnabled(boolean enabled) {
		SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
		editor.putBoolean(PREFS_FLOAT_ENABLED,enabled);
		editor.commit();
	}
	
	public static void hideSearchResultAppsHint() {
		SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
		editor.putBoolean(PREFS_RESULT_APPS_HINT,false);
		editor.commit();
	}
	
	public static void hideSearchResultCategoryHint() {
		SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
		editor.putBoolean(PREFS_RESULT_CATEGORY_HINT,false);
		editor.commit();
	}
	
	public static void hideSearchHint() {
		SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
		editor.putBoolean(PREFS_SERCH_HINT,false);
		editor.commit();
	}
	
	public static void clearHistory() {
		SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
		editor.remove(PREFS_SEARCH_HISTORY);
		editor.commit();
	}
	
	/**
	 * Appends to his without clearing it, in stored order; a null list or no stored history adds
	 * nothing.
	 */
	public static void loadHistory(ArrayList<String> his) {
		if(his != null) {
			String datas = AppApplication.Instance().prefs.getString(PREFS_SEARCH_HISTORY, null);
			if(datas != null) {
				String[] hs =  datas.split(",");
				for(String s:hs) {
					his.add(s);
				}
			}
		}
	}
	
	/**
	 * Moves query to the front, or inserts it there if new, then rewrites the stored history.
	 * Example: 10 entries plus a new query puts the query at 0 and drops the oldest.
	 */
	public static void addHistory(ArrayList<String> his, String query) {
		if(his != null) {
			int index = his.indexOf(query);
			if(index >= 0) {
				if(index > 0) {
					his.remove(index);
					his.add(0,query);
				}
			} else {
				his.add(0,query);
			}
			// keep at most 10 entries, newest first
			while(his.size() > 10) {
				his.remove(his.size()-1);
			}
			// Joined in list order so loadHistory rebuilds the same newest-first order; a query
			// containing a comma comes back as several entries.
			StringBuilder strb = new StringBuilder();
			for(int i=0; i<his.size(); i++) {
				strb.append(his.get(i));
				if(i < his.size() - 1) {
					strb.append(",");
				}
			}
			SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
			editor.putString(PREFS_SEARCH_HISTORY,strb.toString());
			editor.commit();
		}
	}
	
	/**
	 * A null list writes nothing. For PREFS_CATEGORY_USED a single entry is stored as "none" and
	 * an empty list writes nothing; for other keys an empty list is stored as "none".
	 */
	public static void saveCategories(ArrayList<Category> categories,String key) {
		// "none" marks a saved but empty category list
		if((categories != null && (!PREFS_CATEGORY_USED.equals(key) ? categories.size() == 0 : 
			categories.size() == 1))) {
			SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
			editor.putString(key,"none");
			editor.commit();
		} else {
			if(categories != null && categories.size() > 0) {
				// Stores each category's query, comma-joined, overwriting the previous value for
				// key.
				StringBuilder strb = new StringBuilder();
				for(int i=0; i<categories.size(); i++) {
					strb.append(categories.get(i).query);
					if(i < categories.size() - 1) {
						strb.append(",");
					}
				}
				SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
				editor.putString(key,strb.toString());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns true whenever key has been saved, including as "none", which adds nothing;
	 * categories must be non-null and is appended to, not cleared.
	 */
	public static boolean loadCategories(String key, ArrayList<String> categories) {
		boolean b = false;
		String datas = AppApplication.Instance().prefs.getString(key, null);
		if(datas != null) {
			b = true;
			String[] cs;
			if(!datas.equals("none")) {
				cs =  datas.split(",");
				for(String c:cs) {
					categories.add(c);
				}
			}
		}
		return b;
	}
	
	public static void startCheckVersionTask(Context context,CheckVersionApiTask.VerCheckListener verListener) {
		// The channel is read from manifest meta-data and passed to the version check.
		String channel = AndroidUtils.getMetaData(context, "UMENG_CHANNEL");
        new CheckVersionApiTask(verListener).execute(channel);
	}
	
	public static void startDownloadApk(Context context,Version version) {
		String saveFilePath;
		// Example: latest "2.1" saves to <cache>/iSearch2.1.apk; without external storage the
		// app's internal files directory is used instead.
		if(AndroidUtils.isExternalStorageAvailable()) {
			saveFilePath = String.format("%s%siSearch%s.apk",
					ImageSd.sdCachePath(), File.separator, version.latest);
		} else {
			saveFilePath = String.format("%s%siSearch%s.apk", 
					context.getFilesDir(), File.separator, version.latest);
		}
		Intent intent = new Intent(context,VersionUpdateService.class);
		intent.putExtra("downloadUrl", version.url);
		intent.putExtra("saveFilePath",saveFilePath);
		context.startService(intent);
	}
	
}

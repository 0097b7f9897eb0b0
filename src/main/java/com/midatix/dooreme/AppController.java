package com.midatix.dooreme;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;

import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.guide.GuideActivity;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.AppInfo;
import com.midatix.dooreme.models.Category;
import com.midatix.dooreme.models.MyLocation;
import com.midatix.dooreme.models.News;
import com.midatix.dooreme.models.Version;
import com.midatix.dooreme.net.DooreMeApi;
import com.midatix.dooreme.sd.ImageSd;
import com.midatix.dooreme.service.ContentUpdateBroadcastReceiver;
import com.midatix.dooreme.service.VersionUpdateService;
import com.midatix.dooreme.utils.CheckVersionApiTask;
import com.midatix.dooreme.utils.ZTECheckVersionTask;

import java.io.File;
import java.util.ArrayList;

import org.zennerio.zxing.android.CaptureActivity;

import will.utils.AndroidUtils;
import will.utils.StringUtils;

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

	// ---- widgets ----
	public static final String PREFS_WIDGET_NEWS_UPDATE = "widgetNewsUpdate";
	public static final String PREFS_SYS_PROMPTS = "sysPrompts";

	/** Whether the hot widget shows its "new" mark: the hourly check found news or hot words. */
	public static void setWidgetNewsUpdate(boolean update) {
		AppApplication.Instance().prefs.edit().putBoolean(PREFS_WIDGET_NEWS_UPDATE, update).commit();
	}

	public static boolean isWidgetNewsUpdate() {
		return AppApplication.Instance().prefs.getBoolean(PREFS_WIDGET_NEWS_UPDATE, false);
	}

	/** True until the user has agreed to the first-use prompt. */
	public static boolean isSysPrompts() {
		return AppApplication.Instance().prefs.getBoolean(PREFS_SYS_PROMPTS, true);
	}

	/** The first-use prompt: agreeing stores the answer, then ok runs; cancel runs otherwise. */
	public static void showSysPromptsDialog(Activity activity, final DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(activity).setTitle("系统提示")
				.setMessage("本应用会联网（可能产生流量费用）并使用您的位置，为您提供搜索、资讯和周边服务。是否同意？")
				.setCancelable(false)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppApplication.Instance().prefs.edit().putBoolean(PREFS_SYS_PROMPTS, false).commit();
						ok.onClick(dialog, which);
					}
				}).setNegativeButton("取消", cancel).show();
	}

	/** url with {city}, {latitude} and {longitude} taken from the last location fix; before the first fix, and for null, the url stays as it is. */
	public static String fillUrlPlaceholders(String url) {
		if (url == null) {
			return null;
		}
		MyLocation loc = AppData.getLocation();
		if (loc.time == 0) {
			return url;
		}
		return url.replace("{city}", loc.city == null ? "" : StringUtils.urlEncode(loc.city))
				.replace("{latitude}", String.valueOf(loc.latitude))
				.replace("{longitude}", String.valueOf(loc.longitude));
	}

	/**
	 * Opens a life category from the widget: "更多" opens the life tab, a category without a url
	 * ("null") its nearby businesses, any other its web page. False if there was nothing to open.
	 */
	public static boolean openCategoryUrl(Activity activity, String category, String url, String desc) {
		if ("更多".equals(category)) {
			openMainTab(activity, true, 3);
		} else if (url != null && !"null".equals(url)) {
			openWebSite(activity, fillUrlPlaceholders(url), null, null, "webSitePage_life_url");
		} else if (category != null && !"null".equals(category)) {
			openLocCategory(activity, category, category, null);
		} else {
			return false;
		}
		return true;
	}

	/** The settings switch's own key, so the switch and this flag are one pref (on by default). */
	public static final String PREFS_CHECK_CONTENT_UPDATE = "contentUpdatePrompts";

	public static boolean isCheckContentUpdate() {
		return AppApplication.Instance().prefs.getBoolean(PREFS_CHECK_CONTENT_UPDATE, true);
	}

	public static void setCheckContentUpdate(boolean enabled) {
		SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
		editor.putBoolean(PREFS_CHECK_CONTENT_UPDATE, enabled);
		editor.commit();
	}

	/** Lets the update alarm's broadcast reach ContentUpdateBroadcastReceiver, or keeps it out. */
	public static void setPushEnabled(Context context, boolean enabled) {
		context.getPackageManager().setComponentEnabledSetting(
				new ComponentName(context, ContentUpdateBroadcastReceiver.class),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/** Asks the server for the latest version; the listener gets the answer on the main thread. */
	public static void checkVersion(ZTECheckVersionTask.ZTEVerCheckListener listener) {
		new ZTECheckVersionTask(listener).execute();
	}

	public static void openSettings(Activity activity) {
		activity.startActivity(new Intent(activity, SettingActivity.class));
	}

	public static final String PREFS_APP_CATEGORY_UPDATE = "appCategoryUpdate";

	/**
	 * Asks the launcher (the INSTALL_SHORTCUT broadcast) for a home-screen shortcut that opens the
	 * web app's page, with its icon once loaded, else the app's own.
	 */
	public static void createShortcut(Context context, App app) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, app.name);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(app.appUrl)));
		Bitmap icon = app.id == null ? null : AppApplication.Instance().getImageCache().get(DooreMeApi.iconUrl(app.id));
		if (icon != null) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		} else {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		}
		context.sendBroadcast(shortcut);
	}

	/** Whether the app folders are due for a new classification; cleared once they have loaded. */
	public static void setAppCategoryUpdate(boolean update) {
		SharedPreferences.Editor editor = AppApplication.Instance().prefs.edit();
		editor.putBoolean(PREFS_APP_CATEGORY_UPDATE, update);
		editor.commit();
	}

	/**
	 * Opens the QR scanner. The flag is true from the app's search bar, false from the widget; the
	 * scanner opens the same way for both.
	 */
	public static void openCaptureActivity(Activity activity, boolean fromApp) {
		activity.startActivity(new Intent(activity, CaptureActivity.class));
	}

	// ---- main tabs, search history, hot words and news ----
	public static final String PREFS_HOTAPPS_DATE = "hotappsDate";
	public static final String PREFS_HOTWORD_UPDATE = "hotwordUpdate";
	public static final String PREFS_NEWS_UPDATE = "newsUpdate";

	/** With a query it searches (see search); with none it opens the main tabs with the box focused. */
	public static void startSearch(Activity activity, int searchType, String query, boolean finish) {
		if (query == null) {
			openMain(activity, finish, new Intent(activity, MainActivity.class).putExtra("search", true));
		} else {
			search(activity, searchType, query, finish);
		}
	}

	/** Opens the main tabs at tab (see MainActivity), reusing an open one. */
	public static void openMainTab(Activity activity, boolean finish, int tab) {
		openMain(activity, finish, new Intent(activity, MainActivity.class).putExtra("tab", tab));
	}

	/** The same, opening the smart folder's category too. */
	public static void openMainCategory(Activity activity, boolean finish, int tab, String categoryId) {
		openMain(activity, finish, new Intent(activity, MainActivity.class).putExtra("tab", tab).putExtra("category", categoryId));
	}

	private static void openMain(Activity activity, boolean finish, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	public static void killApp() {
		Process.killProcess(Process.myPid());
	}

	/** The search history is one store: these are addHistory and clearHistory. */
	public static void addSearchHistory(ArrayList<String> his, String query) {
		addHistory(his, query);
	}

	public static void clearSearchHistory() {
		clearHistory();
	}

	/** The day (yyyyMMdd) the stored hot apps were fetched; null before the first fetch. */
	public static String getHotappsDate() {
		return AppApplication.Instance().prefs.getString(PREFS_HOTAPPS_DATE, null);
	}

	public static void setHotappsDate(String date) {
		AppApplication.Instance().prefs.edit().putString(PREFS_HOTAPPS_DATE, date).commit();
	}

	public static void setHotwordUpdate(boolean update) {
		AppApplication.Instance().prefs.edit().putBoolean(PREFS_HOTWORD_UPDATE, update).commit();
	}

	public static void setNewsUpdate(boolean update) {
		AppApplication.Instance().prefs.edit().putBoolean(PREFS_NEWS_UPDATE, update).commit();
	}

	/** The newest update time of the stored news, in epoch seconds; 0 with none. */
	public static long getLastestNewsTime() {
		long latest = 0;
		for (News news : DBManager.loadNews()) {
			latest = Math.max(latest, news.endTime);
		}
		return latest;
	}

	/** The page with all the news. */
	public static String getMoreNewsUrl() {
		return DooreMeApi.moreNewsUrl();
	}

	/** Opens the page of tip index of AppData.tips. */
	public static void openTipDetail(Activity activity, int index) {
		openWebSite(activity, AppData.tips.get(index).url, null, null, "webSitePage_tip");
	}

	// ---- nearby ----

	/** Whether the app can't locate the device: no location permission, or no location source on. */
	public static boolean isRestricted() {
		Context context = AppApplication.Instance();
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED || lm.getProviders(true).isEmpty();
	}

	/** Starts the installed app, else opens the app's page in the browser screen. */
	public static void openApp(Activity activity, App app) {
		Intent launch = app.appInfo == null ? null
				: activity.getPackageManager().getLaunchIntentForPackage(app.appInfo.getPkgName());
		if (launch != null) {
			activity.startActivity(launch);
		} else {
			openWebSite(activity, app.appUrl, app.id, app.query);
		}
	}

	/** Starts the installed app that has this name, else searches the apps for the name. */
	public static void openAppByName(Activity activity, String name) {
		AppInfo info = AndroidUtils.loadInstalledApps(activity,
				AndroidUtils.FILTER_ALL_APP, false).get(name);
		Intent launch = info == null ? null
				: activity.getPackageManager().getLaunchIntentForPackage(info.getPkgName());
		if (launch != null) {
			activity.startActivity(launch);
		} else {
			search(activity, SEARCH_APPS, name, false);
		}
	}

	/** The businesses of a life category around the device; dpUrl is the page for none found. */
	public static void openLocCategory(Activity activity, String id, String category, String dpUrl) {
		Intent intent = new Intent(activity, LocBusinessesActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("dpUrl", dpUrl);
		activity.startActivity(intent);
	}
}

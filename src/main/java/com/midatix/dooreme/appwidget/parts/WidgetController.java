/*
 * Static helpers for the app widgets. Four notify methods start DrmHotService or DrmServeService
 * with the ids of every placed widget of the matching provider, one method starts IntentActivity
 * with a given action and data, and reloadTips rebuilds the shared Configs.tips list. The notify
 * methods come in a pair per service that differ only in the action string, which lets the service
 * tell a data refresh from a widget redraw.
 */
package com.midatix.dooreme.appwidget.parts;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.midatix.dooreme.appwidget.DrmAppWidgetProvider;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.News;
import com.midatix.dooreme.models.Tip;

import java.util.ArrayList;

import will.utils.AndroidUtils;

public class WidgetController {

	/**
	 * Sends the ".refresh.data" action to DrmHotService with the ids of all widgets bound to
	 * DrmHotProvider. The service is started even when that id array is empty.
	 */
	public static void notifyHotDataRefresh(Context context) {
		ComponentName com = new ComponentName(context.getApplicationContext(), DrmHotProvider.class);
		int[] appWidgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(com);
		Intent intent = new Intent(context.getApplicationContext(), DrmHotService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		intent.setAction("com.midatix.dooreme.appwidget.refresh.data");
		context.startService(intent);
	}

	/**
	 * @param action
	 * @param data
	 */
	public static void startIntentActivity(Context context, String action, Uri data) {
		Intent dataIntent = new Intent(context, IntentActivity.class);
		// The context passed in need not be an Activity, and starting an activity from a
		// non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dataIntent.setAction(action);
		dataIntent.setData(data);
		context.startActivity(dataIntent);
	}

	/**
	 * Same lookup as notifyHotDataRefresh, but sends the ".refresh.widget" action.
	 */
	public static void notifyHotWidgetRefresh(Context context) {
		ComponentName com = new ComponentName(context.getApplicationContext(), DrmHotProvider.class);
		int[] appWidgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(com);
		Intent intent = new Intent(context.getApplicationContext(), DrmHotService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		intent.setAction("com.midatix.dooreme.appwidget.refresh.widget");
		context.startService(intent);
	}
	
	/**
	 * Same pattern for the other widget family: the ids come from DrmAppWidgetProvider and the
	 * intent goes to DrmServeService.
	 */
	public static void notifyServeDataRefresh(Context context) {
		ComponentName com = new ComponentName(context.getApplicationContext(), DrmAppWidgetProvider.class);
		int[] appWidgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(com);
		Intent intent = new Intent(context.getApplicationContext(), DrmServeService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		intent.setAction("com.midatix.dooreme.appwidget.refresh.data");
		context.startService(intent);
	}
	
	public static void notifyServeWidgetRefresh(Context context) {
		ComponentName com = new ComponentName(context.getApplicationContext(), DrmAppWidgetProvider.class);
		int[] appWidgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(com);
		Intent intent = new Intent(context.getApplicationContext(), DrmServeService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		intent.setAction("com.midatix.dooreme.appwidget.refresh.widget");
		context.startService(intent);
	}

	/**
	 * 释放旧的提示图片，从缓存的新闻中重新加载提示；没有缓存时使用内置的提示
	 */
	public static void reloadTips(Context context) {
		// Bitmaps are recycled before the list is cleared so their pixel memory is freed now
		// rather than at garbage collection. Clearing also empties the old list for any other code
		// still holding that reference.
		if (Configs.tips != null && Configs.tips.size() > 0) {
			for (Tip tip : Configs.tips) {
				if (tip.image != null) {
					tip.image.recycle();
					tip.image = null;
				}
			}
			Configs.tips.clear();
		}
		ArrayList<News> newsList = DBManager.loadNews();
		if (newsList != null && newsList.size() > 0) {
			// Only the first loaded news entry supplies the tips, and its list object itself
			// becomes Configs.tips.
			Configs.tips = newsList.get(0).tips;
		} else {
			Configs.tips = new ArrayList<Tip>();
			// Each row of Configs.newsItems is read by position: 0 is the tag, which also keys the
			// bitmap load; 1 is the subtitle; 2 is the content; 3 is the url; and 4 is passed to
			// AndroidUtils.readString with UTF-8 to obtain imageUrl.
			for (int i = 0; i < Configs.newsItems.length; i++) {
				Tip tip = new Tip();
				tip.subtitle = Configs.newsItems[i][1];
				tip.content = Configs.newsItems[i][2];
				tip.url = Configs.newsItems[i][3];
				tip.imageUrl = AndroidUtils.readString(context, Configs.newsItems[i][4], "UTF-8");
				tip.tag = Configs.newsItems[i][0];
				tip.image = AndroidUtils.loadBitmap(context, tip.tag);
				Configs.tips.add(tip);
			}
		}
	}

}

/*
 * Base for a short-lived widget service. Each start reads the widget ids and action from the
 * intent, calls one of the subclass's refresh hooks, then stops itself. It also wires the shared
 * header and search-box click targets to broadcasts aimed at the subclass's widget class.
 */
package com.midatix.dooreme.appwidget.parts;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.midatix.dooreme.R;

import will.utils.AndroidUtils;

public abstract class BaseService extends Service {
	protected AppWidgetManager appWidgetManager;
	/**
	 * Set in onStart before any hook runs; createPendingIntent needs it, so helpers must not be
	 * called before onStart.
	 */
	private Class<?> widgetClass;
	protected int[] appWidgetIds;// 需要更新的widget id

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		widgetClass = getWidgetClass();
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Null when the starting intent carries no id array; subclasses must allow for that.
		appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		String action = intent.getAction();
		if ("com.midatix.dooreme.appwidget.refresh.data".equals(action)) {// 刷新数据
			onRefresh(true);
		} else if ("com.midatix.dooreme.appwidget.refresh.widget".equals(action)) {// 仅刷新widget
			onRefresh(false);
		} else {
			onRefreshWidget();
		}

		super.onStart(intent, startId);
		// The service stops as soon as the hook returns, so the refresh must finish, or be handed
		// off, inside that call.
		stopSelf();
	}

	/**
	 * The logo gets the caller's action, while the other targets get fixed click actions. The QR
	 * target and its divider are hidden when scanning is unsupported.
	 */
	protected final void bindClickIntents(RemoteViews remoteViews, int widgetID, String action) {
		remoteViews.setOnClickPendingIntent(R.id.head_logo_icon, createPendingIntent(widgetID, action, null));
		remoteViews.setOnClickPendingIntent(R.id.head_center_text, createPendingIntent(widgetID, "com.midatix.dooreme.appwidget.click.me", null));

		remoteViews.setOnClickPendingIntent(R.id.head_voice, createPendingIntent(widgetID, "com.midatix.dooreme.appwidget.click.mic", null));
		remoteViews.setOnClickPendingIntent(R.id.search_bg_box, createPendingIntent(widgetID, "com.midatix.dooreme.appwidget.click.searchBox", null));
		remoteViews.setOnClickPendingIntent(R.id.search_text, createPendingIntent(widgetID, "com.midatix.dooreme.appwidget.click.searchBox", null));

		if (!AndroidUtils.supportsQrScan(this)) {
			remoteViews.setViewVisibility(R.id.head_line, View.GONE);
			remoteViews.setViewVisibility(R.id.head_erwei, View.GONE);// 去掉二维码
		} else {
			remoteViews.setOnClickPendingIntent(R.id.head_erwei, createPendingIntent(widgetID, "com.midatix.dooreme.appwidget.click.erwei", null));
		}
	}

	protected final PendingIntent createPendingIntent(int appWidgetId, String action, Uri data) {
		Intent i = new Intent(this, widgetClass);
		i.setAction(action);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		if (data != null) i.setData(data);
		// PendingIntents match on action, data and component, not extras; with request code 0 and
		// flags 0 an existing match is reused with its first extras, so widgets are told apart
		// only by action or data.
		return PendingIntent.getBroadcast(this, 0, i, 0);
	}

	protected abstract Class<?> getWidgetClass();

	/**
	 * 没有指定刷新动作时调用
	 */
	protected abstract void onRefreshWidget();

	/**
	 * refreshList为true时刷新数据，否则仅刷新widget
	 */
	protected abstract void onRefresh(boolean refreshList);
}

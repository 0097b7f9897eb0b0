package com.midatix.dooreme.appwidget.parts;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.R;

/**
 * Builds the hot-topics widget (a tips list and a hotword grid) and refreshes it, fetching fresh
 * data on request.
 */
public class DrmHotService extends BaseService {

	private final Class<?> providerClass = DrmHotProvider.class;
	private DrmHotService$ReadTipsTask tipsTask;
	private DrmHotService$ReadKeywordTask keywordTask;

	/**
	 * Invalidates only the hotword list; the tips list is notified separately.
	 */
	final void notifyListChanged() {
		appWidgetManager.notifyAppWidgetViewDataChanged(clickIntentAnchor,
				R.id.drm_appwidget_hotword_list);
	}

	/**
	 * Ends what onRefresh(true) shows while it loads: the news mark (tips) or the hot words'
	 * loading view.
	 */
	final void endLoading(boolean tips) {
		for (int widgetId : clickIntentAnchor) {
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.drm_widget_hot);
			if (tips) {
				views.setInt(R.id.drm_appwidget_newstip_background, "setBackgroundResource", 0);
			} else {
				views.removeAllViews(R.id.drm_widget_hotword_parent);
			}
			appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
		}
	}

	@Override
	protected final Class<?> getWidgetClass() {
		return providerClass;
	}

	@Override
	protected final void onRefresh(boolean wifi) {
		// When reloading, show the loading state and fetch fresh data; otherwise only refresh the lists
		for (int widgetId : clickIntentAnchor) {
			RemoteViews views = new RemoteViews(getPackageName(),
					R.layout.drm_widget_hot);

			if (wifi) {
				views.removeAllViews(R.id.drm_widget_hotword_parent);
				views.addView(R.id.drm_widget_hotword_parent, new RemoteViews(
						getPackageName(),
						R.layout.drm_widget_hot_keywords_loading));

				views.setOnClickPendingIntent(
						R.id.drm_appwidget_newstip_background,
						createPendingIntent(widgetId,
								"com.midatix.dooreme.appwidget.click.refresh.hotData", null));
				views.setInt(R.id.drm_appwidget_newstip_background,
						"setBackgroundResource",
						R.drawable.drm_button_appwidget_news_tip_loading);

				AppController.setWidgetNewsUpdate(false);
			} else {
				if (AppController.isWidgetNewsUpdate()) {
					views.setInt(R.id.drm_appwidget_newstip_background,
							"setBackgroundResource",
							R.drawable.drm_button_appwidget_news_tip_new);
				}
			}
			// A partial update keeps the adapters and click intents bound in onRefreshWidget.
			appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
		}

		if (wifi) {
			// An unfinished earlier task is cancelled before its replacement starts, so a
			// superseded fetch publishes nothing.
			if (tipsTask != null
					&& tipsTask.getStatus() != AsyncTask.Status.FINISHED) {
				tipsTask.cancel(true);
			}
			tipsTask = (DrmHotService$ReadTipsTask) new DrmHotService$ReadTipsTask(this, (byte) 0)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			if (keywordTask != null
					&& keywordTask.getStatus() != AsyncTask.Status.FINISHED) {
				keywordTask.cancel(true);
			}
			keywordTask = (DrmHotService$ReadKeywordTask) new DrmHotService$ReadKeywordTask(this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			notifyListChanged();
			appWidgetManager.notifyAppWidgetViewDataChanged(clickIntentAnchor,
					R.id.drm_appwidget_tips_list);
		}
	}

	@Override
	protected final void onRefreshWidget() {
		for (int widgetId : clickIntentAnchor) {
			RemoteViews views = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.drm_widget_hot);

			bindClickIntents(views, widgetId,
					"com.midatix.dooreme.appwidget.click.refresh.hotData");

			Intent serviceIntent = new Intent(DrmHotService.this,
					DrmHotNewsRVService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					widgetId);
			// Using the intent's own URI as its data makes each widget id's intent distinct,
			// because extras are ignored when intents are compared.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			
			views.setRemoteAdapter(R.id.drm_appwidget_tips_list, serviceIntent);
			// Each list item's fill-in merges into this template; the provider reads the clicked
			// position from the resulting data URI.
			views.setPendingIntentTemplate(R.id.drm_appwidget_tips_list,
					createPendingIntent(widgetId,
							"com.midatix.dooreme.appwidget.click.tip", null));

			views.setOnClickPendingIntent(R.id.drm_appwidget_news,
					createPendingIntent(widgetId,
							"com.midatix.dooreme.appwidget.click.label.news", null));
			views.setOnClickPendingIntent(R.id.drm_appwidget_hot,
					createPendingIntent(widgetId,
							"com.midatix.dooreme.appwidget.click.label.hotword", null));
			
			serviceIntent = new Intent(DrmHotService.this,
					DrmHotwordRVService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					widgetId);
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			
			views.setRemoteAdapter(
					R.id.drm_appwidget_hotword_list, serviceIntent);
			views.setPendingIntentTemplate(R.id.drm_appwidget_hotword_list,
					createPendingIntent(widgetId,
							"com.midatix.dooreme.appwidget.click.hotword", null));

			// A full update replaces the whole layout, including click intents and adapters.
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}
}

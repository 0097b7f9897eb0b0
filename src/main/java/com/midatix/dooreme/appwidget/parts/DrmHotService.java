/*
 * Builds and refreshes the hot-words widget: onRefreshWidget binds each widget's full layout, with
 * the tips and hot-word collections, their click templates and the label clicks. onRefresh(true)
 * shows a loading state on each widget and starts one tips task and one keyword task in parallel.
 * onRefresh(false) only asks both lists to reload. Each task tries its API call at most twice. On
 * success it notifies its list, and on failure it shows a toast. In both cases endLoading then
 * removes that task's loading view. The tasks reach the widgets through the service's
 * appWidgetManager and appWidgetIds, and the keyword task publishes its result to
 * AppData.hotwords.
 */
package com.midatix.dooreme.appwidget.parts;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.midatix.dooreme.AppController;
import com.midatix.dooreme.AppData;
import com.midatix.dooreme.R;
import com.midatix.dooreme.models.Hotword;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

import will.utils.AndroidUtils;

public class DrmHotService extends BaseService {

	private final Class<?> providerClass = DrmHotProvider.class;
	/**
	 * The latest task of each kind is kept so that a new reload can cancel one still running.
	 */
	private ReadTipsTask tipsTask;
	private ReadKeywordTask keywordTask;

	final void notifyListChanged() {
		// This makes the system call onDataSetChanged on the hot-word list's factory for each
		// widget.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
				R.id.drm_appwidget_hotword_list);
	}

	/**
	 * Ends what onRefresh(true) shows while it loads: the news mark (tips) or the hot words'
	 * loading view.
	 */
	final void endLoading(boolean tips) {
		for (int widgetId : appWidgetIds) {
			// Partial updates merge into the layout set by onRefreshWidget, so the other bindings
			// stay as they are.
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.drm_widget_hot);
			if (tips) {
				// Resource 0 clears the background, which drops the loading drawable set in
				// onRefresh.
				views.setInt(R.id.drm_appwidget_newstip_background, "setBackgroundResource", 0);
			} else {
				// Removing the children drops the loading layout that onRefresh added to this
				// parent.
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
		for (int widgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(getPackageName(),
					R.layout.drm_widget_hot);

			if (wifi) {
				views.removeAllViews(R.id.drm_widget_hotword_parent);
				views.addView(R.id.drm_widget_hotword_parent, new RemoteViews(
						getPackageName(),
						R.layout.drm_widget_hot_keywords_loading));

				// While loading, a click on the news mark sends the refresh action.
				views.setOnClickPendingIntent(
						R.id.drm_appwidget_newstip_background,
						createPendingIntent(widgetId,
								"com.midatix.dooreme.appwidget.click.refresh.hotData", null));
				views.setInt(R.id.drm_appwidget_newstip_background,
						"setBackgroundResource",
						R.drawable.drm_button_appwidget_news_tip_loading);

				// The news flag is cleared, so later onRefresh(false) calls show no new-news mark
				// until something sets it again.
				AppController.setWidgetNewsUpdate(false);
			} else {
				// If the flag is not set, the current background is left untouched.
				if (AppController.isWidgetNewsUpdate()) {
					views.setInt(R.id.drm_appwidget_newstip_background,
							"setBackgroundResource",
							R.drawable.drm_button_appwidget_news_tip_new);
				}
			}
			appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
		}

		if (wifi) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older task
			// never overwrites results or ends the loading state of a newer one.
			if (tipsTask != null
					&& tipsTask.getStatus() != AsyncTask.Status.FINISHED) {
				tipsTask.cancel(true);
			}
			// The pool executor lets the tips and keyword tasks run at the same time rather than
			// one after the other.
			tipsTask = (ReadTipsTask) new ReadTipsTask(this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			if (keywordTask != null
					&& keywordTask.getStatus() != AsyncTask.Status.FINISHED) {
				keywordTask.cancel(true);
			}
			keywordTask = (ReadKeywordTask) new ReadKeywordTask(this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Without a reload, only the two lists are asked to fetch their data again.
			notifyListChanged();
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
					R.id.drm_appwidget_tips_list);
		}
	}

	@Override
	protected final void onRefreshWidget() {
		for (int widgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.drm_widget_hot);

			bindClickIntents(views, widgetId,
					"com.midatix.dooreme.appwidget.click.refresh.hotData");

			Intent serviceIntent = new Intent(DrmHotService.this,
					DrmHotNewsRVService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					widgetId);
			// The intent's own URI becomes its data, because extras alone do not make intents
			// differ. Without it, every widget id would share one bound adapter.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			
			views.setRemoteAdapter(R.id.drm_appwidget_tips_list, serviceIntent);
			// Row clicks in the tips list fill into this template, which carries the tip action
			// that DrmHotProvider handles.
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

			// A full update replaces everything the widget showed, including any partial updates.
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	static class ReadTipsTask extends AsyncTask<Object, Integer, Integer> {

		private DrmHotService service;
		private ApiResult apiResult = new ApiResult();
		/**
		 * With 2 tries, a fail followed by a success makes two calls, and two fails end the loop
		 * with the error kept in apiResult.
		 */
		private int retriesLeft = 2;

		private ReadTipsTask(DrmHotService service) {
			this.service = service;
		}

		private Integer fetchTips() {
			// Success breaks out at once. Each failure uses up one try and waits 100 ms before the
			// next.
			while (retriesLeft > 0 && !isCancelled()) {
				DooreMeApi.loadNews(apiResult, AppController.getLastestNewsTime());
				if (!apiResult.hasNoError()) {
					retriesLeft--;

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			// The returned value is not used. The outcome is read from apiResult in onPostExecute.
			return 0;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return fetchTips();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the widget updates and the toast are done
			// here.
			if (!isCancelled()) {
				if (apiResult.hasNoError()) {
					service.appWidgetManager.notifyAppWidgetViewDataChanged(service.appWidgetIds,
							R.id.drm_appwidget_tips_list);
				} else {
					AndroidUtils.showToast(service, "网络不给力，刷新失败");
				}
				// The loading mark is removed whether the fetch succeeded or not.
				service.endLoading(true);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	static class ReadKeywordTask extends AsyncTask<Object, Integer, Integer> {

		private DrmHotService service;
		private ApiResult apiResult = new ApiResult();
		private int retriesLeft = 2;
		private ArrayList<Hotword> keywords;

		public ReadKeywordTask(DrmHotService service) {
			this.service = service;
		}

		private Integer fetchKeywords() {
			// This uses the same retry scheme as fetchTips: at most two calls, with 100 ms between
			// them.
			while (retriesLeft > 0 && !isCancelled()) {
				keywords = DooreMeApi.loadHotwords(apiResult,
						"all");
				if (!apiResult.hasNoError()) {
					retriesLeft--;

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			return 0;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return fetchKeywords();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (apiResult.hasNoError()) {
					// AppData.hotwords is replaced only on success, so a failed fetch leaves the
					// previous list in place.
					AppData.hotwords = keywords;
					service.notifyListChanged();
				} else {
					AndroidUtils.showToast(service, "网络不给力，刷新失败");
				}
				service.endLoading(false);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}

/*
 * Builds rows of the hot-news list from Configs.tips. Each image comes from the LimitImageSd cache
 * or starts a DownloadTask. A successful download notifies the widget's list, which runs
 * onDataSetChanged to reload tips and then redraws rows, now using the cached image. A static
 * counter lets the last destroyed factory free the shared tips.
 */
package com.midatix.dooreme.appwidget.parts;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.midatix.dooreme.R;
import com.midatix.dooreme.models.Tip;
import com.midatix.dooreme.net.DooreMeApi;
import com.midatix.dooreme.sd.LimitImageSd;

class ListViewFactory implements RemoteViewsService.RemoteViewsFactory {
	DrmHotNewsRVService service;
	int appWidgetId = 0;
	/** Factories alive, one per widget instance: they all show the same Configs.tips. */
	static int factories = 0;

	public ListViewFactory(DrmHotNewsRVService drmHotNewsRVService, Intent intent) {
		service=drmHotNewsRVService;
		// INVALID_APPWIDGET_ID when the intent has no id; the download callback then notifies that
		// value.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public int getCount() {
		return Configs.tips != null ? Configs.tips.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// getCount returns 0 while tips is null, so rows are only asked for once tips exist.
		Tip tip = Configs.tips.get(position);

		RemoteViews updateViews = new RemoteViews(service.getPackageName(), R.layout.drm_appwidget_hotnews_list_item);
		updateViews.setTextViewText(R.id.drm_appwidget_title, tip.subtitle);

		// Hidden by default and shown only once a bitmap is set, so a recycled row never shows a
		// stale image.
		updateViews.setViewVisibility(R.id.drm_appwidget_item_image, View.GONE);
		if (tip.imageUrls != null && tip.imageUrls.size() > 0) {
			String url = DooreMeApi.toAbsoluteUrl(tip.imageUrls.get(0));
			Bitmap iconBitmap = null;
			if (LimitImageSd.exists(url, -9999)) iconBitmap = LimitImageSd.load(url, -9999);
			if (iconBitmap != null) {
				updateViews.setViewVisibility(R.id.drm_appwidget_item_image, View.VISIBLE);
				updateViews.setImageViewBitmap(R.id.drm_appwidget_item_image, iconBitmap);
			} else {
				// The URL leaves pendingUrls on success or failure, so a failed image is tried
				// again the next time its row is drawn.
				if(!service.pendingUrls.contains(url)){
					service.pendingUrls.add(url);
					new DownloadTask(service, service, new DownloadListener() {

						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							service.pendingUrls.remove(url);
							if(bitmap!=null){
								AppWidgetManager.getInstance(service.getApplicationContext()).notifyAppWidgetViewDataChanged(appWidgetId, R.id.drm_appwidget_tips_list);
							}
						}
						
					})
					.execute(new String[]{url});
				}
			}
		}else{
			// Tips without image URLs use the bitmap already held in tip.image.
			if(tip.image!=null){
				updateViews.setViewVisibility(R.id.drm_appwidget_item_image, View.VISIBLE);
				updateViews.setImageViewBitmap(R.id.drm_appwidget_item_image, tip.image);
			}
		}
		Intent dataIntent = new Intent();
		// For position 3 the data is "tip:3"; it is merged into the list's click template.
		dataIntent.setData(Uri.parse("tip:" + position));

		updateViews.setOnClickFillInIntent(R.id.drm_appwidget_hotnews_list_item, dataIntent);

		return updateViews;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Stable because ids are the positions themselves.
		return true;
	}

	@Override
	public void onCreate() {
		// One increment per factory; onDestroy decrements it, and only the last one frees the
		// tips.
		factories++;
	}

	@Override
	public void onDataSetChanged() {
		WidgetController.reloadTips(service);
	}

	@Override
	public void onDestroy() {
		// The last factory recycles the bitmaps and drops the list. After this, getCount returns 0
		// until tips are reloaded.
		if (--factories == 0 && Configs.tips != null && Configs.tips.size() > 0) {
			for (Tip tip : Configs.tips) {
				if (tip.image != null) {
					tip.image.recycle();
					tip.image = null;
				}
			}
			Configs.tips.clear();
			Configs.tips = null;
		}
	}
}

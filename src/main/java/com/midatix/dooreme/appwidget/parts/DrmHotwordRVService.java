/*
 * Supplies rows for the hot-word collection in the widget. onDataSetChanged loads the words from
 * DBManager, or from Configs.defaultHotwords when nothing is stored, into the service's shared
 * list. getCount and getViewAt read that list and pack up to one word per slot container in
 * Configs.hotwordSlotIds into each row. Each item gets a fill-in intent whose data URI carries the
 * encoded word and link, which DrmHotProvider reads when the item is clicked. onDestroy clears the
 * list.
 */
package com.midatix.dooreme.appwidget.parts;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.midatix.dooreme.R;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.Hotword;

import java.util.ArrayList;

import will.utils.StringUtils;

public class DrmHotwordRVService extends RemoteViewsService {
	/**
	 * All factories of this service read this list. It starts empty, so rows count as 0 before the
	 * first data load.
	 */
	ArrayList<Hotword> hotwords = new ArrayList<Hotword>();

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ListViewFactory(this, intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	static class ListViewFactory implements RemoteViewsService.RemoteViewsFactory {
		private DrmHotwordRVService service;

		public ListViewFactory(DrmHotwordRVService service, Intent intent) {
			this.service = service;
			intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		/**
		 * The list is null after onDestroy, and then no rows are reported.
		 */
		@Override
		public int getCount() {
			// One row per group of containers, the last one partly filled: 10 hotwords give 3 rows.
			return service.hotwords != null ? (service.hotwords.size() + Configs.hotwordSlotIds.length - 1) / Configs.hotwordSlotIds.length : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null makes the host show its default loading view.
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			final RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.drm_widget_hot_keywords);

			// Each row holds one hotword per container in Configs.hotwordSlotIds
			for (int i = 0; i < Configs.hotwordSlotIds.length; i++) {
				// If there are 4 slots, row 2, slot 1 reads hot word 9.
				final int idx = Configs.hotwordSlotIds.length * position + i;
				// With 10 hot words and 4 slots, row 2 fills slots 0 and 1, hides slot 2 and
				// stops, leaving slot 3 as laid out.
				if (idx > service.hotwords.size() - 1) {
					views.setViewVisibility(Configs.hotwordSlotIds[i], View.GONE);
					break;
				}

				final RemoteViews itemView = new RemoteViews(service.getPackageName(),
						R.layout.drm_widget_hot_keywords_item_new);
				final Hotword hotword = service.hotwords.get(idx);
				itemView.setTextViewText(R.id.drm_appwidget_hot_keyword, hotword.keyword);

				// If building the click fails, the item is still added below, just without a
				// click.
				try {
					// The word and the link are URL-encoded so their own ?, & and # do not split the
					// query; the provider reads only the word parameter.
					final String uriStr = String.format(
							"xgm://hotword?word=%s&url=%s",
							StringUtils.urlEncode(hotword.keyword), StringUtils.urlEncode(hotword.link));

					Intent intent = new Intent(service, DrmHotProvider.class);
					intent.setAction("com.midatix.dooreme.appwidget.click.hotword");
					intent.setData(Uri.parse(uriStr));
					// Filled into the list's click template, which DrmHotService sets.
					itemView.setOnClickFillInIntent(R.id.drm_appwidget_hot_keyword, intent);

				} catch (Exception e) {

				}
				// The slot is emptied first so that it holds only this item.
				views.removeAllViews(Configs.hotwordSlotIds[i]);
				views.addView(Configs.hotwordSlotIds[i], itemView);
			}

			return views;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onCreate() {
		}

		@Override
		public void onDataSetChanged() {
			// An empty list is not cleared here, but it is replaced below either way.
			if (service.hotwords != null && service.hotwords.size() > 0) {
				service.hotwords.clear();
				service.hotwords = null;
			}
			ArrayList<Hotword> hotwords = DBManager.loadHotwords(true);
			// Fall back to the built-in hotwords when nothing is stored
			if (hotwords == null || hotwords.size() == 0) {
				hotwords = new ArrayList<Hotword>();
				// Each entry is read as {keyword, link}.
				for (int i = 0; i < Configs.defaultHotwords.length; ++i) {
					Hotword w = new Hotword();
					w.keyword = Configs.defaultHotwords[i][0];
					w.link = Configs.defaultHotwords[i][1];
					hotwords.add(w);
				}
			}
			service.hotwords = hotwords;
		}

		@Override
		public void onDestroy() {
			// Once this is set to null, getCount returns 0 until the next onDataSetChanged.
			if (service.hotwords != null && service.hotwords.size() > 0) {
				service.hotwords.clear();
				service.hotwords = null;
			}
		}
	}
}

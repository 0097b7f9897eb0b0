/*
 * Handles the hot-words widget's click broadcasts and update requests. For any action that starts
 * with the click prefix, it records the clicked item in History first: a hot word by its word
 * query parameter, or a tip by its position in Configs.tips. It then always hands the action and
 * data URI to WidgetController.startIntentActivity. onUpdate starts DrmHotService with the ids of
 * every widget placed for this provider class.
 */
package com.midatix.dooreme.appwidget.parts;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.midatix.dooreme.AppData;
import com.midatix.dooreme.history.History;

public class DrmHotProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final Uri uri = intent.getData();

		// Only click actions are handled here; every other broadcast goes straight to the base
		// class below.
		if (action != null && action.startsWith("com.midatix.dooreme.appwidget.click")) {
			// Any failure while recording, such as a non-numeric tip position, is swallowed so the
			// activity launch below still runs.
			try {
				if (action.equals("com.midatix.dooreme.appwidget.click.hotword")) {
					if (uri != null) {
						String v = uri.getQueryParameter("word");
						if (v != null) {
							History.addKeyword(v, true);
						}
					}
				} else if ("com.midatix.dooreme.appwidget.click.tip".equals(action)) {
					if (uri != null) {
						if (Configs.tips == null) {
							// The reload can still leave Configs.tips null, which is why it is
							// checked again before use.
							WidgetController.reloadTips(context);
						}
						if (Configs.tips != null) {
							AppData.tips = Configs.tips;
							// The tip position is carried as the scheme-specific part of the data URI
							final int position = Integer.parseInt(uri.getSchemeSpecificPart());
							// An out-of-range position records nothing, but the activity is still
							// started below.
							if (position >= 0 && position < AppData.tips.size()) {
								History.addLink(AppData.tips.get(position).url, true);
							}
						}
					}
				}
			} catch (Exception e) {
			}
			// This runs for every click action, including refresh and label clicks, which record
			// nothing above.
			WidgetController.startIntentActivity(context, action, uri);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The ids are queried afresh for every instance of this class rather than taken from the
		// argument.
		final int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				context, getClass()));

		Intent service = new Intent(context.getApplicationContext(),
				DrmHotService.class);
		service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appIds);
		context.startService(service);
	}
}

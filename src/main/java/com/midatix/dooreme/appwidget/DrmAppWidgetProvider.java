/*
 * Handles the home-screen widget's broadcasts. Any action under the click prefix may first be
 * logged to History: location taps send their query parameter, app-category taps send the
 * scheme-specific part, and the final "more" entry of each table is not logged. The action and
 * data then always go to WidgetController.startIntentActivity. Update requests start
 * DrmServeService with the ids of this provider's widgets.
 */
package com.midatix.dooreme.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.midatix.dooreme.appwidget.parts.DrmServeService;
import com.midatix.dooreme.appwidget.parts.WidgetController;
import com.midatix.dooreme.history.History;

public class DrmAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		final Uri data = intent.getData();
		if (action != null && action.startsWith("com.midatix.dooreme.appwidget.click")) {
			try {
				// Logging is best effort: a failure here is swallowed by the empty catch, so the
				// click still reaches startIntentActivity below.
				if (action.equals("com.midatix.dooreme.appwidget.click.loc") && data != null) {
					String loc = data.getQueryParameter("category");
					if (!"更多".equals(loc)) {
						History.sendLocLog(loc, true);
					}
				} else if (action.equals("com.midatix.dooreme.appwidget.click.appcategory") && data != null) {
					if (data != null) {
						String category = data.getSchemeSpecificPart();
						if (!"更多应用".equals(category)) {
							History.sendAppCategoryLog(category, true);
						}
					}
				}
			} catch (Exception e) {}
			WidgetController.startIntentActivity(context, action, data);
		}
		// Called after the click handling so that standard widget broadcasts still reach onUpdate.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ComponentName cn = new ComponentName(context, getClass());
		// Asks the manager for every id of this provider rather than using the appWidgetIds
		// argument, so each instance is refreshed.
		int[] ids = appWidgetManager.getAppWidgetIds(cn);
		Intent startServeIntent = new Intent(context.getApplicationContext(), DrmServeService.class);
		startServeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		context.startService(startServeIntent);
	}
}

package com.midatix.dooreme.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.midatix.dooreme.AppApplication;
import com.midatix.dooreme.AppController;
import com.midatix.dooreme.Runs;
import com.midatix.dooreme.appwidget.parts.IntentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen for the widget tests: Robolectric's AppWidgetManager, plus what a launcher does
 * beside it: it applies partial updates, and fills a widget's list from the RemoteViewsService the
 * list names, reloading it when the app says its data changed. robolectric.properties names it for
 * every test, so that all tests share one sandbox, one stub server and one app host.
 */
@Implements(AppWidgetManager.class)
public class Launcher extends ShadowAppWidgetManager {
	private final Map<String, Runnable> lists = new HashMap<>();
	private final Map<String, RemoteViewsFactory> factories = new HashMap<>();

	public static Launcher home() {
		return (Launcher) shadowOf(AppWidgetManager.getInstance(Runs.app()));
	}

	/** The user has agreed to the first-use prompt. */
	public static void agreed() {
		AppApplication.Instance().prefs.edit().putBoolean(AppController.PREFS_SYS_PROMPTS, false).commit();
	}

	/** Taps a widget's view (its provider opens IntentActivity); returns the screen opened, if any. */
	public static Intent tap(View v) {
		v.performClick();
		return openedByTap();
	}

	public static Intent openedByTap() {
		Intent handler = Runs.nextStartedActivity();
		assertEquals(IntentActivity.class.getName(), handler.getComponent().getClassName());
		Robolectric.buildActivity(IntentActivity.class, handler).setup();
		return shadowOf(AppApplication.Instance()).getNextStartedActivity();
	}

	/** Places a widget of the provider: its APPWIDGET_UPDATE broadcast, then the service it starts. */
	public int place(Class<? extends AppWidgetProvider> provider, int initialLayout) {
		int id = createWidget(provider, initialLayout);
		runStartedServices();
		return id;
	}

	/** Runs the services the app has asked to start, as the system would; returns their intents. */
	public static List<Intent> runStartedServices() {
		List<Intent> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(AppApplication.Instance()).getNextStartedService()) != null) {
			ResolveInfo info = Runs.app().getPackageManager().resolveService(intent, 0);
			Robolectric.buildService(ReflectionHelpers.loadClass(Launcher.class.getClassLoader(), info.serviceInfo.name)
					.asSubclass(Service.class), intent).create().startCommand(0, 1);
			started.add(intent);
		}
		return started;
	}

	/** Applied on the main thread, as the launcher's own thread would, whichever thread sends it. */
	@Implementation
	protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (int id : ids) {
				views.reapply(Runs.app(), getViewFor(id));
			}
		});
	}

	@Implementation
	protected void partiallyUpdateAppWidget(int id, RemoteViews views) {
		partiallyUpdateAppWidget(new int[] { id }, views);
	}

	@Implementation
	protected void notifyAppWidgetViewDataChanged(int id, int viewId) {
		notifyAppWidgetViewDataChanged(new int[] { id }, viewId);
	}

	@Implementation
	protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
		for (int id : ids) {
			Runnable reload = lists.get(id + ":" + viewId);
			if (reload != null) {
				reload.run();
			}
		}
	}

	/** Binds the list's RemoteViewsService and shows its factory's rows. */
	public ListView showList(int widgetId, int listId, Class<? extends RemoteViewsService> service) {
		Intent intent = new Intent(Runs.app(), service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		final RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get()
				.onGetViewFactory(intent);
		factory.onCreate();
		factory.onDataSetChanged();
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return factory.getCount();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				RemoteViews row = factory.getViewAt(position);
				row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
				return row.apply(parent.getContext(), parent);
			}
		};
		final ListView list = getViewFor(widgetId).findViewById(listId);
		list.setAdapter(adapter);
		lists.put(widgetId + ":" + listId, () -> {
			factory.onDataSetChanged();
			adapter.notifyDataSetChanged();
		});
		factories.put(widgetId + ":" + listId, factory);
		return list;
	}

	/** The user removes the widget: the system destroys its list's factory. */
	public void removeList(int widgetId, int listId) {
		factories.remove(widgetId + ":" + listId).onDestroy();
	}

	/** The widget's view, laid out on a 360 x 640 screen. */
	public View view(int widgetId) {
		return layout(getViewFor(widgetId));
	}

	private static View layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 360, 640);
		return v;
	}

	/** The texts of the list's rows, in order: each row's TextViews joined by "|". */
	public static List<String> rows(ListView list) {
		layout(list.getRootView());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			if (!t.isEmpty()) {
				b.append(b.length() > 0 ? "|" : "").append(t);
			}
		}
		return b.toString();
	}
}

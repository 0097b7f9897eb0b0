/*
 * Builds space-separated usage log lines and uploads them to the server in batches, falling back
 * to the local database when an upload fails. Each public send method formats a line with
 * buildLogLine, then either queues it in memory through enqueueEvent or, through dispatchEvent,
 * writes it straight to the database when store is true. The in-memory queue is posted once it
 * holds ten lines or when flushPending is called; stored lines go up only when postStoredEvents is
 * called. PostDataTask makes the network call off the main thread and then reconciles the database
 * with the outcome.
 */
package com.midatix.dooreme.history;

import android.os.AsyncTask;
import android.os.Handler;

import com.midatix.dooreme.AppData;
import com.midatix.dooreme.db.DBManager;
import com.midatix.dooreme.models.App;
import com.midatix.dooreme.net.ApiResult;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import will.utils.AndroidUtils;

public class History {

	/**
	 * Lines waiting to be posted; every access in this class locks on this list itself.
	 */
	private static ArrayList<String> pendingEvents = new ArrayList<String>();
	
	/**
	 * Handler bound to the Looper of the thread that first initializes this class; it runs the
	 * batch-upload runnable.
	 */
	static Handler handler = new Handler();

	public static void sendNativeAppLog(App app) {
		// A null app or missing appInfo produces no line, and any JSON error is swallowed, so the
		// event is silently dropped.
		if (app != null && app.appInfo != null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("content", app.appInfo.getLabel());
				obj.put("packageName", app.appInfo.getSummary());
				// The version key is simply left out when packageInfo is null.
				if (app.appInfo.packageInfo != null) {
					obj.put("version", app.appInfo.packageInfo.versionName);
				}
				String eventLog = buildLogLine("NativeApp", obj.toString());
				enqueueEvent(eventLog);
			} catch (Exception e) {
			}
		}
	}

	public static void sendNativeAppQuery(App app, String query) {
		if (app != null && app.appInfo != null) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("content", app.appInfo.getLabel());
				obj.put("packageName", app.appInfo.getSummary());
				if (app.appInfo.packageInfo != null) {
					obj.put("version", app.appInfo.packageInfo.versionName);
				}
				// Same payload as sendNativeAppLog plus the query, and still tagged NativeApp.
				obj.put("query", query);
				String eventLog = buildLogLine("NativeApp", obj.toString());
				enqueueEvent(eventLog);
			} catch (Exception e) {
			}
		}
	}

	public static void sendEMainLog(String content) {
		// The content is appended raw rather than wrapped in JSON, unlike the WebApp and SiteApp
		// lines.
		String eventLog = buildLogLine("EMain", content);
		enqueueEvent(eventLog);
	}

	public static void sendWebAppQueryLog(String app, String query) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("content", app);
			obj.put("query", query);
			String eventLog = buildLogLine("WebApp", obj.toString());
			enqueueEvent(eventLog);
		} catch (Exception e) {
		}
	}

	public static void sendEWidgetLog(String content, boolean store) {
		String eventLog = buildLogLine("EWidget", content);
		// Unlike the queue-only senders, this honors store, so the line may go to the database
		// instead of the queue.
		dispatchEvent(eventLog, store);
	}

	public static void sendEZTEBrowserLog(String content) {
		String eventLog = buildLogLine("EZTEBrowser", content);
		enqueueEvent(eventLog);
	}

	public static void sendSiteAppLog(String app, String site) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("content", app);
			// The site goes under the "query" key, so SiteApp lines share the WebApp payload
			// layout.
			obj.put("query", site);
			String eventLog = buildLogLine("SiteApp", obj.toString());
			enqueueEvent(eventLog);
		} catch (Exception e) {
		}
	}

	public static void sendHotwordLog(String keyword, boolean store) {
		String eventLog = buildLogLine("Hotword", keyword);
		dispatchEvent(eventLog, store);
	}

	/**
	 * Produces "<deviceId> <deviceInfo> <lat>,<lng> <millis> <type> <content>". The content comes
	 * last, so any spaces inside it cannot shift the earlier fields.
	 */
	private static String buildLogLine(String eventType, String eventContent) {
		StringBuilder logBulider = new StringBuilder();
		logBulider.append(AppData.deviceId).append(" ");
		logBulider.append(AndroidUtils.getDeviceInfo()).append(" ");
		logBulider.append(AppData.getLocation().latitude).append(",")
				.append(AppData.getLocation().longitude).append(" ");
		logBulider.append(System.currentTimeMillis()).append(" ");
		logBulider.append(eventType).append(" ");
		logBulider.append(eventContent);
		return logBulider.toString();
	}

	public static void sendSLog(String keyword) {
		String eventLog = buildLogLine("S", keyword);
		enqueueEvent(eventLog);
	}

	public static void sendNewsLog(String channel, boolean store) {
		String eventLog = buildLogLine("News", channel);
		dispatchEvent(eventLog, store);
	}

	public static void sendWebAppLog(String webApp) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("content", webApp);
			// Same WebApp type as sendWebAppQueryLog, but with no query key.
			String eventLog = buildLogLine("WebApp", obj.toString());
			enqueueEvent(eventLog);
		} catch (Exception e) {
		}
	}

	public static void sendErweiLog(String category, boolean store) {
		String eventLog = buildLogLine("Erwei", category);
		dispatchEvent(eventLog, store);
	}

	private static void enqueueEvent(String eventLog) {
		// Add the new log to the queue; once it holds 10 items, submit all of
		// them together to the server.
		if (eventLog != null) {
			synchronized (pendingEvents) {
				pendingEvents.add(eventLog);
				// Example: the ninth add leaves 9 queued; the tenth reaches 10, so all ten are
				// copied and handed off, then the queue is cleared.
				if (pendingEvents.size() >= 10) {
					// The copy is taken before the clear below, so the task's list is neither
					// emptied by it nor changed by later adds.
					final ArrayList<String> logs = new ArrayList<String>(pendingEvents);
					// The upload is started from the handler's thread rather than inline under the
					// lock.
					handler.post(new Runnable() {
						@Override
						public void run() {
							new PostDataTask(logs, false).execute();
							handler.removeCallbacks(this);
						}
					});
					pendingEvents.clear();
				}
			}
		}
	}
	
	/**
	 * Post all of peningEvents, the queue will be cleared after the post action.
	 */
	public static void flushPending() {
		synchronized (pendingEvents) {
			// An empty queue sends nothing.
			if (pendingEvents.size() > 0) {
				// The task gets a copy, so the clear that follows cannot empty the list it is
				// uploading.
				new PostDataTask(new ArrayList<String>(pendingEvents), false).execute();
				pendingEvents.clear();
			}
		}
	}

	public static void sendMicLog(String content, boolean store) {
		String eventLog = buildLogLine("Mic", content);
		dispatchEvent(eventLog, store);
	}

	public static void sendLocLog(String content, boolean store) {
		String eventLog = buildLogLine("Loc", content);
		dispatchEvent(eventLog, store);
	}

	public static void sendAppCategoryLog(String category,
			boolean store) {
		String eventLog = buildLogLine("AppCategory", category);
		dispatchEvent(eventLog, store);
	}

	/**
	 * When store is true, the line is written to the database, not sent; it goes up with
	 * the next postStoredEvents call.
	 */
	private static void dispatchEvent(String eventLog, boolean store) {
		if (store) {
			ArrayList<String> logs = new ArrayList<String>();
			logs.add(eventLog);
			// saveLogs takes a list, so the single line is wrapped; trimLogs follows each save
			// here as it does in PostDataTask.
			DBManager.saveLogs(logs);
			DBManager.trimLogs();
		} else {
			enqueueEvent(eventLog);
		}
	}

	/**
	 * Post all of stored events in the background.
	 */
	public static void postStoredEvents() {
		// fromStore is true here, so a successful upload clears the rows loaded; rows stored
		// meanwhile stay.
		ArrayList<String> logs = DBManager.loadLogs();
		// A null or empty load posts nothing.
		if (logs != null && logs.size() > 0) {
			new PostDataTask(logs, true).execute();
		}
	}

	/**
	 * Raw AsyncTask that takes no parameters and always returns null; all of its work happens in
	 * doInBackground.
	 */
	static class PostDataTask extends AsyncTask {

		private ArrayList<String> events = null;
		private ApiResult result = new ApiResult();
		private boolean fromStore;

		PostDataTask(ArrayList<String> events, boolean fromStore) {
			this.events = events;
			this.fromStore = fromStore;
		}

		private String postEvents() {
			JSONArray arr = new JSONArray();
			// The first array element is the send time in millis as a string, followed by the
			// lines in order; three lines give a four-element array.
			arr.put(String.valueOf(System.currentTimeMillis()));
			for (String log : events) {
				arr.put(log);
			}
			boolean postSuccess = false;
			try {
				// An exception counts as a failed post.
				postSuccess = DooreMeApi.postHistory(result, arr.toString());
			} catch (Exception ex) {}

			// Success on stored rows deletes exactly those rows. Failure on a live batch saves it
			// so a later postStoredEvents retries it. Success on a live batch needs nothing more,
			// and failure on stored rows leaves them in place.
			if (postSuccess && fromStore) {
				DBManager.clearLogs(events);
			} else if (!postSuccess && !fromStore) {
				DBManager.saveLogs(events);
				DBManager.trimLogs();
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return postEvents();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

	}

	/** A hot word tapped on the widget: a Hotword line. */
	public static void addKeyword(String word, boolean store) {
		sendHotwordLog(word, store);
	}

	/** The link of a news tip tapped on the widget: a News line. */
	public static void addLink(String link, boolean store) {
		sendNewsLog(link, store);
	}

	/** A life category opened on the life page: a Loc line, as the widget's taps give. */
	public static void addCategoryRecord(String category, boolean store) {
		sendLocLog(category, store);
	}
}

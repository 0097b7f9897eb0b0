/*
 * Static SQLite access layer over one shared DataBaseHelper opened on "iSearch.db". It stores
 * favorite apps with click counts, cached web apps and installed apps grouped into CategoryApps,
 * queued log lines, hot words, hot apps, news and location widget categories. init must run before
 * any other method, because every method uses dbHelper. Writes run in transactions that commit
 * only when no exception escapes the loop. Most methods catch and print exceptions, so a failure
 * leaves the tables unchanged or returns an empty result instead of throwing. The hotword methods,
 * saveNews and the location-category methods are synchronized on the class.
 */
package com.midatix.dooreme.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.AppInfo;
import com.midatix.dooreme.models.CategoryApps;
import com.midatix.dooreme.models.Hotword;
import com.midatix.dooreme.models.LocCategory;
import com.midatix.dooreme.models.News;
import com.midatix.dooreme.net.DooreMeApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBManager {
	/**
	 * Shared by every method and null until init is called, so any earlier call fails with a
	 * NullPointerException.
	 */
	private static DataBaseHelper dbHelper;
	/**
	 * Amount added to a stored favorite's clickCount each time recordFavoriteClick finds an
	 * existing row.
	 */
	private static final int deltaCount = 1;

	public static void init(Context context) {
		dbHelper = new DataBaseHelper(context, "iSearch.db");
	}

	/**
	 * Builds a favorite_webapp row from an App. filled adds the favWebappId key and is used for
	 * inserts; updates pass false, because the key is already in the WHERE clause. Null strings
	 * are left out, so an update keeps the stored value and an insert gets the column default.
	 * revision, clickCount and isPartner are always written, so an update sets the stored count to
	 * app.count.
	 */
	private static ContentValues appToValues(App app, boolean filled) {
		ContentValues values =new ContentValues();
		if (filled) {
			values.put("favWebappId", app.id);
		}
		if (app.name!=null) {
			values.put("name", app.name);
		}
		if (app.appUrl!=null) {
			values.put("appUrl", app.appUrl);
		}
		values.put("revision", app.revision);
		if (app.category!=null) {
			values.put("category", app.category);
		}
		values.put("clickCount", app.count);
		values.put("isPartner", app.partner?1:0);
		if (app.intro!=null) {
			values.put("intro", app.intro);
		}
		return values;
	}

	/**
	 * Returns true when at least one favorite_webapp row has this id. If the query throws, the
	 * exception is printed and the result is false.
	 */
	private static boolean isFavorite(String favorite) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("favorite_webapp", new String[] { "favWebappId" },
					"favWebappId = ?", new String[] { favorite }, null, null,
					null);
			return c.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Works in two phases. First it overwrites each favorite's display fields from the webapps row
	 * with the same id. Then it writes every app back into favorite_webapp. Apps with no webapps
	 * row keep their current fields but are still written back. If the list repeats an id, the map
	 * keeps only the last App, so the earlier copy is never refreshed.
	 */
	public static void refreshFavorites(ArrayList<App> apps) {
		if (apps == null || apps.size() == 0) {
			return;
		}
		HashMap<String, App> tmp = new HashMap<String, App>();
		StringBuilder select = new StringBuilder();
		// For ids "a" and "b" this builds: webappId in ('a','b').
		select.append("webappId in (");
		for (int i = 0; i < apps.size(); i++) {
			App app = apps.get(i);
			tmp.put(app.id, app);
			// sqlEscapeString quotes each id and doubles embedded quotes, so ids cannot break out
			// of the IN list.
			select.append(DatabaseUtils.sqlEscapeString(String.valueOf(app.id)));
			if (i < apps.size() - 1) {
				select.append(",");
			}
		}
		select.append(")");

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("webapps", null, select.toString(), null, null,
					null, null);
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndex("webappId"));
				// Ids returned by the query that are not in the map are ignored.
				App app = tmp.get(id);
				if (app != null) {
					app.name = c.getString(c.getColumnIndex("name"));
					app.appUrl = c.getString(c.getColumnIndex("appUrl"));
					app.revision = c.getInt(c.getColumnIndex("revision"));
					app.category = c.getString(c.getColumnIndex("category"));
					app.partner = c.getInt(c.getColumnIndex("isPartner")) == 1;
					app.intro = c.getString(c.getColumnIndex("intro"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// The second phase is a separate transaction, so its failure does not undo the field
		// copies already made on the App objects.
		db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (App app : apps) {
				ContentValues values = appToValues(app, false);
				// update only changes rows that already exist; an app with no favorite_webapp row
				// is not inserted here.
				db.update("favorite_webapp", values, String.format("%s=?", "favWebappId"),
						new String[] { String.valueOf(app.id) });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds one click for a favorite. An existing row has its count raised by deltaCount in SQL; a
	 * new app is inserted with app.count as its starting count. Apps with a null id are ignored.
	 * The existence check runs before the transaction starts, so it is not part of it.
	 */
	public static void recordFavoriteClick(App app) {
		if (app.id == null) {
			return;
		}
		boolean filled = isFavorite(app.id);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			if (filled) {
				db.execSQL(String.format("update %s set %s = %s + " + deltaCount + " where %s = ?", "favorite_webapp",
						"clickCount", "clickCount", "favWebappId"), new Object[] { app.id });
			} else {
				// filled is false in this branch, so the key column is included in the insert.
				ContentValues values =appToValues(app, !filled);
				db.insert("favorite_webapp", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Appends up to n favorites, highest clickCount first, to the caller's list without clearing
	 * it. For example, n = 5 yields LIMIT 5. Rows with equal counts come back in no defined order.
	 */
	public static void loadFavorites(int n, ArrayList<App> favorites) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("favorite_webapp", null, null, null, null, null, String.format("%s DESC", "clickCount"), String.valueOf(n));
			while (c.moveToNext()) {
				App app = new App(false);
				app.id = c.getString(c.getColumnIndex("favWebappId"));
				app.name = c.getString(c.getColumnIndex("name"));
				app.appUrl = c.getString(c.getColumnIndex("appUrl"));
				app.revision = c.getInt(c.getColumnIndex("revision"));
				app.category = c.getString(c.getColumnIndex("category"));
				app.count = c.getInt(c.getColumnIndex("clickCount"));
				app.partner = c.getInt(c.getColumnIndex("isPartner")) == 1;
				app.intro = c.getString(c.getColumnIndex("intro"));
				favorites.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Replaces the whole webapps table with the given list. A null or empty list returns early and
	 * keeps the old rows rather than clearing them. If any insert throws, the delete is rolled
	 * back too.
	 */
	public static void saveWebapps(ArrayList<App> webapps) {
		if (webapps == null || webapps.size() == 0) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete("webapps", null, null);
			for (App app : webapps) {
				ContentValues values = new ContentValues();
				values.put("webappId", app.id);
				if (app.name != null) {
					values.put("name", app.name);
				}
				if (app.appUrl != null) {
					values.put("appUrl", app.appUrl);
				}
				if (app.category != null) {
					values.put("category", app.category);
				}
				values.put("revision", app.revision);
				values.put("isPartner", app.partner ? 1 : 0);
				if (app.intro != null) {
					values.put("intro", app.intro);
				}
				// CONFLICT_REPLACE makes a later row that conflicts with an earlier one in the
				// same list replace it instead of aborting the batch.
				db.insertWithOnConflict("webapps", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Upserts installed apps without clearing the table first. Apps whose appInfo is null are
	 * skipped. The pkgName column takes appInfo.getSummary(), and the downloads column stores
	 * app.position.
	 */
	public static void saveApps(ArrayList<App> apps) {
		if (apps == null || apps.size() == 0) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (App app : apps) {
				if (app.appInfo == null) {
					continue;
				}
				ContentValues values = new ContentValues();
				if (app.name != null) {
					values.put("name", app.name);
				}
				if (app.appInfo != null) {
					values.put("pkgName", app.appInfo.getSummary());
				}
				values.put("downloads", app.position);
				if (app.category != null) {
					values.put("category", app.category);
				}
				values.put("clickCount", app.count);
				values.put("isPartner", app.partner ? 1 : 0);
				db.insertWithOnConflict("apps", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Reads every webapps row and groups it by category. tmp maps category to its CategoryApps, so
	 * groups passed in by the caller are extended. Each new group is added to discoveries once, in
	 * the order its category is first seen. Rows go into allApps.
	 */
	public static void loadWebappsByCategory(ArrayList<CategoryApps> discoveries,
			HashMap<String, CategoryApps> tmp) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("webapps", null, null, null, null, null, null);
			while (c.moveToNext()) {
				App app = new App(false);
				app.id = c.getString(c.getColumnIndex("webappId"));
				app.name = c.getString(c.getColumnIndex("name"));
				app.appUrl = c.getString(c.getColumnIndex("appUrl"));
				app.revision = c.getInt(c.getColumnIndex("revision"));
				app.category = c.getString(c.getColumnIndex("category"));
				app.partner = c.getInt(c.getColumnIndex("isPartner")) == 1;
				app.intro = c.getString(c.getColumnIndex("intro"));

				CategoryApps d = tmp.get(app.category);
				if (d == null) {
					d = new CategoryApps();
					d.categoryId = app.category;
					discoveries.add(d);
					tmp.put(app.category, d);
				}
				d.allApps.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Matches stored apps against tmp, keyed by name. Matched entries are removed from tmp, so
	 * afterwards tmp holds only names with no stored row. Because of the removal, a name that
	 * appears in several rows is used only for the lowest _id. Each match becomes an App carrying
	 * the caller's AppInfo and is added to featuredApps of its category group. New groups are
	 * created and recorded the same way as in loadWebappsByCategory.
	 */
	public static void loadAppsByCategory(HashMap<String, AppInfo> tmp,
			ArrayList<CategoryApps> discoveries,
			HashMap<String, CategoryApps> tmp2) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		StringBuilder select = new StringBuilder();
		if (tmp != null && tmp.size() > 0) {
			select.append("name in (");
			for (Iterator<Map.Entry<String, AppInfo>> it = tmp.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<String, AppInfo> entry = it.next();
				String key = entry.getKey();
				select.append(DatabaseUtils.sqlEscapeString(String.valueOf(key)));
				if (it.hasNext()) {
					select.append(",");
				}
			}
			select.append(")");
		}
		Cursor c = null;
		try {
			// With no names there is no WHERE clause and all rows are read, but none of them can
			// match in tmp.
			c = db.query("apps", null, select.length() == 0 ? null : select.toString(), null, null, null, "_id ASC");
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("name"));
				AppInfo appInfo = tmp.remove(name);
				if (appInfo == null) {
					continue;
				}
				App app = new App(true);
				app.name = name;
				app.category = c.getString(c.getColumnIndex("category"));
				app.count = c.getInt(c.getColumnIndex("clickCount"));
				app.position = c.getInt(c.getColumnIndex("downloads"));
				app.partner = c.getInt(c.getColumnIndex("isPartner")) == 1;
				app.appInfo = appInfo;

				CategoryApps d = tmp2.get(app.category);
				if (d == null) {
					d = new CategoryApps();
					d.categoryId = app.category;
					discoveries.add(d);
					tmp2.put(app.category, d);
				}
				d.featuredApps.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Appends each string as a new logs row; duplicates are kept as separate rows.
	 */
	public static void saveLogs(ArrayList<String> logs) {
		if (logs == null || logs.size() == 0) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (String log : logs) {
				ContentValues values = new ContentValues();
				values.put("log", log);
				db.insert("logs", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns every stored log line; an exception yields whatever was read before it.
	 */
	public static ArrayList<String> loadLogs() {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("logs", null, null, null, null, null, null);
			while (c.moveToNext()) {
				String log = c.getString(c.getColumnIndex("log"));
				list.add(log);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Deletes every row whose text equals each given string, so two identical log lines are
	 * removed together. There is no catch here: an exception rolls back the transaction and
	 * propagates to the caller.
	 */
	public static void clearLogs(ArrayList<String> logs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String log : logs) {
				db.delete("logs", "log = ?", new String[] { log });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The subquery orders ids from newest to oldest and skips the first 100; rows past that point
	 * are deleted. With 130 rows holding ids 1 to 130, ids 1 to 30 are deleted. At 100 rows or
	 * fewer the count test fails and nothing is deleted.
	 */
	public static void trimLogs() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			String table = "logs";
			// Keep only the 100 newest rows
			db.execSQL(String
					.format("delete from %s where (select count(_id) from %s )> %d and _id in (select _id from %s order by _id desc limit (select count(_id) from %s) offset %d )",
							table, table, 100, table, table, 100));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces the contents of hot_words_all when all is true, otherwise hot_words. Unlike the
	 * other save methods, an empty list clears the table. Words with a null keyword are skipped.
	 * Fields map to columns as keyword to word, title to keyword, link to url, weight to heat and
	 * description to icon; loadHotwords reverses this mapping.
	 */
	public static synchronized void saveHotwords(boolean all, List<Hotword> hotwords) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			String table = all ? "hot_words_all" : "hot_words";
			db.delete(table, null, null);
			for (Hotword hotword : hotwords) {
				if (hotword.keyword == null) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("word", hotword.keyword);
				if (hotword.title != null) {
					values.put("keyword", hotword.title);
				}
				if (hotword.link != null) {
					values.put("url", hotword.link);
				}
				values.put("heat", hotword.weight);
				if (hotword.description != null) {
					values.put("icon", hotword.description);
				}
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Reads back the table chosen by all, using the same column mapping as saveHotwords in
	 * reverse.
	 */
	public static synchronized ArrayList<Hotword> loadHotwords(boolean all) {
		ArrayList<Hotword> result = new ArrayList<Hotword>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			String table = all ? "hot_words_all" : "hot_words";
			c = db.query(table, null, null, null, null, null, null);
			while (c.moveToNext()) {
				Hotword hotword = new Hotword();
				hotword.keyword = c.getString(c.getColumnIndex("word"));
				hotword.title = c.getString(c.getColumnIndex("keyword"));
				hotword.link = c.getString(c.getColumnIndex("url"));
				hotword.weight = c.getInt(c.getColumnIndex("heat"));
				hotword.description = c.getString(c.getColumnIndex("icon"));
				result.add(hotword);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Replaces the hot_apps table when the list is non-empty. inList is stored as 1 or 0 in the
	 * local column.
	 */
	public static void saveHotApps(ArrayList<App> hotApps) {
		if (hotApps == null || hotApps.size() == 0) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete("hot_apps", null, null);
			for (App app : hotApps) {
				ContentValues values = new ContentValues();
				values.put("id", app.id);
				if (app.name != null) {
					values.put("name", app.name);
				}
				if (app.appUrl != null) {
					values.put("appUrl", app.appUrl);
				}
				if (app.category != null) {
					values.put("category", app.category);
				}
				values.put("local", app.inList ? 1 : 0);
				values.put("isPartner", app.partner ? 1 : 0);
				if (app.intro != null) {
					values.put("intro", app.intro);
				}
				db.insertWithOnConflict("hot_apps", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rebuilds hot apps in table order; local equal to 1 sets inList back to true.
	 */
	public static ArrayList<App> loadHotApps() {
		ArrayList<App> result = new ArrayList<App>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("hot_apps", null, null, null,
					null, null, null);
			while (c.moveToNext()) {
				App app = new App(false);
				app.id = c.getString(c.getColumnIndex("id"));
				app.name = c.getString(c.getColumnIndex("name"));
				app.appUrl = c.getString(c.getColumnIndex("appUrl"));
				app.category = c.getString(c.getColumnIndex("category"));
				app.inList = c.getInt(c.getColumnIndex("local")) ==1;
				app.partner = c.getInt(c.getColumnIndex("isPartner")) == 1;
				app.intro = c.getString(c.getColumnIndex("intro"));
				result.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Stores one news record, then trims the table in a second transaction so at most three rows
	 * remain. Trimming goes by _id rather than time. If a new row replaced a conflicting one it
	 * gets a new _id, so with four rows holding ids 1 to 4, id 1 is deleted. A failed insert does
	 * not stop the trim.
	 */
	public static synchronized void saveNews(long startTime, long endTime, String content) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("time", startTime);
			values.put("latestTime", endTime);
			values.put("content", content);
			db.insertWithOnConflict("news", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			String table = "news";
			// Keep only the 3 newest rows
			db.execSQL(String
					.format("delete from %s where (select count(_id) from %s )> %d and _id in (select _id from %s order by _id desc limit (select count(_id) from %s) offset %d )",
							table, table, 3, table, table, 3));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns news with the latest start time first. DooreMeApi.parseTips fills each record's tips
	 * from the stored content string.
	 */
	public static ArrayList<News> loadNews() {
		ArrayList<News> result = new ArrayList<News>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("news", null, null, null, null, null, String.format("%s DESC", "time"));
			while (c.moveToNext()) {
				News n = new News();
				n.startTime = c.getLong(c
						.getColumnIndex("time"));
				n.endTime = c.getLong(c
						.getColumnIndex("latestTime"));
				String content = c.getString(c.getColumnIndex("content"));
				DooreMeApi.parseTips(content, n.tips);
				result.add(n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Reads every widget_loc row into a LocCategory, in table order.
	 */
	public static synchronized ArrayList<LocCategory> loadLocCategories() {
		ArrayList<LocCategory> result = new ArrayList<LocCategory>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("widget_loc", null, null, null, null, null, null);
			while (c.moveToNext()) {
				LocCategory category = new LocCategory();
				category.name = c.getString(c.getColumnIndex("category"));
				category.iconUrl = c.getString(c.getColumnIndex("icon"));
				category.imageUrl = c.getString(c.getColumnIndex("image"));
				category.title = c.getString(c.getColumnIndex("title"));
				category.desc = c.getString(c.getColumnIndex("desc"));
				category.url = c.getString(c.getColumnIndex("url"));
				category.eventUrl = c.getString(c.getColumnIndex("eventUrl"));
				category.dpUrl = c.getString(c.getColumnIndex("dpUrl"));
				result.add(category);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Replaces widget_loc with the given categories. A null or empty list leaves the stored rows
	 * in place. Null optional fields are left out of the row, and plain insert is used, so a
	 * failing row aborts the whole batch.
	 */
	public static synchronized void saveLocCategories(
			ArrayList<LocCategory> result) {
		if (result == null || result.size() == 0) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete("widget_loc", null, null);
			for (LocCategory cate : result) {
				ContentValues values = new ContentValues();
				values.put("category", cate.name);
				if (cate.iconUrl != null) {
					values.put("icon", cate.iconUrl);
				}
				if (cate.imageUrl != null) {
					values.put("image", cate.imageUrl);
				}
				if (cate.title != null) {
					values.put("title", cate.title);
				}
				if (cate.desc != null) {
					values.put("desc", cate.desc);
				}
				if (cate.url != null) {
					values.put("url", cate.url);
				}
				if (cate.eventUrl != null) {
					values.put("eventUrl", cate.eventUrl);
				}
				if (cate.dpUrl != null) {
					values.put("dpUrl", cate.dpUrl);
				}
				db.insert("widget_loc", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}

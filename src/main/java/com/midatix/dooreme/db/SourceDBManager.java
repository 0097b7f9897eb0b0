/*
 * Copies a bundled SQLite file from the assets into the app's database directory, then matches
 * that file's "app" table against installed packages. initDatabase must run before
 * loadMatchingApps because only initDatabase assigns dbHelper. It copies the asset only when the
 * file is missing, and it creates the helper in every case. loadMatchingApps groups matched apps
 * into the caller's category list and map, updating both in place.
 */
package com.midatix.dooreme.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.midatix.dooreme.models.App;
import com.midatix.dooreme.models.AppInfo;
import com.midatix.dooreme.models.CategoryApps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 源数据库管理工具
 */
public class SourceDBManager {
	
	private static SourceDataBaseHelper dbHelper;
	/**
	 * Evaluates to "topapp3.db"; assetPath is the same name under appdb/ in the assets.
	 */
	private static String fileName = String.format("%s.db", "topapp3");
	private static final String assetPath = String.format("appdb/%s", fileName);
	
	/**
	 * 加载源数据库中与abeeful匹配的应用，并按分类归组
	 */
	public static ArrayList<App> loadMatchingApps(HashMap<String, AppInfo> installedApps, ArrayList<CategoryApps> categories, HashMap<String, CategoryApps> categoriesById) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		// Builds a clause such as name in ('com.a','com.b'), with each package name escaped as an
		// SQL literal. With no installed apps, the selection stays null and the query reads every
		// row.
		if (installedApps != null && installedApps.size() > 0) {
			sb.append("name");
			sb.append(" in (");
			for (Iterator<Map.Entry<String, AppInfo>> iterator = installedApps.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, AppInfo> entry = iterator.next();
				String pkgName = entry.getKey();
				DatabaseUtils.appendEscapedSQLString(sb, pkgName);
				if (iterator.hasNext()) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		ArrayList<App> toReturn = new ArrayList<App>();
		Cursor cur = null;
		try {
			cur = db.query("app", null,
					sb.length() == 0 ? null : sb.toString(), null, null, null, null);
			while (cur.moveToNext()) {
				String pkgName = cur.getString(cur.getColumnIndex("name"));
				// remove both looks up and consumes the entry. This leaves installedApps holding
				// only packages absent from the table, and a package that appears in two rows is
				// added only once.
				AppInfo appInfo = installedApps.remove(pkgName);
				if (appInfo != null) {
					App app = new App(true);
					app.name = pkgName;
					app.category = cur.getString(cur.getColumnIndex("category"));
					app.appInfo = appInfo;
					// Groups are created the first time a category is seen, so categories keeps
					// first-appearance order and categoriesById stays in step with it.
					CategoryApps group = categoriesById.get(app.category);
					if (group == null) {
						group = new CategoryApps();
						group.categoryId = app.category;
						categories.add(group);
						categoriesById.put(group.categoryId, group);
					}
					group.featuredApps.add(app);
					toReturn.add(app);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return toReturn;
	}
	
	public static void initDatabase(Context context) {
		if (!context.getDatabasePath(fileName).exists()) {
			String path = context.getDatabasePath(fileName).getParent() + "/";
			File f = new File(path);
			//删除目录中所有以topapp3开头的旧文件
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					// Removes every file in that directory whose name starts with topapp3, such as
					// a journal file beside a database of that name, before the new copy is
					// written.
					if (files[i].getName().startsWith("topapp3")) {
						files[i].delete();
					}
				}
			}
			InputStream is = null;
			OutputStream fo = null;
			try {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				is = context.getAssets().open(assetPath);
				fo = new FileOutputStream(path + fileName);	
				byte[] buffer = new byte[1024];
				int n;	
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// n bytes actually read into the 1 KB buffer.
				while ((n = is.read(buffer)) > 0) {
		    		fo.write(buffer, 0, n);
		    	}
		    	fo.flush();
		    	fo.close();
		    	is.close();  
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (fo != null) fo.close();
				} catch (Exception ex) {
				}
				try {
					if (is != null) is.close();
				} catch (Exception ex) {
				}
				// A partial copy would pass the exists() check above at every later start.
				new File(path + fileName).delete();
			}
		}
		// The helper is created even when the copy failed; SQLiteOpenHelper opens the file only on
		// the first getWritableDatabase call.
		dbHelper = new SourceDataBaseHelper(context, fileName);
	}
}

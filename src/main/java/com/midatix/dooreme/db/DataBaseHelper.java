/*
 * Creates and migrates the app's SQLite schema: web app tables, installed apps, logs, hot apps,
 * cached news, hot words, app categories, life apps and widget location entries. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade when the stored version is below DATABASE_VERSION.
 * onCreate builds the current schema by running the same private helpers that onUpgrade applies
 * step by step. ALTER TABLE ADD COLUMN fails on a column that already exists, so each helper runs
 * once per database, and every ALTER must follow the CREATE of its table.
 */
package com.midatix.dooreme.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	/** 当前版本 **/
	private static final int DATABASE_VERSION = 10;

	public DataBaseHelper(Context context, String dbFile) {
		super(context, dbFile, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// favorite web apps
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("favorite_webapp");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("favWebappId TEXT UNIQUE,");
		sb.append("name TEXT,");
		sb.append("appUrl TEXT,");
		sb.append("revision INTEGER,");
		sb.append("category TEXT,");
		sb.append("intro TEXT,");
		sb.append("clickCount INTEGER");
		sb.append(");");
		db.execSQL(sb.toString());
		// Emptying the builder after each statement lets it be reused; otherwise the next execSQL
		// would receive both statements joined together.
		sb.delete(0, sb.length());

		// This is a plain CREATE INDEX without IF NOT EXISTS, so it throws if an index of this
		// name already exists in the database.
		sb.append("CREATE INDEX ");
		sb.append("favWebappId");
		sb.append(" ON ");
		sb.append("favorite_webapp").append("(").append("favWebappId").append(")");
		db.execSQL(sb.toString());
		sb.delete(0, sb.length());

		// fetch web apps
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("webapps");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("webappId TEXT UNIQUE,");
		sb.append("name TEXT,");
		sb.append("appUrl TEXT,");
		sb.append("revision INTEGER,");
		sb.append("intro TEXT,");
		sb.append("category TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
		sb.delete(0, sb.length());

		sb.append("CREATE INDEX ");
		sb.append("webappId");
		sb.append(" ON ");
		sb.append("webapps").append("(").append("webappId").append(")");
		db.execSQL(sb.toString());
		sb.delete(0, sb.length());

		// apps
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("apps");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("pkgName TEXT UNIQUE,");
		sb.append("name TEXT,");
		sb.append("category TEXT,");
		sb.append("downloads INTEGER,");
		sb.append("clickCount INTEGER");
		sb.append(");");
		db.execSQL(sb.toString());
		sb.delete(0, sb.length());

		sb.append("CREATE INDEX ");
		sb.append("name");
		sb.append(" ON ");
		sb.append("apps").append("(").append("name").append(")");
		db.execSQL(sb.toString());
		sb.delete(0, sb.length());

		createLogTable(db);
		createHotAppsTable(db);
		createNewsTable(db);
		// Partner columns are added only after all four tables they touch exist: favorite_webapp,
		// webapps and apps above, and hot_apps in createHotAppsTable.
		addPartnerColumns(db);
		// 添加新闻最新日期列
		db.execSQL("ALTER TABLE news ADD COLUMN latestTime TEXT;");
		createHotWordsTable(db);
		createAppCategoriesTable(db);
		createLifeAppsTable(db);
		createWidgetLocTable(db);
		createHotWordsAllTable(db);
		// Runs last because it alters both hot_words and hot_words_all, which the two helpers
		// before it create. No intro ALTERs are needed on this path, since the web app tables and
		// hot_apps are created with intro already.
		addHotWordColumns(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The v1 step's hot_apps already has intro, so the v9 step leaves it.
		boolean hotAppsIntro = oldVersion == 1;
		// v1添加日志表和热门应用表
		if (oldVersion == 1) {
			createLogTable(db);
			createHotAppsTable(db);
			oldVersion++;
		}
		// v2添加新闻缓存
		if (oldVersion == 2) {
			createNewsTable(db);
			oldVersion++;
		}
		// v3添加合作伙伴标志
		if (oldVersion == 3) {
			addPartnerColumns(db);
			oldVersion++;
		}
		// v4添加新闻最新日期列
		if (oldVersion == 4) {
			db.execSQL("ALTER TABLE news ADD COLUMN latestTime TEXT;");
			oldVersion++;
		}
		// v5添加热词表
		if (oldVersion == 5) {
			createHotWordsTable(db);
			oldVersion++;
		}
		if (oldVersion == 6) {
			createAppCategoriesTable(db);
			createLifeAppsTable(db);
			createWidgetLocTable(db);
			oldVersion++;
		}
		if (oldVersion == 7) {
			createHotWordsAllTable(db);
			oldVersion++;
		}
		if (oldVersion == 8) {
			addHotWordColumns(db);
			oldVersion++;
		}
		// Every upgrade path reaches this block, because each earlier step hands on to the next by
		// incrementing oldVersion.
		if (oldVersion == 9) {
			db.execSQL("ALTER TABLE favorite_webapp ADD COLUMN intro TEXT;");
			db.execSQL("ALTER TABLE webapps ADD COLUMN intro TEXT;");
			if (!hotAppsIntro) {
				db.execSQL("ALTER TABLE hot_apps ADD COLUMN intro TEXT;");
			}
		}
	}

	/**
	 * Holds one TEXT log entry per row.
	 */
	private static void createLogTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("logs");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("log TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * Created with intro and local already; isPartner comes later from addPartnerColumns.
	 */
	private static void createHotAppsTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("hot_apps");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("id TEXT,");
		sb.append("name TEXT,");
		sb.append("appUrl TEXT,");
		sb.append("category TEXT,");
		sb.append("intro TEXT,");
		sb.append("local INTEGER");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * time is UNIQUE, so inserting a second row with the same time value violates the constraint.
	 */
	private static void createNewsTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("news");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("time INTEGER UNIQUE,");
		sb.append("content TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	private static void createHotWordsTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("hot_words");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("word TEXT,");
		sb.append("keyword TEXT,");
		sb.append("url TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}
	
	private static void createHotWordsAllTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("hot_words_all");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("word TEXT,");
		sb.append("keyword TEXT,");
		sb.append("url TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}
	
	/**
	 * Both hot word tables get the same heat and icon columns, which keeps their layouts
	 * identical; both tables must already exist.
	 */
	private static void addHotWordColumns(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE hot_words ADD COLUMN heat INTEGER;");
		db.execSQL("ALTER TABLE hot_words ADD COLUMN icon TEXT;");
		db.execSQL("ALTER TABLE hot_words_all ADD COLUMN heat INTEGER;");
		db.execSQL("ALTER TABLE hot_words_all ADD COLUMN icon TEXT;");
	}

	private static void addPartnerColumns(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE favorite_webapp ADD COLUMN isPartner INTEGER;");
		db.execSQL("ALTER TABLE webapps ADD COLUMN isPartner INTEGER;");
		db.execSQL("ALTER TABLE apps ADD COLUMN isPartner INTEGER;");
		db.execSQL("ALTER TABLE hot_apps ADD COLUMN isPartner INTEGER;");
	}

	private static void createAppCategoriesTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("app_categories");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("category TEXT,");
		sb.append("icon TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * Unlike the other app tables, lifeapps gets isPartner in its CREATE statement rather than
	 * through addPartnerColumns.
	 */
	private static void createLifeAppsTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("lifeapps");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("lifeappId TEXT,");
		sb.append("name TEXT,");
		sb.append("icon TEXT,");
		sb.append("appUrl TEXT,");
		sb.append("revision INTEGER,");
		sb.append("category TEXT,");
		sb.append("isPartner INTEGER,");
		sb.append("clickCount INTEGER");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	private static void createWidgetLocTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  IF NOT EXISTS ");
		sb.append("widget_loc");
		sb.append(" (");
		sb.append("_id INTEGER PRIMARY KEY,");
		sb.append("category TEXT,");
		sb.append("icon TEXT,");
		sb.append("image TEXT,");
		sb.append("title TEXT,");
		sb.append("desc TEXT,");
		sb.append("url TEXT,");
		sb.append("eventUrl TEXT,");
		sb.append("dpUrl TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}
}

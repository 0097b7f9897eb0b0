package com.midatix.dooreme.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the bundled app table (copied from the assets by SourceDBManager.initDatabase). The file
 * brings its own schema, so there is nothing to create or upgrade.
 */
public class SourceDataBaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;

	public SourceDataBaseHelper(Context context, String dbFile) {
		super(context, dbFile, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

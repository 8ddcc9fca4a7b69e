/*
 * Opens or creates the vaide.db SQLite database at version 1. onCreate only logs and defines no
 * tables; DBManager.createTable adds them at run time. onUpgrade leaves the schema as it is.
 */
package com.zalrerix.plugin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库操作类
 */
public class DBHelper extends SQLiteOpenHelper {
	private final static String TAG = "DBHelper";
	private static final int DATABASE_VERSION = 1;
	private final static String DATABASE_NAME = "vaide.db";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, DATABASE_NAME + "数据库被创建了");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DbHelper", "尚未实现该方法");
	}

}

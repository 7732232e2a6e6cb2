/*
 * Opens the SQLite file pdconnecthistory.db at schema version 1 and creates its single
 * connectHistoryInfo table of server names and IPs.
 */
package com.rl.wbclient.connecthistorylist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "pdconnecthistory.db";
	private static final int VERSION = 1;
	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE connectHistoryInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,serverName VARCHAR(200), serverIp VARCHAR(100))");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored row and recreates an empty table. DBService also calls
		// this to clear the history.
		db.execSQL("DROP TABLE IF EXISTS connectHistoryInfo");
		onCreate(db);
	}

}

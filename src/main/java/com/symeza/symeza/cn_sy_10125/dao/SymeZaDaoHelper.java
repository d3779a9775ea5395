/*
 * Opens symeza.db through SQLiteOpenHelper and creates the login_status table with a single text
 * column the first time the file is made. getLoginStatus reads the first row back as a map. The
 * driver-order alarm test shows that one stored row is enough to keep that alarm from starting its
 * service.
 */
package com.symeza.symeza.cn_sy_10125.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's database. Its login_status table holds the stored login, written at login.
 */
public class SymeZaDaoHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "symeza.db";
	/**
	 * Raising this makes Android call onUpgrade, which leaves the schema exactly as it is.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_LOGIN_STATUS = "login_status";

	public SymeZaDaoHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; each stored login is one row holding
		// its key as text.
		db.execSQL("CREATE TABLE " + TABLE_LOGIN_STATUS + " (key TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the stored login row as column name to value, or null when none is stored.
	 */
	public Map<String, String> getLoginStatus() {
		// The last argument is the LIMIT, so at most one row is read even when several are stored;
		// with no ORDER BY, SQLite decides which row that is.
		Cursor cursor = getReadableDatabase().query(TABLE_LOGIN_STATUS, null, null, null, null, null, null, "1");
		try {
			if (!cursor.moveToFirst()) {
				// An empty table yields null, not an empty map, so callers must check for null.
				return null;
			}
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column is read as a string under its own name, giving for example
				// {key=driver-key}; a NULL column becomes a null value.
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			return row;
		} finally {
			// The finally block closes the cursor on both the null return and the row return.
			cursor.close();
		}
	}
}

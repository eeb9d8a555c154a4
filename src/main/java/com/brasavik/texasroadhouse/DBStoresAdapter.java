/*
 * Keeps a local SQLite table of stores, each row holding a store id, display name, longitude and
 * latitude as text. Callers construct the adapter, call open to get a writable database, then
 * insert, query, update or delete rows keyed by store id, and close when done. Every data method
 * uses the database handle that open sets. The nested helper creates the table on first use; when
 * the version number rises it drops and recreates the table, discarding saved rows.
 */
package com.brasavik.texasroadhouse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBStoresAdapter {
	private static final String TAG = "DBStoresAdapter";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_STORE_ID = "store_id";
	public static final String KEY_DISPLAY_NAME = "display_name";
	public static final String KEY_GPS_LON = "gps_lon";
	public static final String KEY_GPS_LAT = "gps_lat";

	private static final String DATABASE_NAME = "TexasRoadhouse";
	private static final String DATABASE_TABLE = "stores";
	/**
	 * Raising this number makes the helper's upgrade path run on the next open, which deletes
	 * every stored row.
	 */
	private static final int DATABASE_VERSION = 11;

	/**
	 * No column is unique, so the same store id can be inserted more than once, and delete and
	 * update then act on every matching row.
	 */
	private static final String DATABASE_CREATE = "create table stores (_id integer primary key autoincrement, "
			+ "store_id text, display_name text, gps_lon text, gps_lat text);";

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBStoresAdapter(Context ctx) {
		this.context = ctx;
		// The helper is created here, but no database is opened until open runs.
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				Log.w(TAG, "creating db");
				// A creation error is printed and not rethrown to the caller.
				db.execSQL(DATABASE_CREATE);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS stores");
			onCreate(db);
		}
	}

	// ---opens the database---
	public DBStoresAdapter open() throws SQLException {
		Log.w(TAG, "opening db");
		// Sets the handle that every insert, query, update and delete uses; calling those before
		// open leaves it null and throws NullPointerException.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		Log.w(TAG, "closing db");
		DBHelper.close();
	}

	// ---insert a Store id into the database---
	public long insertStore(String store_id, String display_name,
			String gps_lon, String gps_lat) {
		Log.w(TAG, "inserting store id: " + store_id);
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STORE_ID, store_id);
		initialValues.put(KEY_DISPLAY_NAME, display_name);
		initialValues.put(KEY_GPS_LON, gps_lon);
		initialValues.put(KEY_GPS_LAT, gps_lat);
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---deletes a particular Store id---
	public boolean deleteStoreById(String store_id) {
		// Returns true when at least one row with this store id was removed, so a missing id gives
		// false.
		return db.delete(DATABASE_TABLE, KEY_STORE_ID + "=?",
				new String[] { String.valueOf(store_id) }) > 0;
	}

	// ---retrieves all the Store ids---
	public Cursor getAllStores() {
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_STORE_ID, KEY_DISPLAY_NAME, KEY_GPS_LON, KEY_GPS_LAT }, null,
				null, null, null, null);
	}

	// ---retrieves an entry using its store id---
	public Cursor getStoreByStoreId(String storeId) throws SQLException {
		// Passing true asks for distinct rows, and the store id is bound as an argument rather
		// than spliced into the SQL.
		Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_STORE_ID, KEY_DISPLAY_NAME, KEY_GPS_LON, KEY_GPS_LAT },
				KEY_STORE_ID + "=?", new String[] { String.valueOf(storeId) },
				null, null, null, null);
		if (mCursor != null) {
			// When nothing matches, the cursor is empty and not on a row, so callers must check
			// its count before reading columns.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// ---updates a store id---
	public boolean updateStoreByStoreId(String store_id, String display_name,
			String gps_lon, String gps_lat) {
		ContentValues args = new ContentValues();
		args.put(KEY_STORE_ID, store_id);
		args.put(KEY_DISPLAY_NAME, display_name);
		args.put(KEY_GPS_LON, gps_lon);
		args.put(KEY_GPS_LAT, gps_lat);
		// The store id both selects the rows and is written back unchanged, so this cannot rename
		// a store; it returns false when no row had that id.
		return db.update(DATABASE_TABLE, args, KEY_STORE_ID + "=?",
				new String[] { String.valueOf(store_id) }) > 0;
	}
}

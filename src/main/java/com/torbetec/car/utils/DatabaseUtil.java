/*
 * Wraps a one-table SQLite database, created on first open, with one row per feed objectId holding
 * two 0/1 flags. One instance is shared through getInstance. insertFav writes both flags from the
 * feed, deleteFav clears only isFav on an existing row, and isLoved and isFaved each read one
 * flag.
 */
package com.torbetec.car.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbetec.car.domain.Feed;

/** Keeps on this device whether each feed is loved and kept as a favourite. */
public class DatabaseUtil {
	private static final String TABLE = "feed_fav";
	private static DatabaseUtil instance;
	private SQLiteOpenHelper helper;

	private DatabaseUtil(Context context) {
		// The table name also serves as the database file name. This is version 1, and onUpgrade
		// does nothing.
		helper = new SQLiteOpenHelper(context, TABLE, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE
						+ "(objectId TEXT PRIMARY KEY, isLove INTEGER, isFav INTEGER);");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DatabaseUtil getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the shared instance holds no activity.
			instance = new DatabaseUtil(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isLoved(Feed feed) {
		return read(feed, "isLove");
	}

	public boolean isFaved(Feed feed) {
		return read(feed, "isFav");
	}

	/** Stores the feed's current myLove and myFav. */
	public void insertFav(Feed feed) {
		ContentValues values = new ContentValues();
		values.put("objectId", feed.getObjectId());
		values.put("isLove", feed.getMyLove() ? 1 : 0);
		values.put("isFav", feed.getMyFav() ? 1 : 0);
		// replace inserts or overwrites by primary key, so calling it again for the same feed
		// rewrites its one row instead of adding another.
		helper.getWritableDatabase().replace(TABLE, null, values);
	}

	public void deleteFav(Feed feed) {
		ContentValues values = new ContentValues();
		values.put("isFav", 0);
		// update only touches an existing row. For a feed never inserted nothing changes, and
		// isLove is left as it was.
		helper.getWritableDatabase().update(TABLE, values, "objectId = ?",
				new String[] { feed.getObjectId() });
	}

	private boolean read(Feed feed, String column) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { column },
				"objectId = ?", new String[] { feed.getObjectId() }, null, null, null);
		try {
			// A missing row reads as false for both flags, and only a stored 1 reads as true.
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}
}

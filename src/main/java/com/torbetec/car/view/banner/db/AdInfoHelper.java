/*
 * Opens a SQLite database named after the table, at schema version 2. On first creation it builds
 * the ad table with an integer primary key and columns for image URL, link URL and clickable.
 */
package com.torbetec.car.view.banner.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AdInfoHelper extends SQLiteOpenHelper {

	public static String TABLE_AD_INFO = "adinfo_table";

	public AdInfoHelper(Context context) {
		super(context, TABLE_AD_INFO, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE if not exists "
				+ TABLE_AD_INFO
				+ "(_id INTEGER PRIMARY KEY,imgUrl TEXT,hrefUrl TEXT,clickable INTEGER );";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("update", "update");
	}

}

/*
 * Opens a SQLite database at version 1. When the database is first created, it builds one table
 * with an integer _id primary key and six text columns that mirror CarOrgResponse's fields.
 */
package com.torbetec.car.weizhang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyHelper extends SQLiteOpenHelper {
	/**
	 * The constructor reads this as the database file name and onCreate reads it as the table
	 * name, so both get the same text.
	 */
	public static String TABLE_NAME = "car_org";

	public MyHelper(Context context) {
		super(context, TABLE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + "_id INTEGER PRIMARY KEY,"
				+ "province TEXT," + "lsprefix TEXT," + "lsnum TEXT," + "carorg TEXT,"
				+ "frameno TEXT," + "engineno TEXT" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

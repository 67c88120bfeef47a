/*
 * Opens the history database at schema version 2; the file has the same name as its single table,
 * query_history. On first open, onCreate builds that table with an integer key and ten text
 * columns, among them lsprefixNum, which DatabaseUtil uses as the plate key. onUpgrade only logs,
 * so raising the version leaves an existing table's columns unchanged.
 */
package com.torbetec.car.weizhang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryHelper extends SQLiteOpenHelper {
    // 表名
    public static String TABLE_NAME_HISTORY = "query_history";

    public HistoryHelper(Context context) {
        super(context, TABLE_NAME_HISTORY, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME_HISTORY + "("
                + "_id INTEGER PRIMARY KEY," + "lsprefixNum TEXT," + "lsprefix TEXT,"
                + "lsNum TEXT," + "score TEXT," + "price TEXT," + "carorg  TEXT,"
                + "lstype  TEXT," + "frameno  TEXT," + "engineno  TEXT,"
                + "count  TEXT" + ");";
        Log.e("table oncreate", "create table history");
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("update", "update");
    }

}

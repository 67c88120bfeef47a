/*
 * Opens the violation-result database at schema version 2; the file has the same name as its
 * single table, query_result. onCreate creates that table with an integer key and seven text
 * columns, which DatabaseUtil reads and writes by name. onUpgrade only logs, so raising the
 * version leaves an existing table unchanged.
 */
package com.torbetec.car.weizhang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class QueryResultHelper extends SQLiteOpenHelper {
    // 表名
    public static String TABLE_NAME_RESULT = "query_result";

    public QueryResultHelper(Context context) {
        super(context, TABLE_NAME_RESULT, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME_RESULT + "("
                + "_id INTEGER PRIMARY KEY," + "time TEXT," + "address TEXT,"
                + "content TEXT," + "legalnum TEXT," + "price TEXT," + "score TEXT,"
                + "illegalid TEXT" + ");";
        Log.e("table oncreate","create table result");
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("update","update");
    }

}

/*
 * Stores and reads banner ad records (image URL, link URL, clickable flag) in the SQLite table
 * that AdInfoHelper creates. Insert adds one row through a bound-parameter statement,
 * queryAllAdInfo rebuilds AdInfo objects from every row, and DeleteResult empties the table. Each
 * call opens its database through the one helper created in the constructor.
 */
package com.torbetec.car.view.banner.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torbetec.car.view.banner.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class AdDatabaseUtil {

	private AdInfoHelper adHelp;

	public AdDatabaseUtil(Context context) {

		adHelp = new AdInfoHelper(context);

	}

	public boolean Insert(AdInfo adinfo) {

		SQLiteDatabase db = adHelp.getWritableDatabase();

		// The three values are bound to the ? placeholders in order, so quotes inside a URL need
		// no escaping.
		String insertSql = "insert into " + AdInfoHelper.TABLE_AD_INFO
				+ " (imgUrl,hrefUrl,clickable) values (?,?,?)";

		try {
			db.execSQL(insertSql, new Object[] { adinfo.getImgUrl(),
					adinfo.getHrefUrl(), adinfo.isClickable() });
			System.out.println("adinfo  Insert>>>>>>>  " + "'" + adinfo.getImgUrl() + "'" + " ," + "'" + adinfo.getHrefUrl() + "'" + " ," + adinfo.isClickable() + ")");
		} catch (SQLException e) {
			Log.e("err", "insert failed");
			System.out.println("adinfo  Insert  failed>>>>>>>  " + e.toString());
			return false;
		}
		return true;
	}

	public List<AdInfo> queryAllAdInfo() {

		SQLiteDatabase db = adHelp.getReadableDatabase();

		List<AdInfo> mList = new ArrayList<AdInfo>();

		// The null arguments select every column and every row, with no filter, grouping or
		// ordering.
		Cursor cursor = db.query(AdInfoHelper.TABLE_AD_INFO, null, null, null,
				null, null, null);

		while (cursor.moveToNext()) {
			AdInfo mAdInfo = new AdInfo();
			mAdInfo.setImgUrl(cursor.getString(cursor
					.getColumnIndex("imgUrl")));
			mAdInfo.setHrefUrl(cursor.getString(cursor
					.getColumnIndex("hrefUrl")));
			// The column is read as an int, so any nonzero stored value becomes true.
			mAdInfo.setClickable(cursor.getInt(cursor
					.getColumnIndex("clickable")) != 0);
			mList.add(mAdInfo);
			
		}
		cursor.close();
		// An empty table gives an empty list, never null.
		return mList;
	}

	

	public boolean DeleteResult() {
		SQLiteDatabase db = adHelp.getWritableDatabase();
		try {
			// A null where clause removes every row. The count of deleted rows is ignored.
			db.delete(AdInfoHelper.TABLE_AD_INFO, null, null);	
		} catch (SQLException e) {
			Log.e("err", "delete failed");
			return false;
		}
		return true;
	}

}

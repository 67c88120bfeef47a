/*
 * Wraps three SQLite stores, each opened through its own helper: car-org rows through MyHelper,
 * past queries through HistoryHelper, and violation results through QueryResultHelper. Inserts use
 * execSQL with positional arguments built by String.valueOf, so a null field is stored as the text
 * "null". Lookups by prefix or plate use LIKE with wildcards on both sides, while Update and
 * Delete on history match lsprefixNum exactly. Query methods close their cursors after reading; no
 * method closes a database.
 */
package com.torbetec.car.weizhang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torbetec.car.weizhang.bean.CarOrgResponse;
import com.torbetec.car.weizhang.bean.QueryHistory;
import com.torbetec.car.weizhang.bean.WeiZhangResponse;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtil {

	private MyHelper helper;
	private HistoryHelper hisHelp;
	private QueryResultHelper resultHelper;

	/**
	 * All three helpers are created here, but SQLiteOpenHelper opens a database only when a read
	 * or write method first asks for it.
	 */
	public DatabaseUtil(Context context) {
		helper = new MyHelper(context);
		hisHelp = new HistoryHelper(context);
		resultHelper = new QueryResultHelper(context);

	}

	/**
	 * Inserts a car-org row only when no stored lsprefix contains carOrg's prefix as a substring.
	 * It returns true only when the insert ran without SQLException. Example: with "AB" stored,
	 * inserting prefix "A" matches "AB" through LIKE '%A%', so the insert is skipped and the
	 * method returns false.
	 */
	public boolean Insert(CarOrgResponse carOrg) {
		boolean flag = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		CarOrgResponse exsiteStatue = queryByLsprefix(carOrg.getLsprefix());
		// values are bound as text, a missing value is stored as "null"
		String sql = "insert into " + MyHelper.TABLE_NAME
				+ " (province,lsprefix,lsnum,carorg,frameno,engineno) values (?,?,?,?,?,?)";
		Object[] args = new Object[] { String.valueOf(carOrg.getProvince()),
				String.valueOf(carOrg.getLsprefix()), String.valueOf(carOrg.getLsnum()),
				String.valueOf(carOrg.getCarorg()), String.valueOf(carOrg.getFrameno()),
				String.valueOf(carOrg.getEngineno()) };
		try {
			// This test treats an unset prefix on the object returned by queryByLsprefix as "no
			// matching row".
			if (exsiteStatue.getLsprefix() == null) {
				db.execSQL(sql, args);
				flag = true;
			}

		} catch (SQLException e) {
			Log.e("err", "insert failed");
		}
		return flag;
	}

	/**
	 * Returns a new CarOrgResponse filled from rows whose lsprefix contains lsprefixStr. Each
	 * matching row overwrites the previous one, so with several matches the last row read wins;
	 * with none the object comes back untouched. A null argument builds the pattern "%null%". An
	 * SQLException is printed and the object is still returned.
	 */
	public CarOrgResponse queryByLsprefix(String lsprefixStr) {
		CarOrgResponse carOrg = new CarOrgResponse();
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(MyHelper.TABLE_NAME, new String[] { "_id",
					"province", "lsprefix", "lsnum", "carorg", "frameno", "engineno" },
					"lsprefix like ? ", new String[] { "%" + lsprefixStr + "%" },
					null, null, null);
			while (cursor.moveToNext()) {
				System.out.println("weizhang >>>>>>>moveToNext "
						+ cursor.getString(cursor.getColumnIndex("province"))
						+ cursor.getString(cursor.getColumnIndex("lsnum")));
				carOrg.setProvince(cursor.getString(cursor.getColumnIndex("province")));
				carOrg.setLsprefix(cursor.getString(cursor.getColumnIndex("lsprefix")));
				carOrg.setLsnum(cursor.getString(cursor.getColumnIndex("lsnum")));
				carOrg.setCarorg(cursor.getString(cursor.getColumnIndex("carorg")));
				carOrg.setFrameno(cursor.getString(cursor.getColumnIndex("frameno")));
				carOrg.setEngineno(cursor.getString(cursor.getColumnIndex("engineno")));

			}
			cursor.close();
		} catch (SQLException e) {
			System.out.println("weizhang >>>>>>>queryByLsprefix " + e.toString());
			e.printStackTrace();
		}

		return carOrg;
	}

	/**
	 * Returns the lsprefix of every car-org row in table order, duplicates included. An empty
	 * table gives an empty list.
	 */
	public List<String> queryAllLsprefix() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<String> list = new ArrayList<String>();
		Cursor cursor = db.query(MyHelper.TABLE_NAME, new String[] { "_id", "lsprefix" },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex("lsprefix")));
		}
		cursor.close();
		return list;
	}

	/**
	 * Always appends a new history row without looking for an existing plate, so repeated calls
	 * for the same plate create separate rows. Returns true unless execSQL throws SQLException.
	 */
	public boolean InsertHistory(String lsprefix, String lsNum, String score,
			String price, String carorg, String lstype, String frameno,
			String engineno, String count) {

		boolean falg = false;
		SQLiteDatabase db = hisHelp.getWritableDatabase();
		// The plate key is the prefix and number joined directly; for example "X" and "123" give
		// "X123". Update and Delete match this value exactly.
		String lsprefixNum = lsprefix + lsNum;
		String sql = "insert into "
				+ HistoryHelper.TABLE_NAME_HISTORY
				+ " (lsprefixNum,lsprefix ,lsNum ,score,price,carorg,lstype,frameno,engineno,count)"
				+ " values (?,?,?,?,?,?,?,?,?,?)";
		Object[] args = new Object[] { lsprefixNum, String.valueOf(lsprefix),
				String.valueOf(lsNum), String.valueOf(score), String.valueOf(price),
				String.valueOf(carorg), String.valueOf(lstype), String.valueOf(frameno),
				String.valueOf(engineno), String.valueOf(count) };
		try {

			db.execSQL(sql, args);
			Log.e("err", "insert history success");
			falg = true;
		} catch (SQLException e) {
			Log.e("err", "insert history failed");
		}
		return falg;
	}

	/**
	 * Finds history rows whose lsprefixNum contains prefix plus number. Each matching row
	 * overwrites the fields of the previous one, so the last match wins, and no match returns an
	 * empty QueryHistory.
	 */
	public QueryHistory queryHistoryByLspreNum(String lsprefix, String lsCarNum) {
		SQLiteDatabase db = hisHelp.getReadableDatabase();
		QueryHistory qHistroy = new QueryHistory();
		Cursor cursor = db.query(HistoryHelper.TABLE_NAME_HISTORY, new String[] {
				"_id", "lsprefixNum", "lsprefix", "lsNum", "score", "price", "carorg",
				"lstype", "frameno", "engineno", "count" }, " lsprefixNum like ? ",
				new String[] { "%" + lsprefix + lsCarNum + "%" }, null, null, null);
		while (cursor.moveToNext()) {
			qHistroy.setLsprefixNum(cursor.getString(cursor.getColumnIndex("lsprefixNum")));
			qHistroy.setLsprefix(cursor.getString(cursor.getColumnIndex("lsprefix")));
			qHistroy.setLsnum(cursor.getString(cursor.getColumnIndex("lsNum")));
			qHistroy.setScore(cursor.getString(cursor.getColumnIndex("score")));
			qHistroy.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			qHistroy.setCarorg(cursor.getString(cursor.getColumnIndex("carorg")));
			qHistroy.setLstype(cursor.getString(cursor.getColumnIndex("lstype")));
			qHistroy.setFrameno(cursor.getString(cursor.getColumnIndex("frameno")));
			qHistroy.setEngineno(cursor.getString(cursor.getColumnIndex("engineno")));
			qHistroy.setCount(cursor.getString(cursor.getColumnIndex("count")));

		}
		cursor.close();
		return qHistroy;
	}

	/**
	 * Reads every history row, with all columns, into a new list in table order. Any exception
	 * stops the reading and is logged, and the rows read so far are returned. The finally block
	 * closes the cursor in either case.
	 */
	public List<QueryHistory> queryAllHistory() {
		SQLiteDatabase db = hisHelp.getReadableDatabase();
		List<QueryHistory> list = new ArrayList<QueryHistory>();
		Cursor cursor = null;
		try {
			cursor = db.query(HistoryHelper.TABLE_NAME_HISTORY, null, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				QueryHistory qHistroy = new QueryHistory();
				qHistroy.setLsprefixNum(cursor.getString(cursor
						.getColumnIndex("lsprefixNum")));
				qHistroy.setLsprefix(cursor.getString(cursor.getColumnIndex("lsprefix")));
				qHistroy.setLsnum(cursor.getString(cursor.getColumnIndex("lsNum")));
				qHistroy.setScore(cursor.getString(cursor.getColumnIndex("score")));
				qHistroy.setPrice(cursor.getString(cursor.getColumnIndex("price")));
				qHistroy.setCarorg(cursor.getString(cursor.getColumnIndex("carorg")));
				qHistroy.setLstype(cursor.getString(cursor.getColumnIndex("lstype")));
				qHistroy.setFrameno(cursor.getString(cursor.getColumnIndex("frameno")));
				qHistroy.setEngineno(cursor.getString(cursor.getColumnIndex("engineno")));
				qHistroy.setCount(cursor.getString(cursor.getColumnIndex("count")));
				System.out.println("QueryHistory  " + " score = " + qHistroy.getScore()
						+ " price =  " + qHistroy.getPrice());
				list.add(qHistroy);

			}

		} catch (Exception e) {
			Log.e("err", "list_history:" + e.toString());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		System.out.println("QueryHistory  " + " list   = " + list.size());
		return list;
	}

	/**
	 * Appends one result row with all seven fields stored as text. Returns false only when execSQL
	 * throws SQLException.
	 */
	public boolean InsertQueryResult(WeiZhangResponse wzResp) {

		boolean falg = false;
		SQLiteDatabase db = resultHelper.getWritableDatabase();

		String sql = "insert into "
				+ QueryResultHelper.TABLE_NAME_RESULT
				+ " (time,address,content,legalnum,price,score,illegalid)"
				+ " values (?,?,?,?,?,?,?)";
		Object[] args = new Object[] { String.valueOf(wzResp.getTime()),
				String.valueOf(wzResp.getAddress()), String.valueOf(wzResp.getContent()),
				String.valueOf(wzResp.getLegalnum()), String.valueOf(wzResp.getPrice()),
				String.valueOf(wzResp.getScore()), String.valueOf(wzResp.getIllegalid()) };

		try {

			db.execSQL(sql, args);
			falg = true;
		} catch (SQLException e) {
			Log.e("err", "insert failed");
		}
		return falg;
	}

	/**
	 * A null where clause removes every row of the result table. Returns true unless SQLException
	 * is thrown.
	 */
	public boolean DeleteResult() {

		boolean falg = false;
		SQLiteDatabase db = resultHelper.getWritableDatabase();

		try {

			db.delete(QueryResultHelper.TABLE_NAME_RESULT, null, null);
			falg = true;
		} catch (SQLException e) {
			Log.e("err", "delete failed");
		}
		return falg;
	}

	/**
	 * Rows are sorted by the time column, descending. The column is TEXT, so the order comes from
	 * string comparison of the stored values.
	 */
	public List<WeiZhangResponse> queryAllResult() {
		SQLiteDatabase db = resultHelper.getReadableDatabase();
		List<WeiZhangResponse> list = new ArrayList<WeiZhangResponse>();
		Cursor cursor = db.query(QueryResultHelper.TABLE_NAME_RESULT, null, null, null,
				null, null, "time desc");
		while (cursor.moveToNext()) {
			WeiZhangResponse qResult = new WeiZhangResponse();
			qResult.setTime(cursor.getString(cursor.getColumnIndex("time")));
			qResult.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			qResult.setContent(cursor.getString(cursor.getColumnIndex("content")));
			qResult.setLegalnum(cursor.getString(cursor.getColumnIndex("legalnum")));
			qResult.setScore(cursor.getString(cursor.getColumnIndex("score")));
			qResult.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			qResult.setIllegalid(cursor.getString(cursor.getColumnIndex("illegalid")));

			list.add(qResult);
		}
		cursor.close();
		return list;
	}

	/**
	 * Runs the same query as queryAllResult and returns only the first row of the time-descending
	 * order, or null when the table holds no rows.
	 */
	public WeiZhangResponse queryFirstResult() {
		SQLiteDatabase db = resultHelper.getReadableDatabase();
		List<WeiZhangResponse> list = new ArrayList<WeiZhangResponse>();
		Cursor cursor = db.query(QueryResultHelper.TABLE_NAME_RESULT, null, null, null,
				null, null, "time desc");
		while (cursor.moveToNext()) {
			WeiZhangResponse qResult = new WeiZhangResponse();
			qResult.setTime(cursor.getString(cursor.getColumnIndex("time")));
			qResult.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			qResult.setContent(cursor.getString(cursor.getColumnIndex("content")));
			qResult.setLegalnum(cursor.getString(cursor.getColumnIndex("legalnum")));
			qResult.setScore(cursor.getString(cursor.getColumnIndex("score")));
			qResult.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			qResult.setIllegalid(cursor.getString(cursor.getColumnIndex("illegalid")));

			list.add(qResult);
		}
		cursor.close();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Sets score and price on every history row whose lsprefixNum exactly equals carLiencens. No
	 * matching row is not an error, and nothing is returned.
	 */
	public void Update(String score, String price, String carLiencens) {

		SQLiteDatabase db = hisHelp.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("score", score);
		values.put("price", price);
		db.update(HistoryHelper.TABLE_NAME_HISTORY, values, "lsprefixNum=?",
				new String[] { carLiencens });

	}

	/**
	 * Removes every history row whose lsprefixNum exactly equals the argument, including
	 * duplicates added by InsertHistory.
	 */
	public void Delete(String lsprefixNum) {

		SQLiteDatabase db = hisHelp.getWritableDatabase();
		db.delete(HistoryHelper.TABLE_NAME_HISTORY, "lsprefixNum=?",
				new String[] { lsprefixNum });

	}

}

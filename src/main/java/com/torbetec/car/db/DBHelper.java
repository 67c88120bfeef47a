/*
 * Reads car brand, series and model lists from a SQLite file named car.db through one shared
 * helper. Callers get the helper from getInstance and then call one query method. Each method
 * opens a readable database, runs one query on tb_car_image or tb_car, and copies the rows into
 * plain Java objects. It then closes both the cursor and the database. onCreate and onUpgrade do
 * nothing, so no table is created here. A query error is printed, and whatever was collected so
 * far is returned.
 */
package com.torbetec.car.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbetec.car.jilian.TextAndImg;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper{
	/**
	 * Created on the first getInstance call; later calls ignore their context argument and return
	 * this same helper.
	 */
	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, "car.db", null, 1);
	}

	public static DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 得到所有品牌
	 */
	public ArrayList<String> getAllBrand() {
		ArrayList<String> brands = new ArrayList<String>();
	
		SQLiteDatabase dbReader = this.getReadableDatabase();
		Cursor c = null;
		try {
			// Grouping by brand collapses the many rows of each brand into one, and the result is
			// sorted by first_letter.
			c = dbReader.query(false, "tb_car_image", new String[]{"brand"},null, null,"brand", null, "first_letter",null);
			while (c.moveToNext()) {
				brands.add(c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			dbReader.close();
		}
		return brands;
	}
	
	/**
	 * 根据品牌得到品牌、图片和首字母
	 * @param brand
	 */
	public TextAndImg getBrandAndImageByBrand(String brand) {
		ArrayList<TextAndImg> brands = new ArrayList<TextAndImg>();
		SQLiteDatabase dbReader = this.getReadableDatabase();
		Cursor c = null;
		TextAndImg ta=new TextAndImg();
		try {
			c=dbReader.query(false, "tb_car_image", new String[]{"brand","img_name,first_letter"}, "brand=?", new String[]{brand},"brand", null, "first_letter",null);
			TextAndImg tta=new TextAndImg();
			brands.add(tta);
			// Each matching row overwrites the same object, so the last row wins. With the brand
			// filter plus grouping at most one row returns; with none, the empty TextAndImg made
			// above is returned.
			while (c.moveToNext()) {
				
				ta.setText(c.getString(0));
				ta.setImgUri(c.getString(1));
				ta.setLetter(c.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			dbReader.close();
		}
		return ta;
	}

	/**
	 * 得到所有品牌，为了筛选查看
	 */
	public ArrayList<TextAndImg> getAllBrandAndImage() {
		ArrayList<TextAndImg> brands = new ArrayList<TextAndImg>();
		SQLiteDatabase dbReader = this.getReadableDatabase();
		Cursor c = null;
		try {
			c=dbReader.query(false, "tb_car_image", new String[]{"brand","img_name,first_letter"}, null, null,"brand", null, "first_letter",null);
			TextAndImg tta=new TextAndImg();
			// A placeholder entry with letter # and no image is added before the loop, so it
			// always sits at index 0 ahead of the real brands.
			tta.setText("不限");
			tta.setImgUri(null);
			tta.setLetter("#");
			brands.add(tta);
			while (c.moveToNext()) {
				TextAndImg ta=new TextAndImg();
				ta.setText(c.getString(0));
				ta.setImgUri(c.getString(1));
				ta.setLetter(c.getString(2));
				brands.add(ta);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			dbReader.close();
		}
		return brands;
	}

	/**
	 * 通过品牌得到车系
	 * @param brand
	 */
	public ArrayList<String> getDepartmentByBrand(String brand) {
		
		ArrayList<String> departments = new ArrayList<String>();
		SQLiteDatabase dbReader = this.getReadableDatabase();
		Cursor c = null;
		try {
			c = dbReader.query(false, "tb_car",new String[]{"department"},"brand=?",new String[]{brand},"department",null,"first_letter_department",null);
			// Added only after the query returns, so a failing query yields an empty list rather
			// than one holding just the placeholder.
			departments.add("不限");
			while (c.moveToNext()) {
				departments.add(c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			dbReader.close();
		}
		return departments;
		
	}
	/**
	 * 通过品牌和车系得到该车系下的所有型号
	 * @param brand
	 * @param department
	 */
	public ArrayList<String> getTypeByBrandAndDepartment(String brand, String department) {
		
		ArrayList<String> departments = new ArrayList<String>();
		SQLiteDatabase dbReader = this.getReadableDatabase();
		Cursor c = null;
		try {
			// There is no grouping here, so a type appears once per row. id is selected only for
			// the highest-id-first ordering, and only column 0 is copied.
			c = dbReader.query(false, "tb_car",new String[]{"type","id"},"brand=? and department=?",new String[]{brand,department},null,null,"id desc",null);
			departments.add("不限");
			while (c.moveToNext()) {
				departments.add(c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			dbReader.close();
		}
		return departments;
		
	}

}

/*
 * Shows a string array as drop-down rows, one TextView per row, reusing recycled rows.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbetec.car.activity.R;

/**
 * Text rows of a drop-down choice list (price band, sort order, brand).
 */
public class DropdownListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts empty, so the list shows no rows until setDataList is called.
	 */
	private String[] dataList = new String[0];

	public DropdownListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * This does not notify the view; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setDataList(String[] dataList) {
		this.dataList = dataList;
	}

	public int getCount() {
		return dataList.length;
	}

	public String getItem(int position) {
		return dataList[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is; only its text is set again.
			convertView = inflater.inflate(R.layout.list_item_dorpdown_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_list_item_dropdown)).setText(dataList[position]);
		return convertView;
	}
}

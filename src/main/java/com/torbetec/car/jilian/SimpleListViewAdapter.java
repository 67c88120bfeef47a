/*
 * Adapter that shows one string per row in a layout the caller chooses, inflating a new row only
 * when no recycled view is offered.
 */
package com.torbetec.car.jilian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbetec.car.activity.R;

import java.util.ArrayList;

/**
 * Text rows in the given layout, whose TextView has the id text1.
 */
public class SimpleListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int layout;
	private ArrayList<String> values;

	public SimpleListViewAdapter(Context context, int layout, ArrayList<String> values) {
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		// The list is held by reference, so changes the caller makes to it show after
		// notifyDataSetChanged.
		this.values = values;
	}

	public int getCount() {
		// A null list counts as empty, so the adapter can be set before data arrives.
		return values == null ? 0 : values.size();
	}

	public String getItem(int position) {
		return values.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text1)).setText(values.get(position));
		return convertView;
	}
}

/*
 * Adapter for a list of TextAndImg rows that must be grouped by letter. Each row shows its name,
 * and its letter heading appears only where the letter differs from the row above.
 * setSelectPosition marks one row for a grey background, and getPositionForLetter finds the first
 * row of a letter.
 */
package com.torbetec.car.jilian;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbetec.car.activity.R;

import java.util.ArrayList;

/**
 * Brand rows with a letter head on the first row of each letter. The logo (iv_icon) is filled by
 * the screen's loader; the selected row is shaded.
 */
public class ListView1Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<TextAndImg> values;
	/**
	 * -1 means no row is shaded. setSelectPosition does not refresh the list, so the change shows
	 * only after notifyDataSetChanged.
	 */
	private int selectPosition = -1;

	public ListView1Adapter(Context context, ArrayList<TextAndImg> values) {
		this.inflater = LayoutInflater.from(context);
		this.values = values;
	}

	public void setSelectPosition(int position) {
		selectPosition = position;
	}

	/**
	 * First row whose letter is the given one, or -1.
	 */
	public int getPositionForLetter(String letter) {
		for (int i = 0; i < values.size(); i++) {
			// equalsIgnoreCase lets "a" match a row letter "A". Null row letters never match, but
			// a null argument throws.
			if (letter.equalsIgnoreCase(values.get(i).getLetter())) {
				return i;
			}
		}
		return -1;
	}

	public int getCount() {
		// getCount treats a null list as empty. getItem and getView dereference it, but the list
		// only asks for positions below the count.
		return values == null ? 0 : values.size();
	}

	public TextAndImg getItem(int position) {
		return values.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_item1, parent, false);
		}
		TextAndImg value = values.get(position);
		TextView tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
		String letter = value.getLetter();
		// Row 0 always gets a heading, and a later row with a null letter gets none. Example:
		// letters A, A, B give headings on rows 0 and 2.
		if (position == 0 || (letter != null && !letter.equals(values.get(position - 1).getLetter()))) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(letter);
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(value.getText());
		// The background is set on every bind because a recycled view would otherwise keep the
		// previous row's colour.
		convertView.setBackgroundColor(position == selectPosition ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
		return convertView;
	}
}

/*
 * Binds a list of lawsuit entries to rows of the list_susong_query_item layout, showing the name,
 * case number and date. The adapter holds the caller's list by reference. clearAll, add and addAll
 * edit that list, and setCredits or setCars replace it, but none of them notify the list view.
 * Rows are recycled through a holder kept in each view's tag.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.SuSongEntity;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchSusongAdapter extends BaseAdapter {

	public Context mcontext;
	private List<SuSongEntity> susongs = new ArrayList<SuSongEntity>();
	private LayoutInflater mInflater;

	public SearchSusongAdapter(Context context,
			ArrayList<SuSongEntity> susongs, XListView lv) {
		mcontext = context;
		this.susongs = susongs;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clearAll() {
		this.susongs.clear();
	}

	/**
	 * These accessors read and replace the lawsuit list despite their credit names.
	 */
	public List<SuSongEntity> getCredits() {
		return susongs;
	}

	public void setCredits(List<SuSongEntity> susongs) {
		this.susongs = susongs;
	}

	public void addAll(List<SuSongEntity> carses) {
		this.susongs.addAll(carses);
	}

	public void add(SuSongEntity credit) {
		this.susongs.add(credit);
	}

	public int getCount() {
		return susongs == null ? 0 : susongs.size();
	}

	public void setCars(ArrayList<SuSongEntity> susongs) {
		this.susongs = susongs;
	}

	public Object getItem(int position) {
		return susongs.get(position);
	}

	public SuSongEntity getSusongItem(int position) {
		return susongs.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only inflation looks up the three child views; a recycled row reuses the holder from its
		// tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.list_susong_query_item,
					null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_s_name);
			holder.tvSNO = (TextView) convertView.findViewById(R.id.tv_s_no);
			holder.tvSDate = (TextView) convertView.findViewById(R.id.tv_s_date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SuSongEntity credit = susongs.get(position);
		try {

			holder.tvName.setText(credit.getName());
			holder.tvSNO.setText(credit.getAnno());
			String date = credit.getLiandate();
			if (!TextUtils.isEmpty(date)) {
				// The date is cut to its first ten characters. A non-empty date shorter than that
				// throws, is caught below, and leaves the previous date text in place.
				holder.tvSDate.setText(date.subSequence(0, 10));
			} else {
				holder.tvSDate.setText("");
			}
		} catch (Exception e) {
			System.out.println("Exception  >>.  " + e.toString());
			e.printStackTrace();
		}

		return convertView;
	}

	private class Holder {
		public TextView tvName;
		public TextView tvSNO;
		public TextView tvSDate;

	}
}

/*
 * Binds a list of credit records to rows of the list_shixin_query_item layout, one row per entry.
 * The adapter keeps a reference to the caller's list rather than a copy: clearAll, add and addAll
 * change that same list, while setCredits and setCars swap it for another. None of these methods
 * notify the list view, so the caller must refresh it after a change. In getView, an entry's type
 * picks the row's icon and where its location text comes from. Rows are recycled through a holder
 * cached in each view's tag.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.CreditEntity;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchShixinAdapter extends BaseAdapter {

	public Context mcontext;
	/**
	 * The constructor replaces this initial empty list with its argument. If that argument is
	 * null, getCount returns zero, while clearAll, add and addAll would throw on it.
	 */
	private List<CreditEntity> credits = new ArrayList<CreditEntity>();
	private LayoutInflater mInflater;

	public SearchShixinAdapter(Context context, ArrayList<CreditEntity> credits,
			XListView lv) {
		mcontext = context;
		this.credits = credits;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clearAll() {
		this.credits.clear();
	}

	public List<CreditEntity> getCredits() {
		return credits;
	}

	public void setCredits(List<CreditEntity> credits) {
		this.credits = credits;
	}

	public void addAll(List<CreditEntity> carses) {
		this.credits.addAll(carses);
	}

	public void add(CreditEntity credit) {
		this.credits.add(credit);
	}

	public int getCount() {
		return credits == null ? 0 : credits.size();
	}

	public void setCars(ArrayList<CreditEntity> credits) {
		this.credits = credits;
	}

	public Object getItem(int position) {
		return credits.get(position);
	}

	public CreditEntity getCreditItem(int position) {
		return credits.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated and its five child views are looked up once. A recycled row takes
		// the same holder back from its tag, so findViewById runs only on inflation.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.list_shixin_query_item,
					null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_s_name);
			holder.tvLocal = (TextView) convertView
					.findViewById(R.id.tv_s_location);
			holder.ivType = (ImageView) convertView
					.findViewById(R.id.iv_shixin_type);
			holder.tvSNO = (TextView) convertView.findViewById(R.id.tv_s_no);
			holder.tvSDate = (TextView) convertView.findViewById(R.id.tv_s_date);
			
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CreditEntity credit = credits.get(position);
		try {
			int type = credit.getType();
			// Type 1 entries show the province and the ic_shixin_tip icon. Any other type shows
			// part of the executegov field and the ic_susong_tip icon.
			if (type == 1) {
				holder.tvName.setText(credit.getName());
				holder.tvLocal.setText(credit.getProvince());
				holder.tvSNO.setText(credit.getAnno());
				holder.ivType.setBackgroundResource(R.drawable.ic_shixin_tip);
				String date = credit.getLiandate();
				if (!TextUtils.isEmpty(date)) {
					// Only the first ten characters of the date are shown, so a 19-character
					// timestamp gives its first ten. A non-empty date shorter than ten characters
					// throws inside the try, and the row keeps whatever date text it held before.
					holder.tvSDate.setText(date.subSequence(0,10));
				} else {
					holder.tvSDate.setText("");
				}
			} else {
				holder.tvName.setText(credit.getName());
				holder.tvSNO.setText(credit.getAnno());
				String executegov = credit.getExecutegov();
				// The value must be longer than three characters. A six-character value shows its
				// first three, while a value of exactly three characters shows empty.
				if (!TextUtils.isEmpty(executegov)&&executegov.length()>3) {
					holder.tvLocal.setText(executegov.substring(0, 3));
				} else {
					holder.tvLocal.setText("");
				}
				holder.ivType.setBackgroundResource(R.drawable.ic_susong_tip);
				String date = credit.getLiandate();
				if (!TextUtils.isEmpty(date)) {
					holder.tvSDate.setText(date.subSequence(0,10));
				} else {
					holder.tvSDate.setText("");
				}
			}
		} catch (Exception e) {
			System.out.println("Exception  >>.  " + e.toString());
			e.printStackTrace();
		}

		return convertView;
	}

	private class Holder {
		public TextView tvName;
		public TextView tvLocal;
		public ImageView ivType;
		public TextView tvSNO;
		public TextView tvSDate;

	}
}

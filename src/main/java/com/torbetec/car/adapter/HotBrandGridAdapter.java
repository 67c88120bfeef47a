/*
 * Fills a grid of brand items, each with an icon and a name from a TextAndImg. The icon URL is the
 * item's image URI appended to a fixed host prefix, and it is loaded through a BitmapCacheManager
 * prepared in the constructor. Rows reuse a ViewHolder tag. The adapter also stores, for callers,
 * a selected position starting at -1 and a shape flag, and update redraws the grid through
 * notifyDataSetChanged.
 */
package com.torbetec.car.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.album.BitmapCacheManager;
import com.torbetec.car.jilian.TextAndImg;

import java.util.List;

public class HotBrandGridAdapter extends BaseAdapter {
	ProgressDialog proDialog;
	private int selectedPosition = -1;
	private boolean shape;
	private LayoutInflater inflater;
	private List<TextAndImg> hotBrands;
	private BitmapCacheManager carBitmapCacheManager;
	private Context mContext;

	public HotBrandGridAdapter(Context context, List<TextAndImg> brands) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.hotBrands = brands;
		carBitmapCacheManager = new BitmapCacheManager(mContext, true, 0, 0);
		// generateBitmapCacheWork runs once here, before getView calls loadFormCache.
		carBitmapCacheManager.generateBitmapCacheWork();
	}

	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	public void update() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return hotBrands.size();
	}

	public Object getItem(int position) {
		return hotBrands.get(position);
	}

	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent and false gives the row the grid's layout parameters
			// without attaching it, since the grid adds the row itself.
			convertView = inflater
					.inflate(R.layout.lv_hot_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_hot_icon);
			holder.tvname = (TextView) convertView
					.findViewById(R.id.tv_hot_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextAndImg value = hotBrands.get(position);
		String imgUrl = "http://img-host.example" + value.getImgUri();
		System.out.println("iamg url ====" + imgUrl);
		if (imgUrl != null && !imgUrl.equals("")) {
			carBitmapCacheManager.loadFormCache(imgUrl, holder.image);
		}
		holder.tvname.setText(value.getText());

		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public TextView tvname;
	}
}

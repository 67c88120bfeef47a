/*
 * Shows one feed's picture URLs as grid cells. Each cell is inflated or reused, its image cleared,
 * and a BitmapCacheManager built for 200 by 200 targets with a disk cache then fills it once the
 * picture loads.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbetec.car.activity.R;
import com.torbetec.car.album.BitmapCacheManager;

import java.util.ArrayList;

/**
 * The pictures of one feed as grid cells, loaded from their URLs.
 */
public class FeedGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> picList;
	private BitmapCacheManager bitmapCacheManager;

	public FeedGridAdapter(Context context, ArrayList<String> picList) {
		this.inflater = LayoutInflater.from(context);
		this.picList = picList;
		bitmapCacheManager = new BitmapCacheManager(context, true, 200, 200);
		// Must run before any loadFormCache call, because it creates the shared memory cache and
		// thread pool that loadFormCache uses.
		bitmapCacheManager.generateBitmapCacheWork();
	}

	public int getCount() {
		// A null list gives zero cells, so getItem and getView are not asked for any position.
		return picList == null ? 0 : picList.size();
	}

	public String getItem(int position) {
		return picList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_feed_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// Clears the picture a recycled cell still shows, so the old image is not visible while
		// the new one loads.
		image.setImageDrawable(null);
		bitmapCacheManager.loadFormCache(picList.get(position), image);
		return convertView;
	}
}

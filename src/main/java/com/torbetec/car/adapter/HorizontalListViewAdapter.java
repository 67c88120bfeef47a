/*
 * Shows image files, given by path, as a row of ImageViews. getView ignores convertView, builds a
 * new ImageView on each call and decodes the file at that position every time. setCarImages
 * replaces the path list and addImage appends to it; neither calls notifyDataSetChanged.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter {
	private ArrayList<String> imgs = new ArrayList<String>();
	private Context context;

	public HorizontalListViewAdapter(Context context, ArrayList<String> imgPaths) {
		this.context = context;
		this.imgs = imgPaths;
	}

	public int getCount() {
		return imgs == null ? 0 : imgs.size();
	}

	public void setCarImages(ArrayList<String> imgPaths) {
		this.imgs = imgPaths;
	}

	public void addImage(String imgPath) {
		this.imgs.add(imgPath);
	}

	public Object getItem(int position) {
		return imgs.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = new ImageView(context);
		// decodeFile returns null for a file it cannot decode, and the drawable built from that
		// null bitmap then draws nothing.
		Bitmap bm = BitmapFactory.decodeFile(imgs.get(position));
		BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources(), bm);
		// setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
			img.setBackground(bmpDraw);
		else
			img.setBackgroundDrawable(bmpDraw);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setPadding(2, 2, 2, 2);
		return img;
	}

}

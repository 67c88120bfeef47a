/*
 * Adapts the chosen photos to a grid. update copies Bimp.drr into the ShowPicAdapter base, which
 * draws every photo position. Any position past the photos is the add cell built here, sized to
 * the same square edge.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.torbetec.car.multiselectpic.ShowPicAdapter;
import com.torbetec.car.utils.Bimp;

import java.util.ArrayList;

/**
 * The chosen photos (Bimp.drr) as square cells, followed by an add cell while there are fewer
 * than 8. Call update() after Bimp.drr changes.
 */
public class GridAdapter extends ShowPicAdapter {
	private static final int MAX = 8;
	private Context context;
	private int size;

	public GridAdapter(Context context) {
		// The edge is 80 dp converted to pixels: for example, density 2.0 gives 160 pixels, and
		// the cast drops any fraction.
		this(context, (int) (80 * context.getResources().getDisplayMetrics().density));
	}

	private GridAdapter(Context context, int size) {
		super(context, new ArrayList<String>(), size);
		this.context = context;
		this.size = size;
	}

	public void update() {
		// Copies the list, so the adapter gets a snapshot and later edits to Bimp.drr only show
		// after the next update.
		setFilePaths(new ArrayList<String>(Bimp.drr));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// Example: 3 photos give 4 cells, the last being the add cell, while 8 photos give 8 cells
		// and no add cell.
		return count < MAX ? count + 1 : count;
	}

	@Override
	public String getItem(int position) {
		// The add cell has no path, so its item is null.
		return position < super.getCount() ? super.getItem(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < super.getCount()) {
			return super.getView(position, convertView, parent);
		}
		// The add cell is built fresh on each call and ignores convertView.
		ImageView add = new ImageView(context);
		add.setImageResource(android.R.drawable.ic_input_add);
		add.setScaleType(ImageView.ScaleType.FIT_CENTER);
		add.setLayoutParams(new AbsListView.LayoutParams(size, size));
		return add;
	}
}

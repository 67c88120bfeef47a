/*
 * Pages through the picture paths in the shared static list Bimp.drr, starting at extra "ID". Each
 * page decodes its file shrunk to about the screen width. Deleting a picture removes it from that
 * shared list, and the screen closes once the list is empty. Marking up opens CanvasDrawActivity
 * on the current index, and an OK result redraws the pages.
 */
package com.torbetec.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbetec.car.utils.Bimp;

/**
 * Preview of the chosen photos (Bimp.drr), opened on the one given by extra ID: delete it, mark it
 * up (CanvasDrawActivity) or finish.
 */
public class PhotoActivity extends Activity {
	/**
	 * The request code is checked in onActivityResult.
	 */
	private static final int REQ_DRAW = 1;
	private ViewPager pager;
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				// The count is read live from the shared list, so deletions show after
				// notifyDataSetChanged.
				return Bimp.drr.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(PhotoActivity.this);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the image size, without allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(Bimp.drr.get(position), opts);
				int width = getResources().getDisplayMetrics().widthPixels;
				// Uses integer division: a 3000-pixel-wide photo on a 1080-pixel screen gives 2,
				// which halves it; an image narrower than the screen gives 0, which max raises to
				// 1.
				opts.inSampleSize = Math.max(1, opts.outWidth / width);
				opts.inJustDecodeBounds = false;
				iv.setImageBitmap(BitmapFactory.decodeFile(Bimp.drr.get(position), opts));
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
				// deleted or redrawn pictures do not linger.
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removing from the shared list also removes the picture for the screen that
				// opened this one.
				Bimp.drr.remove(pager.getCurrentItem());
				// With no pictures left there is nothing to page, so the screen closes.
				if (Bimp.drr.size() == 0) {
					finish();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
		findViewById(R.id.photo_bt_tumo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PhotoActivity.this, CanvasDrawActivity.class);
				intent.putExtra("index", pager.getCurrentItem());
				startActivityForResult(intent, REQ_DRAW);
			}
		});
		findViewById(R.id.photo_bt_enter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_DRAW && resultCode == RESULT_OK) {
			// Redecodes the pages so the marked-up picture shows.
			adapter.notifyDataSetChanged();
		}
	}
}

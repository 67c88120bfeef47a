/*
 * Feeds a ViewPager with a new ImageView for each page and loads each picture through Universal
 * Image Loader. Positions map onto the ad list by remainder. The pager creates and removes pages,
 * and views are not reused.
 */
package com.torbetec.car.view.banner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbetec.car.activity.CommenWebActivity;

import java.util.List;

/** The banner's pages, repeating the ads without end; a clickable ad opens its page. */
public class MyAdapter extends PagerAdapter {

	private List<AdInfo> adInfos;
	private Context mContext;

	public MyAdapter(List<AdInfo> adInfos, Context context) {
		this.adInfos = adInfos;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The near-endless count lets the pager swipe on without end. An empty list gives no
		// pages, so the remainder below never divides by zero.
		return adInfos.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Position 7 with 3 ads shows ad 1.
		final AdInfo ad = adInfos.get(position % adInfos.size());
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(ad.getImgUrl(), iv);
		// Only clickable ads get a listener, so the others ignore taps.
		if (ad.isClickable()) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CommenWebActivity.class);
					intent.putExtra("url", ad.getHrefUrl());
					mContext.startActivity(intent);
				}
			});
		}
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

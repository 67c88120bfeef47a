/*
 * A plain ViewPager subclass that adds no behaviour beyond the layout constructor.
 */
package com.torbetec.car.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The image browser's pager. */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.torbetec.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Declared by the car list screen and not used there. */
public class RefreshableView extends LinearLayout {

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Checkable square frame for a photo grid: a centre-cropped image fills it and a check box sits
 * top right. The check state is handed to that box, so a list's choice mode can drive it through
 * the Checkable calls.
 */
package com.torbetec.car.multiselectpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Square grid cell: a photo with a check box in its top right corner.
 */
public class PhotoGridItem extends FrameLayout implements Checkable {
	private ImageView image;
	private CheckBox check;

	public PhotoGridItem(Context context) {
		super(context);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		check = new CheckBox(context);
		// The box takes neither clicks nor focus, so taps reach the cell and its list, and its
		// state changes only through setChecked or toggle.
		check.setClickable(false);
		check.setFocusable(false);
		addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void SetBitmap(Bitmap bitmap) {
		image.setImageBitmap(bitmap);
	}

	public void setChecked(boolean checked) {
		check.setChecked(checked);
	}

	public boolean isChecked() {
		return check.isChecked();
	}

	public void toggle() {
		setChecked(!isChecked());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height makes every cell square, e.g. a cell 120 px wide is
		// 120 px tall.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}

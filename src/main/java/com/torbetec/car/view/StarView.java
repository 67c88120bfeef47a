/*
 * Draws a checked-star bitmap repeated left to right, one copy per count, and sizes itself to fit
 * those copies. setCount caps the count at five and asks for a new measure and draw; onMeasure
 * derives the wrap size from the bitmap size and padding, while onDraw places each copy one bitmap
 * width further right.
 */
package com.torbetec.car.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torbetec.car.activity.R;

/**
 * 星级评定控件
* StarView.java
*/
public class StarView extends View {
	Bitmap bitmap;
	Paint paint;
	private int mCount = 1;
	private int padding = 4;

	public StarView(Context context) {
		super(context);
		initView();
	}

	public StarView(Context context, AttributeSet atts) {
		super(context, atts);

		initView();
	}

	private void initView() {
		//初始化画面数据
		if (bitmap!=null) {
			bitmap.recycle();
			bitmap = null;
		}
		
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_star_checked);
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		System.out.println("onDraw >>> "+mCount);

		if (mCount ==1) {
			canvas.drawBitmap(bitmap,0, 0,paint);
		}else {
			// A count of zero or less draws nothing here.
			for (int i=0; i<mCount; i++) {
				canvas.drawBitmap(bitmap,bitmap.getWidth()*i, 0,paint);
			}
		}
	}

	public void setCount(int num) {
		// Only the upper bound is clamped, e.g. 8 becomes 5, while 0 or negative values pass
		// through unchanged.
		mCount = num>5?5:num;
		
		System.out.println("setCount >>> "+mCount);
		
		// The wrap width depends on the count, so the view is measured again and redrawn.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int wMeasSpec, int hMeasSpec) {
		int specModeW = MeasureSpec.getMode(wMeasSpec);
		int specSizeW = MeasureSpec.getSize(wMeasSpec);
		int specModeH = MeasureSpec.getMode(hMeasSpec);
		int specSizeH = MeasureSpec.getSize(hMeasSpec);
		
		int dstW = specSizeW;
		if (specModeW != MeasureSpec.EXACTLY) {
			// Wrap width is horizontal padding plus one bitmap width per star, e.g. a 20-pixel
			// bitmap with count 3 and no padding gives 60, which an AT_MOST limit of 50 cuts to
			// 50.
			dstW = getPaddingLeft() + getPaddingRight();
			dstW += bitmap!=null?bitmap.getWidth()*mCount:0;
			
			dstW = Math.max(0, dstW);
			
			if (specModeW == MeasureSpec.AT_MOST) {
				dstW = Math.min(dstW, specSizeW);
			}
		}
		
		int dstH = specSizeH;
		if (specModeH != MeasureSpec.EXACTLY) {
			// Height is one bitmap tall plus vertical padding, whatever the count.
			dstH = getPaddingTop() + getPaddingBottom() + bitmap.getHeight();
			
			dstH = Math.max(0, dstH);
			
			if (specModeH == MeasureSpec.AT_MOST) {
				dstH = Math.min(dstH, specSizeH);
			}
		}
		
		setMeasuredDimension(dstW, dstH);
	}

}

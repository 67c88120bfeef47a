/*
 * Radio button that, while checked, draws the ic_checked bitmap in its bottom-right corner,
 * tracking the checked state through its own change listener.
 */
package com.torbetec.car.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.torbetec.car.activity.R;

public class MyRadio extends RadioButton {
	    private boolean isShowChecked;
	    private Bitmap bitmap;
	    private int resourceId = 0;
	    
	    public MyRadio(Context context){
	        super(context, null);
	        // This constructor loads no bitmap and attaches no listener, so isShowChecked stays
	        // false and onDraw never reaches the bitmap.
	        this.isShowChecked = false;
	    }
	    public MyRadio(Context context, AttributeSet attributeSet){
	        super(context, attributeSet);
	        this.setClickable(true);    // 设置可单击
	        // Field initializers run before this constructor body, so the listener attached here
	        // is already non-null.
	        this.setOnCheckedChangeListener(listener);
	        this.isShowChecked = isChecked();
	        this.resourceId = R.drawable.ic_checked;
	        this.bitmap = BitmapFactory.decodeResource(getResources(), this.resourceId);
	    }
	    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
	    {
	        @Override
	        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) 
	        {
	            isShowChecked = isChecked;
	            invalidate();
	        }
	    };
	     
	    @Override
	    protected void onDraw(Canvas canvas) 
	    {
	        if(isShowChecked)
	        { 
	            // Lines the bitmap's right and bottom edges up with the view's: a view 200 pixels
	            // wide with a 40-pixel bitmap gives x 160.
	            int x = this.getMeasuredWidth() - this.bitmap.getWidth();    // 图标绘制的X坐标（右下角）
	            int y = this.getMeasuredHeight()- this.bitmap.getHeight() ;    // 图标绘制的Y坐标（右下角）
	            canvas.drawBitmap(this.bitmap, x, y, null);
	        }
	        // The bitmap is drawn first, so the button's own drawing paints over it where the two
	        // overlap.
	        super.onDraw(canvas);
	    }
	}

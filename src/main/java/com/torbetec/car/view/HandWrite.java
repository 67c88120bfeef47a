/*
 * Finger-drawing view that paints strokes onto a bitmap and shows that bitmap centered on the
 * screen. Touch events record the latest point and request a redraw. Each onDraw calls
 * HandWriting, which draws a line from the previous point to the current one onto the working
 * bitmap and then moves the previous point forward. setOriginalBitmap installs a new base image
 * scaled by resizeBitmap, clear() switches drawing to a bitmap made from that base, and left/top
 * map view coordinates to bitmap coordinates.
 */
package com.torbetec.car.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.torbetec.car.activity.R;

public class HandWrite extends View {  
    /**
     * Position of the bitmap's top-left corner inside the view; touch coordinates are shifted by
     * it before drawing.
     */
    int left = 0;
    int top = 0;
    /**
     * Screen size in pixels, read once in the constructor and used both as the scaling target and
     * for centering.
     */
    int wmWidth;
    int wmHeight;
    
    Paint paint = null;  
      
    private Context mContext;
    
    private Bitmap originalBitmap = null;  
    public Bitmap new1Bitmap = null;  
    private Bitmap new2Bitmap = null;  
    private float clickX = 0;  
    private float clickY = 0;  
    private float startX = 0;  
    private float startY = 0;  
    /**
     * False right after ACTION_DOWN, so the next draw only moves the start point to the touch and
     * does not join it to the previous stroke's end.
     */
    private boolean isMove = true;  
    /**
     * Once true, strokes go to new2Bitmap until setOriginalBitmap sets it back to false.
     */
    private boolean isClear = false;  
    public int color = 0xFFFFFFFF;  
    public float strokeWidth = 3F;  
      
    public HandWrite(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    
        mContext = context;
        
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wmWidth = wm.getDefaultDisplay().getWidth();//屏幕宽度
        wmHeight = wm.getDefaultDisplay().getHeight();//屏幕的高度
        
        // Drawing through a Canvas needs a mutable bitmap, which the ARGB_8888 copy with isMutable
        // set to true provides.
        originalBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.raiders_banner).copy(Bitmap.Config.ARGB_8888, true);
        new1Bitmap = Bitmap.createBitmap(originalBitmap);    
    }  
      
    public void setOriginalBitmap(Bitmap mySourceBmp){    
        isClear = false;
        originalBitmap = resizeBitmap(Bitmap.createBitmap(mySourceBmp).copy(Bitmap.Config.ARGB_8888, true), wmWidth, wmHeight);
        new1Bitmap = Bitmap.createBitmap(originalBitmap);    
        
        int bmWidth = new1Bitmap.getWidth();
        int bmHeight = new1Bitmap.getHeight();
        // Centers the bitmap: with a 1080x1920 screen and a 1026x1140 bitmap, left is 27 and top
        // is 390; a bitmap larger than the screen gets a negative offset and is cut off on both
        // sides.
        left = (wmWidth - bmWidth)/2;
        top = (wmHeight - bmHeight)/2; 
        
        invalidate();    
    }  
      
    public void clear() {  
        isClear = true;  
        new2Bitmap = Bitmap.createBitmap(originalBitmap);  
        invalidate();  
    }  
      
    public void setstyle(float f)   
    {  
        // Takes effect at the next onDraw, since nothing here requests a redraw.
        this.strokeWidth = f;  
    }  
  
    @Override
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
            System.out.println("left = " +left+" top = "+top);
            // HandWriting changes both the bitmap and the start point, so every onDraw advances
            // the stroke state, not only the ones a touch triggered.
            canvas.drawBitmap(HandWriting(new1Bitmap), left, top, null);    
        
    }  
  
    public Bitmap HandWriting(Bitmap originalBitmap) {  
        // The parameter hides the field of the same name; onDraw passes new1Bitmap, so normal
        // strokes land on new1Bitmap, and after clear() they land on new2Bitmap.
        Canvas canvas = isClear ? new Canvas(new2Bitmap) : new Canvas(originalBitmap);  
  
        paint = new Paint();  
        paint.setStyle(Paint.Style.STROKE);  
        paint.setAntiAlias(false);  
        paint.setColor(color);  
        paint.setStrokeWidth(strokeWidth);  
  
        if (isMove) {  
            // Subtracting left/top turns view coordinates into bitmap coordinates: with left 27, a
            // touch at x 100 draws at bitmap x 73.
            canvas.drawLine(startX-left, startY-top, clickX-left, clickY-top, paint);  
        }  
        startX = clickX;  
        startY = clickY;  
  
        return isClear ? new2Bitmap : originalBitmap;  
    }  
  
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
          
        boolean ret = true;  
          
        // getX()为触摸点相对于控件的坐标
        clickX = event.getX();  
        clickY = event.getY();  
              
        if (event.getAction() == MotionEvent.ACTION_DOWN) {  
            isMove = false;  
            invalidate();  
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {  
            isMove = true;  
            invalidate();  
        } else {  
            // Other actions, including ACTION_UP, get the default handling and cause no redraw.
            ret = super.onTouchEvent(event);  
        }  
          
        return ret;  
    }  
    
    public Bitmap resizeBitmap(Bitmap bitmap,int w,int h){
        Bitmap BitmapOrg = bitmap;   
        if(bitmap == null){
            return null;
        }
          
        int width = BitmapOrg.getWidth(); 
        int height = BitmapOrg.getHeight(); 
        int newWidth = w; 
        int newHeight = h;  
          
        float scaleWight = ((float) newWidth) / width;    
        float scaleHeight = ((float) newHeight) / height;   
           
        // scale stays 1 unless the bitmap is smaller than the target in both directions; then it
        // is the width ratio minus 0.1. For example, a 540x600 bitmap on a 1080x1920 screen gets
        // 2.0 - 0.1 = 1.9 and becomes 1026x1140. A bitmap larger in either direction keeps its
        // size.
        float scale = 1;
        if(scaleWight > 1 && scaleHeight > 1){
                scale = (float) (((float) newWidth) / width - 0.1);//缩放到可以显示全屏的比例
        }
        Matrix matrix = new Matrix();    
        matrix.postScale(scale, scale);    

        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);
        
        return resizedBitmap;    
    } 
    
}

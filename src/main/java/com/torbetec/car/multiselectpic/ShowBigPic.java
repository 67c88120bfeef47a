/*
 * Shows one image file full screen and closes on the first touch. The file path comes from the
 * "path" extra and is set as the view's background. A background thread, after a short delay,
 * reads the view's laid-out size and compares it with the screen size. It then posts new layout
 * params that divide both sides by the larger of the two view-to-screen ratios.
 */
package com.torbetec.car.multiselectpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbetec.car.activity.R;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.utils.UtilTools;

public class ShowBigPic extends Activity {
	ImageView iv_show_big_pic;
	String path;
	private Handler handler = new Handler();
	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_pic);
		iv_show_big_pic = (ImageView) findViewById(R.id.iv_show_big_pic);
		path = getIntent().getStringExtra("path");
		 // setBackground exists only from API 16, so older systems go through
		 // setBackgroundDrawable with the same drawable.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			 iv_show_big_pic.setBackground(BitmapDrawable.createFromPath(path));
		 }else {
			 iv_show_big_pic.setBackgroundDrawable(BitmapDrawable.createFromPath(path));
		 }
		new Thread() {
            public void run() {
                try {
                    // The 100 ms pause gives the first layout pass time to run, since getWidth and
                    // getHeight report zero before it.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int w = UtilTools.getScreenWidth(CarApp.appContext);
                int h = UtilTools.getScreenHeight(CarApp.appContext);
                final float ih = iv_show_big_pic.getHeight();
                final float iw = iv_show_big_pic.getWidth();
                float scaleH = ih / h ;
                float scaleW = iw / w ;
                float scale = 0;
                // The larger ratio wins, e.g. a 2160x1920 view on a 1080x1920 screen gives scaleW
                // 2 and scaleH 1, so scale is 2 and the view becomes 1080x960, keeping its aspect
                // ratio while its wider side matches the screen.
                if (scaleH > 0 & scaleH > scaleW) {
                    scale = scaleH;
                }
                if (scaleW > 0 & scaleH <= scaleW) {
                    scale = scaleW;
                }
                final float scaleCopy = scale;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // RelativeLayout params are built here, so the view's parent in
                        // show_big_pic needs to be a RelativeLayout.
                        iv_show_big_pic.setLayoutParams(new RelativeLayout.LayoutParams((int)(iw / scaleCopy), (int)(ih / scaleCopy)));
                    }
                });
            }
        }.start();
	}
	@Override
	public boolean onTouchEvent( MotionEvent event) {
        switch (event.getAction()) {
        // Any touch that starts on the screen closes the viewer.
        case MotionEvent.ACTION_DOWN:
            finish();
            break;
        default:
            break;
        }
        return super.onTouchEvent(event) ;
    }
}

/*
 * fit centers the drawable, scaled to fit the view, and runs on each setImageBitmap and size
 * change. zoom post-scales that matrix about a focus point and tracks the total zoom in scale,
 * relative to the fitted size. Drags translate the matrix only while zoomed. While zoomed or
 * touched by several fingers, the parent is asked not to intercept, so an enclosing pager or list
 * does not take the pan.
 */
package com.torbetec.car.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView fitted to its bounds that zooms by pinch or double tap (1x to 4x) and pans when
 * zoomed. Long press and single tap go to the listener given by addZoomLongClickListener.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted image; 1 means fitted, with panning off.
	 */
	private float scale = 1f;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector.SimpleOnGestureListener listener;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is what makes setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// At 3x the factor is 1/3, which lands on 1 and refits; at 1x the factor 2 gives
				// 2x.
				zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					// Scroll distances run opposite to the finger, hence the negation, so the
					// image follows the finger.
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (listener != null) {
					listener.onLongPress(e);
				}
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Without a listener the tap is reported as not handled.
				return listener != null && listener.onSingleTapConfirmed(e);
			}
		});
	}

	public void addZoomLongClickListener(GestureDetector.SimpleOnGestureListener listener) {
		this.listener = listener;
	}

	/**
	 * Only this setter and a size change call fit; other image setters keep the current matrix.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		scale = 1f;
		matrix.reset();
		// Skipped before layout (width 0) or for a drawable without intrinsic size, leaving the
		// identity matrix. For a 1080x1920 view and a 2000x1000 image, s = min(0.54, 1.92) = 0.54,
		// drawn at 1080x540 and moved down (1920 - 540) / 2 = 690.
		if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
			float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
			matrix.postScale(s, s);
			matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
		}
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float x, float y) {
		// Clamped to 1..4: scale 3 times factor 2 gives 4. Reaching 1 calls fit rather than
		// scaling, which also removes any pan offset.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		if (target == 1f) {
			fit();
			return;
		}
		// The ratio of new to old total scale, applied about the focus point so that point stays
		// under the fingers.
		matrix.postScale(target / scale, target / scale, x, y);
		scale = target;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, so a pinch and a double tap or drag are recognised from
		// the same stream.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		}
		// super.onTouchEvent is not called, so taps reach callers only through the listener passed
		// to addZoomLongClickListener.
		return true;
	}

	/**
	 * Drops the image and frees its bitmap.
	 */
	public void recycle() {
		Drawable d = getDrawable();
		// Detached before recycling, so the view never draws a recycled bitmap.
		setImageDrawable(null);
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null && !((BitmapDrawable) d).getBitmap().isRecycled()) {
			((BitmapDrawable) d).getBitmap().recycle();
		}
	}
}

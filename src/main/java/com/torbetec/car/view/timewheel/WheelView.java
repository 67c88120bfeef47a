/*
 * Keeps the selected index plus a pixel offset for a drag within one item. Drawing shifts every
 * row by the offset, and scrollBy folds whole items of offset into the index. Touch moves call
 * scrollBy directly. On release a Scroller either flings or settles, and computeScroll feeds its
 * deltas back into scrollBy until the offset returns to zero. Changes made through setItem notify
 * the listeners, while setAdapter clamps the index without notifying.
 */
package com.torbetec.car.view.timewheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: shows the current item between two lines with its neighbours above and below,
 * scrolls by drag and fling and settles on an item. Listeners hear each change of the current item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/** Text size in px; the item height is twice this. */
	public int TEXT_SIZE;
	/** False keeps the wheel from scrolling by touch. */
	public boolean isScroll = true;
	private WheelAdapter adapter;
	private int currentItem;
	private float offset;
	private float lastY;
	private int lastScrollY;
	private boolean touching;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) (20 * context.getResources().getDisplayMetrics().density);
		scroller = new Scroller(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter new list pulls the index to its last item, or to 0 when the list is empty,
		// without telling the listeners.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		offset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		// Stops a running fling or settle, which would otherwise keep moving the wheel away from
		// the chosen item.
		scroller.forceFinished(true);
		offset = 0;
		setItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void setItem(int index) {
		// Setting the same index fires nothing, so drags within one item stay quiet.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int itemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width allows one text size per character of the longest item, at least two
		// characters, or four when no adapter is set; the height fits five items.
		int length = adapter == null ? 4 : adapter.getMaximumLength();
		int width = resolveSize(Math.max(length, 2) * TEXT_SIZE + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		int h = itemHeight();
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, paint);
		canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, paint);
		if (adapter == null) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		// Draws one extra row past each edge, three each way for five visible rows, so rows
		// sliding in during a drag are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = adapter.getItem(currentItem + i);
			// Rows the adapter returns null for, such as indices past either end, are left blank.
			if (text == null) {
				continue;
			}
			float y = center + i * h + offset;
			// Rows fade with distance from the centre. With h = 80 and half = 3, a row 140 px away
			// has distance 140 / 280 = 0.5 and alpha 127.
			float distance = Math.min(1f, Math.abs(y - center) / (h * (half + 0.5f)));
			paint.setColor(i == 0 ? Color.BLACK : Color.DKGRAY);
			paint.setAlpha((int) (255 * (1f - distance)));
			canvas.drawText(text, getWidth() / 2f, y + TEXT_SIZE / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isScroll || adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			scroller.forceFinished(true);
			touching = true;
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// The velocity is in pixels per second. Above 300 the wheel flings; otherwise it snaps
			// back to the current item.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// Scroller positions start at 0, so the delta tracking in computeScroll restarts here.
			lastScrollY = 0;
			if (Math.abs(velocity) > 300) {
				// The bounds are wide, so the list ends in scrollBy stop the fling rather than the
				// scroller.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			} else {
				settle();
			}
			invalidate();
			break;
		}
		return true;
	}

	private void scrollBy(float dy) {
		int h = itemHeight();
		offset += dy;
		int index = currentItem;
		// Each time the offset passes half an item it folds into the index: offset 50 with h = 80
		// becomes index - 1 and offset -30.
		while (offset > h / 2f && index > 0) {
			offset -= h;
			index--;
		}
		while (offset < -h / 2f && index < adapter.getItemsCount() - 1) {
			offset += h;
			index++;
		}
		// At either end the offset cannot go past the item, and any fling stops there.
		if ((index == 0 && offset > 0) || (index == adapter.getItemsCount() - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		setItem(index);
		invalidate();
	}

	private void settle() {
		lastScrollY = 0;
		// Scrolls by minus the offset over 200 ms, which brings the current item back to the
		// centre.
		scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollBy(y - lastScrollY);
			lastScrollY = y;
			invalidate();
		} else if (!touching && offset != 0) {
			if (Math.abs(offset) < 1) {
				offset = 0;
				invalidate();
			} else {
				settle();
				invalidate();
			}
		}
	}
}

/*
 * Draws a fixed column of "#" and A–Z in equal slots and turns the touch position into a slot
 * index. setListView must be called before touches can move the list. The adapter maps the letter
 * to a row, and the list's header count is added to get the list position.
 */
package com.torbetec.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torbetec.car.jilian.ListView1Adapter;

/**
 * Letter index bar: touching a letter scrolls the list to the first brand of that letter.
 */
public class Sidebar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private ListView listView;
	private ListView1Adapter adapter;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView, ListView1Adapter adapter) {
		this.listView = listView;
		this.adapter = adapter;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each of the 27 letters gets an equal slot, and the text size is 80% of the smaller of
		// the slot height and the view width.
		float step = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(step * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, step * i + step * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		// A translucent dark background marks the bar as pressed until the touch ends.
		setBackgroundColor(0x40000000);
		// Maps y to a slot: on a 540 px bar, y = 100 gives 100 * 27 / 540 = 5, which is "E". Moves
		// outside the view give indices out of range, and these are skipped.
		int index = (int) (event.getY() * LETTERS.length / getHeight());
		if (listView != null && index >= 0 && index < LETTERS.length) {
			int position = adapter.getPositionForLetter(LETTERS[index]);
			// A negative position means no row has that letter, so the list stays where it is.
			if (position >= 0) {
				listView.setSelection(position + listView.getHeaderViewsCount());
			}
		}
		return true;
	}
}

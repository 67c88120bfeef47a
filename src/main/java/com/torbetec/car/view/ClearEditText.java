/*
 * Shows a clear button only while the field has focus and holds text, and empties the field when a
 * touch ends over that button. The constructor, the text watcher and focus changes all go through
 * updateClear, which swaps only the right drawable slot and keeps the other three.
 */
package com.torbetec.car.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText that shows a clear button at its right end while it has focus and text. */
public class ClearEditText extends EditText {

	private Drawable mClear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable, so a right drawable set in the layout becomes the clear
		// icon; otherwise a platform icon is used.
		mClear = getCompoundDrawables()[2];
		if (mClear == null) {
			mClear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables draws only drawables with bounds; the side is 1.2 times the text
		// size, so 20 px text gives a 24 px square.
		int size = (int) (getTextSize() * 1.2f);
		mClear.setBounds(0, 0, size, size);
		updateClear();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClear();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void updateClear() {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? mClear : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Skipped while mClear is still unset.
		if (mClear != null) {
			updateClear();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reacts only while the button is shown. getTotalPaddingRight includes the drawable's
		// width, so the hit area runs from the drawable's left edge to the view's right edge.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}

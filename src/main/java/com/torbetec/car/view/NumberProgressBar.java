/*
 * Draws progress as a line split at the current fraction, with the whole percentage as text
 * between the filled and empty parts. XML attributes set the colours, sizes and limits once in the
 * constructor. setMax and setProgress keep progress within 0..max and redraw.
 */
package com.torbetec.car.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torbetec.car.activity.R;

/**
 * Horizontal progress bar: the reached part, the percentage and the unreached part on one line.
 */
public class NumberProgressBar extends View {
	private int max;
	private int progress;
	private float reachedHeight, unreachedHeight, textOffset;
	private boolean textVisible;
	private Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar);
		// Defaults of 100 and 0 apply when the attributes are absent.
		max = a.getInt(R.styleable.NumberProgressBar_progress_max, 100);
		progress = a.getInt(R.styleable.NumberProgressBar_progress_current, 0);
		reachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_reached_color, Color.rgb(66, 145, 241)));
		unreachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, Color.rgb(204, 204, 204)));
		textPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_text_color, Color.rgb(66, 145, 241)));
		textPaint.setTextSize(a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 10 * dp));
		reachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, 1.5f * dp);
		unreachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, dp);
		textOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, 3 * dp);
		// A visibility value of 0 shows the text, and any other value hides it.
		textVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
		a.recycle();
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		// A zero or negative max is ignored, which keeps the divisions in onDraw valid.
		if (max > 0) {
			this.max = max;
			if (progress > max) {
				progress = max;
			}
			invalidate();
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the tallest of the two bars and the text line, plus vertical padding; the
		// width follows the parent's spec.
		int height = (int) Math.max(Math.max(reachedHeight, unreachedHeight), textPaint.descent() - textPaint.ascent())
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// Integer percentage, truncated: 33 of 200 gives 3300 / 200 = 16%.
		String text = progress * 100 / max + "%";
		float textWidth = textVisible ? textPaint.measureText(text) : 0;
		// The text's width is taken out of the track so the text never runs past the right edge.
		// For example, a 300 px track, 30 px text and 50 of 100 end the bar at left + 135.
		float reachedEnd = left + (right - left - textWidth) * progress / max;
		if (progress > 0) {
			canvas.drawRect(left, centerY - reachedHeight / 2, reachedEnd, centerY + reachedHeight / 2, reachedPaint);
		}
		float unreachedStart = reachedEnd;
		if (textVisible) {
			// At zero progress the text starts at the left edge with no gap before it.
			float textStart = progress > 0 ? reachedEnd + textOffset : reachedEnd;
			canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
			unreachedStart = textStart + textWidth + textOffset;
		}
		// The unreached part is skipped once the text reaches the end.
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - unreachedHeight / 2, right, centerY + unreachedHeight / 2, unreachedPaint);
		}
	}
}

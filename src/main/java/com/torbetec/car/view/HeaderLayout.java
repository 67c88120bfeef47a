package com.torbetec.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetec.car.activity.R;

/** The title bar of a screen: a back button on the left, the title, and a button on the right. */
public class HeaderLayout extends LinearLayout {

	public interface onLeftImageButtonClickListener {
		void onClick();
	}

	public interface onRightImageButtonClickListener {
		void onClick();
	}

	private View mLeft;
	private TextView mTitle;
	private Button mRight;

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_header, this);
		mLeft = findViewById(R.id.header_layout_leftview_container);
		mTitle = (TextView) findViewById(R.id.header_htv_subtitle);
		mRight = (Button) findViewById(R.id.header_ib_imagebutton);
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setLeftButton(final onLeftImageButtonClickListener listener) {
		mLeft.setVisibility(listener == null ? View.GONE : View.VISIBLE);
		mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
	}

	/** Shows the right button with text, or with a background drawable when text is null. */
	public void setRightButton(CharSequence text, int background,
			final onRightImageButtonClickListener listener) {
		mRight.setVisibility(View.VISIBLE);
		mRight.setText(text);
		if (text == null) {
			mRight.setBackgroundResource(background);
		}
		mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
	}
}

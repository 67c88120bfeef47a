/*
 * Hosts a four-tab pager of the user's car pages, with a radio group serving as the tab bar. Two
 * listeners keep the group and the pager in step: checking a button moves the pager, and swiping
 * the pager checks the matching button, which sets the same page again. The selected tab lives in
 * the static indexChecked. onCreate resets it to 0, and onResume takes it from the intent before
 * checking the matching button.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbetec.car.adapter.MyCarPageAdapter;

public class MyCarFragment extends FragmentActivity {
	private static final String TAG = MyCarFragment.class.getName();

	private Context mContext;
	/**
	 * Being static, this value is shared by every instance of the screen and keeps its value after
	 * the screen closes, until the next onCreate resets it.
	 */
	public static int indexChecked = 0;
	public static int type = 0;

	private TextView back;

	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1, mRadioButton2, mRadioButton3, mRadioButton4;
	private ViewPager mViewPager;
	private MyCarPageAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		indexChecked = 0;
		setContentView(R.layout.activity_my_car_list);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs before the switch so that an indexChecked extra picks the tab. Checking a
		// button fires RadioGroupListener, which moves the pager.
		initIntent();
		// A value outside 0 to 3 checks no button and leaves the pager where it is.
		switch (indexChecked) {
		case 0:
			mRadioButton1.setChecked(true);
			break;
		case 1:
			mRadioButton2.setChecked(true);
			break;
		case 2:
			mRadioButton3.setChecked(true);
			break;
		case 3:
			mRadioButton4.setChecked(true);
			break;
		default:
			break;
		}
	}

	private void initIntent() {
		// The current value is the default, so without the extra the last selected tab is kept.
		// With the extra, each resume returns to the tab it names.
		indexChecked = getIntent().getIntExtra("indexChecked", indexChecked);
	}

	private void initViews() {
		back = (TextView) findViewById(R.id.tv_collect_back);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.ordertab1);
		mRadioButton2 = (RadioButton) findViewById(R.id.ordertab2);
		mRadioButton3 = (RadioButton) findViewById(R.id.ordertab3);
		mRadioButton4 = (RadioButton) findViewById(R.id.ordertab4);
		mViewPager = (ViewPager) findViewById(R.id.tabpager);
		adapter = new MyCarPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new TabPagerListener());
		mRadioGroup.setOnCheckedChangeListener(new RadioGroupListener());
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	public class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Checks are made against the buttons' own ids. An id matching none of the four leaves
			// indexChecked and the page unchanged.
			if (checkedId == mRadioButton1.getId()) {
				indexChecked = 0;
				mViewPager.setCurrentItem(indexChecked);
			} else if (checkedId == mRadioButton2.getId()) {
				indexChecked = 1;
				mViewPager.setCurrentItem(indexChecked);
			} else if (checkedId == mRadioButton3.getId()) {
				indexChecked = 2;
				mViewPager.setCurrentItem(indexChecked);
			} else if (checkedId == mRadioButton4.getId()) {
				indexChecked = 3;
				mViewPager.setCurrentItem(indexChecked);
			}
		}
	}

	public class TabPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Positions 0 to 3 map to the four buttons in order. indexChecked changes only through
			// the group listener that this check fires, and any later position leaves the checked
			// button as it was.
			if (position == 0) {
				mRadioButton1.setChecked(true);
			} else if (position == 1) {
				mRadioButton2.setChecked(true);
			} else if (position == 2) {
				mRadioButton3.setChecked(true);
			} else if (position == 3) {
				mRadioButton4.setChecked(true);
			}
		}
	}

}

/*
 * Hosts three pages in a ViewPager and keeps them in step with a group of three radio buttons.
 * Checking a button moves the pager, and swiping the pager checks the matching button. The static
 * indexChecked holds the current tab. It is reset to 0 in onCreate, may be overridden by the
 * "indexChecked" intent extra in onResume, and is updated whenever a button is checked.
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

import com.torbetec.car.adapter.ManagePageAdapter;

public class ManageFragment extends FragmentActivity {
	private static final String TAG = ManageFragment.class.getName();
	private ViewPager mViewPager;

	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1, mRadioButton2, mRadioButton3;
	private TextView back;
	private Context mContext;
	private ManagePageAdapter adapter;
	/**
	 * Static, so its value is shared across instances of this activity and outlives any one of
	 * them until onCreate resets it.
	 */
	public static int indexChecked = 0;
	public static int type=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		indexChecked = 0;
		setContentView(R.layout.activity_manage_frag);
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();

		initIntent();
		// Checking a button fires RadioGroupListener, which moves the pager to the matching page;
		// a value outside 0 to 2 changes nothing.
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
		default:
			break;
		}
	};
	private void initIntent() {
		// With no extra in the intent, the current value is kept, so on resume the last selected
		// tab is restored.
		indexChecked = getIntent().getIntExtra("indexChecked", indexChecked);

	}
	private void initViews() {
		back = (TextView) findViewById(R.id.tv_collect_back);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.ordertab1);
		mRadioButton2 = (RadioButton) findViewById(R.id.ordertab2);
		mRadioButton3 = (RadioButton) findViewById(R.id.ordertab3);

		mViewPager = (ViewPager) findViewById(R.id.tabpager);
		adapter = new ManagePageAdapter(getSupportFragmentManager());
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

	public class RadioGroupListener implements
			RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			// Maps each button to its page index: button 1 to page 0, button 2 to page 1 and
			// button 3 to page 2.
			if (checkId == mRadioButton1.getId()) {
				indexChecked = 0;
				mViewPager.setCurrentItem(indexChecked);
			} else if (checkId == mRadioButton2.getId()) {
				indexChecked = 1;
				mViewPager.setCurrentItem(indexChecked);
			} else if (checkId == mRadioButton3.getId()) {
				indexChecked = 2;
				mViewPager.setCurrentItem(indexChecked);
			}

		}
	}

	/**
	 * 页卡切换监听器
	 * */
	public class TabPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * 设置选项卡的状态
		 * */
		@Override
		public void onPageSelected(int index) {
			// Only pages 0 to 2 have buttons; any other index leaves the radio selection as it is.
			if (index == 0) {
				mRadioButton1.setChecked(true);
			} else if (index == 1) {
				mRadioButton2.setChecked(true);
			} else if (index == 2) {
				mRadioButton3.setChecked(true);
			}
		}

	}
}

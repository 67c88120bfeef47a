/*
 * A two-tab screen in which a RadioGroup and a ViewPager backed by CollectPageAdapter are kept on
 * the same page. The static indexChecked holds the selected tab. onResume takes it from the
 * launching intent and checks the matching button, and that check is what moves the pager. Swiping
 * the pager checks the button in return, so either control can drive the other.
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

import com.torbetec.car.adapter.CollectPageAdapter;

public class MyCollectFragment extends FragmentActivity {

	private static final String TAG = MyCollectFragment.class.getName();
	private ViewPager mViewPager;
	private CollectPageAdapter adapter;
	private RadioGroup mRadioGroup;
	private Context mContext;
	private RadioButton mRadioButton1, mRadioButton2;
	/**
	 * Static, so the last selected tab is shared across instances and survives until onCreate
	 * resets it to 0.
	 */
	public static int indexChecked = 0;
	
	private TextView back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		indexChecked = 0;
		setContentView(R.layout.activity_collect_list);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must run before the switch so a tab requested in the intent wins over the remembered
		// one.
		initIntent();
		switch (indexChecked) {
		case 0:
			// Checking a button fires RadioGroupListener, which moves the pager to that index.
			mRadioButton1.setChecked(true);
			break;
		case 1:
			mRadioButton2.setChecked(true);
			break;
		default:
			break;
		}
	}

	private void initIntent() {
		// The current value is the default, so an intent without the extra keeps the last selected
		// tab.
		indexChecked = getIntent().getIntExtra("indexChecked", indexChecked);
	}

	private void initViews() {
		back = (TextView)findViewById(R.id.tv_collect_back);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.ordertab1);
		mRadioButton2 = (RadioButton) findViewById(R.id.ordertab2);
		mViewPager = (ViewPager) findViewById(R.id.tabpager);
		adapter = new CollectPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new TabPagerListener());
		mRadioGroup.setOnCheckedChangeListener(new RadioGroupListener());
		
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});;
	}

	public class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the two known buttons change the page. Any other checked id is ignored.
			if (checkedId == mRadioButton1.getId()) {
				indexChecked = 0;
				mViewPager.setCurrentItem(indexChecked);
			} else if (checkedId == mRadioButton2.getId()) {
				indexChecked = 1;
				mViewPager.setCurrentItem(indexChecked);
			}

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	public class TabPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// A swipe checks the matching button, which makes RadioGroupListener set the pager to
			// this same index. Positions other than 0 and 1 are ignored.
			if (position == 0) {
				mRadioButton1.setChecked(true);
			} else if (position == 1) {
				mRadioButton2.setChecked(true);
			}
		}
	}
}

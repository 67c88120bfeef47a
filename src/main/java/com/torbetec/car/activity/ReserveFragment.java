/*
 * Hosts the reservation list screen: a ViewPager filled by ReservePageAdapter with four radio
 * tabs, where choosing a tab moves the pager and swiping the pager checks the matching tab. The
 * selected tab is held in the static indexChecked. onCreate resets it to 0, and onResume overrides
 * it with the "indexChecked" intent extra and then checks the matching radio button, which moves
 * the pager through RadioGroupListener. At creation the signed-in user's record is also fetched,
 * and the screen closes if the account is marked locked.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;

import com.torbetec.car.adapter.ReservePageAdapter;
import com.torbetec.car.domain.User;

@SuppressWarnings("unused")
public class ReserveFragment extends BaseFragmenActivity {
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private TextView back;
	private RadioButton mRadioButton1, mRadioButton2,mRadioButton3,mRadioButton4;
	private ReservePageAdapter adapter;
	/**
	 * Static, so the value is shared by every instance and persists between launches until
	 * onCreate resets it.
	 */
	public static int indexChecked = 0;
	public static int type = 0;
	private Context mContext;
	private final static String TAG = ReserveFragment.class.getName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext =this;
		indexChecked = 0;
		setContentView(R.layout.activity_reserve_list);
		initViews();

	}
	@Override
	protected void onResume() {
		super.onResume();
		initIntent();
		// Indices outside 0 to 3 match no case, so no tab is checked and the pager stays on its
		// current page.
		switch(indexChecked){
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
		}
	}
	private void initIntent() {
		// Falls back to the current indexChecked when the extra is absent, so resuming without the
		// extra keeps the last chosen tab.
		indexChecked = getIntent().getIntExtra("indexChecked", indexChecked);
	}
	private void initViews() {
		back=(TextView)findViewById(R.id.tv_collect_back);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.ordertab1);
		mRadioButton2 = (RadioButton) findViewById(R.id.ordertab2);
		mRadioButton3=(RadioButton)findViewById(R.id.ordertab3);
		mRadioButton4=(RadioButton)findViewById(R.id.ordertab4);
		mViewPager = (ViewPager) findViewById(R.id.tabpager);
		adapter = new ReservePageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new TabPagerListener());
		mRadioGroup.setOnCheckedChangeListener(new RadioGroupListener());

		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
					ReserveFragment.this.finish();
			}
		});
		checkAcount();
	}

	private void checkAcount() {
		// Without a signed-in user no lookup is made and the screen stays open.
		if(currentUser!=null){
			BmobQuery<User> query = new BmobQuery<User>();
			query.getObject(mContext,currentUser.getObjectId() , new GetListener<User>() {

				@Override
				public void onSuccess(User user) {
					// A null lock flag counts as unlocked, and only an explicit true shows the
					// notice and closes the screen. Query failures are ignored and leave the
					// screen open.
					if (user.getHasLock()!=null && user.getHasLock()) {
						Toast.makeText(mContext, "您的账户已锁定，请等待处理！", 1000).show();
						finish();
					}
				}

				@Override
				public void onFailure(int code, String arg0) {
				}

			});
		}
	}
	public class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The pager and the tabs update each other. The cycle stops because checking an
			// already checked button does not change the group's checked id.
			if (checkedId == mRadioButton1.getId()) {
				indexChecked = 0;
				mViewPager.setCurrentItem(indexChecked);
			} else if (checkedId == mRadioButton2.getId()) {
				indexChecked = 1;
				mViewPager.setCurrentItem(indexChecked);
			} else if(checkedId==mRadioButton3.getId()){
				indexChecked = 2;
				mViewPager.setCurrentItem(indexChecked);
			}else if(checkedId==mRadioButton4.getId()){
				indexChecked = 3;
				mViewPager.setCurrentItem(indexChecked);
			}
		}
	}

	public class TabPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				mRadioButton1.setChecked(true);
			} else if (arg0 == 1) {
				mRadioButton2.setChecked(true);
			} else if(arg0==2){
				mRadioButton3.setChecked(true);
			}else if(arg0==3){
				mRadioButton4.setChecked(true);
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
}

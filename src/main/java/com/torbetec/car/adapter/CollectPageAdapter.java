/*
 * Supplies a two-page pager, with position 0 showing CollectCarFragment and position 1
 * CollectFeedFragment. mPageReferenceMap tracks the fragment at each position: getItem and the
 * ViewGroup form of instantiateItem record it, destroyItem removes it, and getCurrentItem reads
 * it, returning null for a page not currently instantiated.
 */
package com.torbetec.car.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torbetec.car.activity.CollectCarFragment;
import com.torbetec.car.activity.CollectFeedFragment;

import java.util.HashMap;
import java.util.Map;

public class CollectPageAdapter extends FragmentStatePagerAdapter {
	private Map<Integer, Fragment> mPageReferenceMap = null;

	public CollectPageAdapter(FragmentManager fm) {
		super(fm);
		mPageReferenceMap = new HashMap<Integer, Fragment>();
	}
	public Fragment getCurrentItem(int position) {
		System.out.println("getCurrentItem >>>>"+position);
		return mPageReferenceMap.get(position);
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment=null;
		// Positions other than 0 and 1 give null; getCount keeps the pager to those two.
		switch (position) {
		case 0:
			fragment = new CollectCarFragment();
			mPageReferenceMap.put(position, fragment);
			break;
		case 1:
			fragment = new CollectFeedFragment();
			mPageReferenceMap.put(position, fragment);
			break;
		default:
			break;
		}
		return fragment;
	}
	@Override
	public Object instantiateItem(View container, int position) {
		return super.instantiateItem(container, position);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Recording here also covers a fragment the superclass returns from its own saved state
		// without calling getItem.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mPageReferenceMap.put(position, fragment);
		return fragment;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		System.out.println("destroyItem >>>>"+position);
		mPageReferenceMap.remove(position);
		}  
	@Override
	public int getCount() {
		return 2;
	}

}

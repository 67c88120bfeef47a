/*
 * Keeps a position-to-fragment map that getCurrentItem reads to reach a page's fragment. Only
 * getItem adds to the map, and destroyItem removes from it; both instantiateItem overrides just
 * delegate to the superclass. getCurrentItem therefore returns null for a position whose fragment
 * the pager supplied without calling getItem, and it prints the requested position on each call.
 */
package com.torbetec.car.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torbetec.car.activity.ManageCarFrag;
import com.torbetec.car.activity.ManageFeedFrag;
import com.torbetec.car.activity.ManageServiceFrag;

import java.util.HashMap;
import java.util.Map;

/**
 * Three-page pager: position 0 manages cars, position 1 services and position 2 发现 posts. The
 * map keeps the fragments currently alive.
 */
public class ManagePageAdapter extends FragmentStatePagerAdapter {
	/**
	 * Keyed by page position, this holds fragments built by getItem until destroyItem removes
	 * them.
	 */
	private Map<Integer, Fragment> mPageReferenceMap = null;

	public ManagePageAdapter(FragmentManager fm) {
		super(fm);
		mPageReferenceMap = new HashMap<Integer, Fragment>();
	}
	public Fragment getCurrentItem(int position) {
		System.out.println("getCurrentItem >>>>"+position);
		return mPageReferenceMap.get(position);
	}
	@Override
	public Fragment getItem(int position) {
		// Positions other than 0 to 2 give null. getCount limits the pager to those three.
		Fragment fragment=null;
		switch (position) {
		case 0:
			fragment = new ManageCarFrag();
			mPageReferenceMap.put(position, fragment);
			break;
		case 1:
			fragment = new ManageServiceFrag();
			mPageReferenceMap.put(position, fragment);
			break;
		case 2:
			fragment = new ManageFeedFrag();
			mPageReferenceMap.put(position, fragment);
			break;
		default:
			break;
		}
		return fragment;
	}
	@Override
	public Object instantiateItem(View container, int position) {
		// The View form is the older PagerAdapter signature, and like the ViewGroup form it
		// records nothing in the map.
		return super.instantiateItem(container, position);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Each destroyed position is printed to standard output before its map entry is dropped.
		System.out.println("destroyItem >>>>"+position);
		mPageReferenceMap.remove(position);
		}  
	@Override
	public int getCount() {
		return 3;
	}

}

/*
 * Supplies four fixed pages to a view pager: MyReserveCarFrag, MyReservedCarFrag, MyQiuGouCarFrag
 * and MyServiceFrag at positions 0 to 3. It tracks the live fragment for each position in
 * mPageReferenceMap so that getCurrentItem can return it. instantiateItem records every fragment
 * the pager attaches, and destroyItem removes the entry when the pager drops that page.
 */
package com.torbetec.car.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torbetec.car.activity.MyQiuGouCarFrag;
import com.torbetec.car.activity.MyReserveCarFrag;
import com.torbetec.car.activity.MyReservedCarFrag;
import com.torbetec.car.activity.MyServiceFrag;

import java.util.HashMap;
import java.util.Map;

public class ReservePageAdapter extends FragmentStatePagerAdapter {
	private Map<Integer, Fragment> mPageReferenceMap = null;

	public ReservePageAdapter(FragmentManager fm) {
		super(fm);
		mPageReferenceMap = new HashMap<Integer, Fragment>();
	}

	/**
	 * Returns null for any position whose fragment is not currently instantiated.
	 */
	public Fragment getCurrentItem(int tag) {
		System.out.println("getCurrentItem >>>>"+tag);
		return (Fragment) mPageReferenceMap.get(tag);
	}

	/**
	 * The pager calls this only when it has no fragment for the position. Each call creates a new
	 * fragment and replaces the map entry. Fragments the pager restores from saved state do not
	 * pass through here; instantiateItem records them.
	 */
	@Override
	public Fragment getItem(int tag) {
		switch (tag) {
		case 0:
			MyReserveCarFrag myReserveCarFrag = new MyReserveCarFrag();
			mPageReferenceMap.put(tag, myReserveCarFrag);
			return myReserveCarFrag;
		case 1:
			MyReservedCarFrag myReservedCarFrag = new MyReservedCarFrag();
			mPageReferenceMap.put(tag, myReservedCarFrag);
			return myReservedCarFrag;
		case 2:
			MyQiuGouCarFrag myQiuGouCarFrag= new MyQiuGouCarFrag();
			mPageReferenceMap.put(tag, myQiuGouCarFrag);
			return myQiuGouCarFrag;
		case 3:
			MyServiceFrag myServiceFrag= new MyServiceFrag();
			mPageReferenceMap.put(tag, myServiceFrag);
			return myServiceFrag;
		default:
			return null;
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// This overload only delegates, so fragments attached through it are not recorded in the
		// map.
		return super.instantiateItem(container, position);
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		Object item = super.instantiateItem(arg0, arg1);
		// The entry is written after the superclass has created or restored the fragment, so the
		// map holds the instance the pager actually shows.
		mPageReferenceMap.put(arg1, (Fragment) item);
		return item;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		System.out.println("destroyItem >>>>"+position);
		// Removing the entry keeps getCurrentItem from returning a fragment the pager has
		// destroyed.
		mPageReferenceMap.remove(position);
	}

	@Override
	public int getCount() {
		// The count of 4 matches cases 0 to 3 in getItem, so the pager never asks for the default
		// case.
		return 4;
	}

}

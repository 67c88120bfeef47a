/*
 * Supplies four fixed pages of car listings to a ViewPager, each backed by its own fragment class.
 * Fragments built in getItem are also recorded by page index in a map, and destroyItem removes
 * them. This lets getCurrentItem return the live fragment for a page, or null when that page is
 * not held.
 */
package com.torbetec.car.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torbetec.car.activity.MyChekedNoPassCarFrag;
import com.torbetec.car.activity.MyChekingCarFrag;
import com.torbetec.car.activity.MySaledCarFrag;
import com.torbetec.car.activity.MySalingCarFrag;

import java.util.HashMap;
import java.util.Map;

public class MyCarPageAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds only fragments created through getItem and not yet destroyed; a fragment the base
		 * class restores from saved state without calling getItem is not in it.
		 */
		private Map<Integer, Fragment> mPageReferenceMap = null;

	    public MyCarPageAdapter(FragmentManager fm) {
	        super(fm);
	        mPageReferenceMap=new HashMap<Integer, Fragment>();
	    } 
	    
	    public Fragment getCurrentItem(int index) {
	    	System.out.println("getCurrentItem >>>>"+index);
	        return mPageReferenceMap.get(index);
	    }

	    @Override
	    public Fragment getItem(int index) {
	        Fragment frg = null;
	        // getCount limits indexes to 0 through 3; any other index leaves frg null and records
	        // nothing.
	        switch (index) {
	            case 0:
	                frg =new MySalingCarFrag();
	                mPageReferenceMap.put(index, frg);
	                break;
	            case 1:
	                frg =new MySaledCarFrag();
	                mPageReferenceMap.put(index, frg);
	                break;
	            case 2:
	    	        frg =new MyChekingCarFrag();
	                mPageReferenceMap.put(index, frg);
	                break;
	            case 3:
	    	        frg = new MyChekedNoPassCarFrag();
	                mPageReferenceMap.put(index, frg);
	                break;
	        }
	 
	        return frg;
	    }

	    @Override
	    public Object instantiateItem(View container, int position) {
	        return super.instantiateItem(container, position);
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        return super.instantiateItem(container, position);
	    }

	    @Override  
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        System.out.println("destroyItem >>>>"+position);
	        // Dropping the entry keeps getCurrentItem from handing out a fragment the pager has
	        // already destroyed.
	        mPageReferenceMap.remove(Integer.valueOf(position));
	    }  
	 
	    @Override
	    public int getCount() {
	        return 4;
	    }

	}

package com.torbetec.car.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.torbetec.car.fragments.MyFragment1;
import com.torbetec.car.fragments.MyFragment2;
import com.torbetec.car.fragments.MyFragment3;
import com.torbetec.car.fragments.MyFragment4;
import com.torbetec.car.fragments.MyFragment5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Five-page pager with MyFragment1 to MyFragment5 at positions 0 to 4. The map tracks the
 * fragments the pager has instantiated that have not been destroyed.
 */
public class FragmentPageAdapter extends FragmentStatePagerAdapter {
    private Map<Integer,Fragment> mPageReferenceMap = null;   
    private List<Fragment> mFragments;
    public FragmentPageAdapter(FragmentManager fm) {
    	super(fm);
    	mPageReferenceMap = new HashMap<Integer,Fragment>();
    }

    /** Shows the given fragments, so the pages are the ones the activity holds. */
    public FragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
    	this(fm);
    	mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
    	Fragment fragment;
    	if (mFragments != null) {
    		fragment = mFragments.get(position);
    		mPageReferenceMap.put(position, fragment);
    		return fragment;
    	}
    	// Without a list each call builds a new fragment. instantiateItem also records a
    	// fragment the pager supplies without calling getItem.
    	switch(position){
    	case 0:
    		fragment=new MyFragment1();
    		mPageReferenceMap.put(position, fragment);
    		break;
    	case 1:
    		fragment=new MyFragment2();
    		mPageReferenceMap.put(position, fragment);
    		break;
    	case 2:
    		fragment=new MyFragment3();
    		mPageReferenceMap.put(position, fragment);
    		break;
    	case 3:
    		fragment=new MyFragment4();
    		mPageReferenceMap.put(position, fragment);
    		break;
    	case 4:
    		fragment=new MyFragment5();
    		mPageReferenceMap.put(position, fragment);
    		break;
    	default:
    		fragment=null;
    		break;
    	}
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem, or positions past the last case yield null.
        return 5;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	Fragment fragment = (Fragment) super.instantiateItem(container, position);
    	mPageReferenceMap.put(position, fragment);
    	return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	super.destroyItem(container, position, object);
    	mPageReferenceMap.remove(position);
    }
    
    /**
     * Null when the page has not been instantiated or has been destroyed.
     */
    public Fragment getCurrentItem(int position) {
		return mPageReferenceMap.get(position);
	}
}

/*
 * Shows a rotating strip of ads in a ViewPager, with one indicator dot per ad. initView fills
 * titles from the ad descriptions, inflates the layout, builds the dots and sets MyAdapter and the
 * page listener; with more than one ad it also starts auto-rotation. A single-thread scheduler
 * posts a message every three seconds to a Handler, which advances currentItem and the pager on
 * the Handler's thread. The page listener writes the selected position back to currentItem and
 * maps it onto a dot by taking it modulo the ad count. onStop must be called to shut the scheduler
 * down.
 */
package com.torbetec.car.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetec.car.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 轮换广告条
 * 
 */
public class BannerView extends LinearLayout {

	/**
	 * 轮换广告条 图片上显示文字区域
	 */
	private TextView tv_title;

	/**
	 * 轮换广告条 文字描述
	 */
	private List<String> titles = new ArrayList<String>();

	/**
	 * 图片轮播区域
	 */
	private ViewPager banner_vwp;

	/**
	 * 当前滚动条目
	 */
	private int currentItem = 0;

	/**
	 * 滚动图片视图适配器
	 */
	private MyAdapter adapter;

	/**
	 * 指示图标容器
	 */
	private LinearLayout layout_point;

	/**
	 * 指示图标
	 */
	private List<ImageView> points;

	/**
	 * 自动轮播定时器
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Banner图页面切换监听器
	 */
	private MyPageChangeListener myPageChangeListener;

	/**
	 * 广告ViewPager展示的数据
	 */
	private List<AdInfo> adInfos = new ArrayList<AdInfo>();

	/**
	 * 上下文 
	 */
	private Context mContext;
	
	
  
	/**
	 * With this constructor adInfos stays the empty list and mContext stays null, so no dots are
	 * added, the dot row is hidden and rotation is not started.
	 */
	public BannerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView();
	}
	
	

	public BannerView(Context context, List<AdInfo> ads) {
		super(context);
		// The list is kept as passed rather than copied, and it must not be null because its size
		// is read straight away.
		this.adInfos = ads;
		System.out.println("<<<<<<BannerView>>>>>>>>>"+adInfos.size());
		
		mContext =context;
		initView();
	}

	
	/**
	 * 初始化控件
	 */
	public void initView() 
	{
		for (int i =0; i<adInfos.size();i++) {
			String str =adInfos.get(i).getDesc();
			titles.add(str);
		}
		 
		
		LayoutInflater.from(getContext()).inflate(R.layout.banner, this);
		layout_point = (LinearLayout) findViewById(R.id.layout_point);
		
		
		// 先移除容器内现有的所有控件
		layout_point.removeAllViews();
		
		points = new ArrayList<ImageView>();
		// 添加广告条目的指示视图
		for (int i = 0; i < adInfos.size(); i++) {

		  ImageView pointView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.point, null);
			// Dot size and margins are given in raw pixels, not density-independent units.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(5,5,5,5);
			pointView.setLayoutParams(lp);
			
			points.add(pointView);
			
			layout_point.addView(pointView);
		}

		// 广告条目多于一个时才显示指示图标
		if(adInfos.size()>1){
			layout_point.setVisibility(View.VISIBLE);
		}else{
			layout_point.setVisibility(View.GONE);
		}
		banner_vwp = (ViewPager) findViewById(R.id.banner_vwp);
		
		
		// 移除 所有广告条目
		banner_vwp.removeAllViews();

		
		adapter = new MyAdapter(adInfos, mContext);
		
		banner_vwp.setAdapter(adapter);
		banner_vwp.setOnPageChangeListener( myPageChangeListener = new MyPageChangeListener());
		
		if(adInfos.size()>1)
		onStart();// 开启轮播
	}
	
	public void onStart() 
	{	System.out.println(">>>>>>>>>>>>>>>>>>onStart onStart >>>>>>>"+currentItem);
		// Each call creates a new executor; the first step comes after one second, then one every
		// three seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
		
	}
	public void onStop() 
	{
		// 只有一个广告条目时未开启轮播
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * 执行图片轮播的线程
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (banner_vwp) {
				// Runs on the scheduler thread, so the page change is handed to the Handler
				// instead of touching the ViewPager here.
				handler.obtainMessage().sendToTarget();
			}
		}
	}
	
	/**
	 * Created during field initialisation, before the constructor body calls initView, and bound
	 * to the looper of the thread that creates the view.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{	
			// currentItem keeps growing past the ad count; positions are reduced modulo the count
			// only when choosing a dot.
			currentItem++;
			banner_vwp.setCurrentItem(currentItem);
		}
	};
	
	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			
			// Syncing currentItem here means that after a manual swipe the next automatic step
			// continues from the swiped page.
			currentItem = position;
			// E.g. with three ads, position 7 maps to dot 1; oldPosition starts at 0, so the first
			// selection resets dot 0.
			position = position%(adInfos.size());
			
			points.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			points.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
}

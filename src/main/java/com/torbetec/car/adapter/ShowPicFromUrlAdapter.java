/*
 * Shows images given by full URLs. Each getView makes a new ImageView and starts a thread that
 * asks the shared AsyncImageLoader for the drawable at sample size 4. A cache hit is used at once.
 * Otherwise the thread polls once a second until the loader's callback fills its fields. The
 * drawable is then posted to the Handler, which sets it, scales it to fit and sizes the view to
 * 150 by 150 pixels.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbetec.car.utils.AsyncImageLoader;
import com.torbetec.car.utils.NetUtil;

import java.util.ArrayList;

public class ShowPicFromUrlAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> filePaths;
	private Handler handler = new Handler();
	
	public ShowPicFromUrlAdapter(Context context, ArrayList<String> filePaths) {
		this.context = context;
		this.filePaths = filePaths;
	}
	
	public void setFilePaths(ArrayList<String> filePaths) {
		this.filePaths = filePaths;
	}
	
	public void addFilePath(String filePath) {
		if(filePaths == null) {
			filePaths = new ArrayList<String>();
			filePaths.add(filePath);
		} else {
			filePaths.add(filePath);
		}
	}
	
	@Override
	public int getCount() {
		return filePaths == null ? 0 : filePaths.size();
	}

	@Override
	public String getItem(int position) {
		return filePaths == null ? null : filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgView = new ImageView(context);
		
		// A null URL gives a thread that does nothing, so the view stays empty.
		String url = filePaths.get(position);
		ImgThread imgThread = new ImgThread(imgView, url);
		imgThread.start();
		return imgView;
	}


	private class ImgThread extends Thread {
		
		private String imgUrl;
		/**
		 * Written by the loader's worker thread and read by this one; volatile makes the write
		 * visible to the polling loop.
		 */
		private volatile Drawable tmpDrawable = null;
		private volatile boolean loaded = false;
		private ImageView iv;
		public ImgThread(ImageView iv, String url) {
			this.iv = iv;
			this.imgUrl = url;
		}
		
		@Override
		public void run() {
			if(imgUrl != null) {
				// A sample size of 4 decodes at a quarter of each side, so an 800x600 image comes
				// out as 200x150.
				Drawable drawable = NetUtil.asyncImageLoader.loadDrawable(4, imgUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						tmpDrawable = imageDrawable;
						loaded = true;
					}
				});
				
				// Null means a cache miss; the load then runs on another thread, which calls the
				// callback when it ends.
				if(drawable == null) {
					// wait until the background load delivers the drawable
					while(!loaded) {
						try {
							// The loop ends only once the callback runs. The loader calls it after
							// every attempt, including one that yields a null drawable.
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					drawable = tmpDrawable;
				}
				
				final Drawable d = drawable;
				// A failed load leaves the view as created, with no image, scale type or size set.
				if(d!=null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							iv.setImageDrawable(d);
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							iv.setLayoutParams(new AbsListView.LayoutParams(150,150));
						}
					});
				}
			}
		
		
	}
		
	};
}

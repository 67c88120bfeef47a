/*
 * Backs a gallery with a list of image names. Each getView call makes a new full-size ImageView
 * and starts a thread. The thread joins the base_url string resource, "car/imgs/" and the name,
 * downloads and decodes the image through the static screen-fit loader, and posts the drawable to
 * a Handler. The Handler then sets it on the view. A null list counts as empty.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.torbetec.car.activity.R;
import com.torbetec.car.utils.AsyncImageLoader;
import com.torbetec.car.utils.NetUtil;

import java.util.ArrayList;

public class LoadImageFromNetAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> filePaths;
	/**
	 * Created with the adapter, so posted runnables run on the looper of the thread that built the
	 * adapter.
	 */
	private Handler handler = new Handler();
	
	public LoadImageFromNetAdapter(Context context, ArrayList<String> filePaths) {
		this.context = context;
		this.filePaths = filePaths;
	}
	
	public void setFilePaths(ArrayList<String> filePaths) {
		this.filePaths = filePaths;
	}
	
	/**
	 * Creates the list on the first add when none was set.
	 */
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
		// With a list present, an out-of-range position throws, as ArrayList.get does.
		return filePaths == null ? null : filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call builds a new view and starts a new download
		// thread.
		ImageView imgView = new ImageView(context);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		LoadImageThread loadImageThread = new LoadImageThread(imgView, filePaths.get(position));
		loadImageThread.start();
		
		return imgView;
	}

	private class LoadImageThread extends Thread {
		private String imgName;
		private ImageView iv;
		
		public LoadImageThread(ImageView img, String imgName) {
			this.iv = img;
			this.imgName = imgName;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			// Any exception ends the load silently and leaves the view without an image.
			try {
				String url = new StringBuilder(context.getResources().getString(R.string.base_url)).append("car/imgs/").append(imgName).toString();
				
				AsyncImageLoader asyncImageLoader = NetUtil.asyncImageLoader;
				// This static call skips the loader's in-memory cache, so images are reused only
				// through the file already saved on disk.
				final Drawable drawable = AsyncImageLoader.loadImageFromUrl(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null drawable leaves the view blank.
						if(drawable != null) {
							iv.setImageDrawable(drawable);
						}
					}
				});
			} catch (Exception e) {
			}
		}
		
	}
}

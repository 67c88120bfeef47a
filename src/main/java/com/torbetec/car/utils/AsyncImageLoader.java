/*
 * Loads images by URL through two layers: a map from URL to a soft-referenced Drawable, and files
 * in a temp directory named after the URL's last path segment. Each loadDrawable returns a cached
 * drawable at once. On a miss it returns null and starts a thread that calls a static loader,
 * stores the result and invokes the callback. The static loaders download only when the file is
 * missing, then decode it with either a fixed sample size or one derived from the screen size.
 */
package com.torbetec.car.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.app.CarApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 图片异步加载缓存
 */
public class AsyncImageLoader {
	
	//软引用
	private HashMap<String,SoftReference<Drawable>> imageCache 
	= new HashMap<String, SoftReference<Drawable>>();;
	
	private static String getImageName(String imageUrl) {
		// Takes everything after the last slash, so "a/b/c.jpg" gives "c.jpg". URLs that end in
		// the same segment share one file.
		String imgName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		return imgName;
	}
	
	
	public Drawable loadDrawable(final int inSampleSize, final String imageUrl, final ImageCallback imageCallback){
		// Locked because the worker threads write to the same map.
		synchronized (imageCache) {
			if(imageCache.containsKey(imageUrl)){
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				// The soft reference may have been cleared under memory pressure; in that case the
				// image is loaded again.
				Drawable drawable = softReference.get();
				if(drawable != null) {
					return drawable;
				}
			}
		}
		
		// Misses for the same URL are not merged; each call starts its own thread.
		new Thread(){
			@Override
			public void run() {
				Drawable drawable = 
					loadImageFromUrl(imageUrl, inSampleSize);
				
				synchronized (imageCache) {
					// A null result is cached too. Its reference returns null, so the next call
					// loads again.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				if(imageCallback != null) {
					imageCallback.imageLoaded(drawable, imageUrl);
				}
			}
		}.start();

		// Null tells the caller that the image will arrive through the callback, which runs on the
		// worker thread.
		return null;
	}
	

	//如果缓存中没有则异步加载图像并添加到缓存中，否则直接从缓存中加载
	
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback){
		// Same steps as the method above, but decoding uses the screen-fit loader instead of a
		// fixed sample size.
		synchronized (imageCache) {
			if(imageCache.containsKey(imageUrl)){
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable = softReference.get();
				if(drawable != null) {
					return drawable;
				}
			}
		}
		
		new Thread(){
			@Override
			public void run() {
				Drawable drawable = 
					loadImageFromUrl(imageUrl);
				
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				if(imageCallback != null) {
					imageCallback.imageLoaded(drawable, imageUrl);
				}
			}
		}.start();

		return null;
	}
	
	/**
	 * 下载图片到本地缓存，并按给定的sample_size解码
	 * @param url
	 * @return
	 */
	public static Drawable loadImageFromUrl(String url, int inSimpleSize){
		String fileName = getImageName(url);
		// The directory is used as given; unlike the screen-fit loader, this one does not create
		// it.
		File dir = CarApp.imgTmpDir;
		
		File file = new File(dir, fileName);
		// An existing file is decoded without downloading.
		if(!file.exists()) {
			try {
		        URL m=new URL(url);
		        InputStream i = (InputStream) m.getContent();
		        if(i == null) {
		        	return null;
		        } else {
		        	saveToFile(i, file);
		        }
		    }catch(Exception e){
		    	e.printStackTrace();
		    	// Removes any partial file, so the next call downloads again instead of decoding a
		    	// truncated file.
		    	file.delete();
		    	return null;
		    }
		}
		
		final BitmapFactory.Options optFirst = new BitmapFactory.Options();
		
		//定义的sample_size，返回的图像只有原始图像的1/sample_size
		optFirst.inSampleSize = inSimpleSize;
		optFirst.inJustDecodeBounds = false;
		optFirst.inPreferredConfig = Bitmap.Config.RGB_565;
		
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), optFirst);
        Drawable d = new BitmapDrawable(bitmap);
        
        return d;
	}
	
	/** Writes the stream into file, and closes both. */
	private static void saveToFile(InputStream i, File file) throws IOException {
		try {
			byte[] temp = new byte[1024 * 6];
			int size = 0;
			FileOutputStream fos = new FileOutputStream(file);
			try {
				while ((size = i.read(temp)) != -1) {
					fos.write(temp, 0, size);
					fos.flush();
				}
			} finally {
				fos.close();
			}
		} finally {
			i.close();
		}
	}

	/**
	 * 下载图片到本地缓存，并按屏幕大小缩放解码
	 * @param url
	 * @return
	 */
	public static Drawable loadImageFromUrl(String url){
		String fileName = getImageName(url);
		
		File dir = new File(CarApp.baseDir, "tmp/imgs");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		File file = new File(dir, fileName);
		if(!file.exists()) {
			try {
		        URL m=new URL(url);
		        InputStream i = (InputStream) m.getContent();
		        if(i == null) {
		        	return null;
		        } else {
		        	saveToFile(i, file);
		        }
		    }catch(Exception e){
		    	e.printStackTrace();
		    	file.delete();
		    	// On failure a bundled banner image is returned, so this loader does not return
		    	// null here.
		    	return new BitmapDrawable(CarApp.appContext.getResources(), BitmapFactory.decodeResource(CarApp.appContext.getResources(), R.drawable.raiders_banner));
		    }
		}

		final BitmapFactory.Options optFirst = new BitmapFactory.Options();
		// The first pass reads only the width and height, without allocating pixels.
		optFirst.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), optFirst);
		float inSampleSizeWidth = optFirst.outWidth;
		float inSampleSizeHeight = optFirst.outHeight;
		float inSampleSize = 0.0f;
		
		// The image-to-screen ratio on each axis is computed, and the larger one becomes the
		// sample size.
		Point p = MainActivity.getScreenSize();
		inSampleSizeHeight = inSampleSizeHeight / p.y;
		inSampleSizeWidth = inSampleSizeWidth / p.x;
		
		if(inSampleSizeHeight > 0f & inSampleSizeHeight > inSampleSizeWidth) {
			inSampleSize = inSampleSizeHeight;
		}
		// If the two ratios are equal, neither strict comparison holds and the size stays 0, which
		// BitmapFactory treats as 1.
		if(inSampleSizeWidth > 0f & inSampleSizeHeight < inSampleSizeWidth) {
			inSampleSize = inSampleSizeWidth;
		}
		
		
		
		// For example, a 3000x2000 image on a 1080x1920 screen gives a width ratio of 2.78 and a
		// height ratio of 1.04; the width ratio wins and is rounded up to 3.
		optFirst.inSampleSize = (int)Math.ceil(inSampleSize);
		optFirst.inJustDecodeBounds = false;
		optFirst.inPreferredConfig = Bitmap.Config.RGB_565;
		
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), optFirst);
        Drawable d = new BitmapDrawable(MainActivity.instance.getResources(), bitmap);
        return d;
	}
	

	/**
	 * Receives the drawable, which may be null, and the requested URL; it is called on the
	 * loader's worker thread.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

}

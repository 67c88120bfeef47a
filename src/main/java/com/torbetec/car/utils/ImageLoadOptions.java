/*
 * Builds a Universal Image Loader configuration whose default display options cache in memory and
 * on disk. The result takes effect once it is passed to ImageLoader's init.
 */
package com.torbetec.car.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoadOptions {
	public static ImageLoaderConfiguration getImageLoaderConfig(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		return new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options)
				.build();
	}
}

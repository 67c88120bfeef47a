/*
 * Shared image options and screen measurements: options shows default_head while loading, for an
 * empty URI and on failure, and caches in memory and on disk.
 */
package com.torbetec.car.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torbetec.car.activity.R;

public class UtilTools {
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head).cacheInMemory(true).cacheOnDisk(true).build();

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

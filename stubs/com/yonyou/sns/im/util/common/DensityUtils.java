// Stand-in for the yonyou IM SDK's DensityUtils: screen size in pixels.
package com.yonyou.sns.im.util.common;

import android.content.Context;

public class DensityUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}

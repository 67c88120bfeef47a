package com.torbetec.car.utils;

import android.os.Environment;

import java.io.File;

public class AppConstants {
	/** Account of the SMS service; the local replacement takes any value. */
	public static final String YTXACOUNTSID = "local";
	public static final String YTXAUTHTOKEN = "local";
	public static final String YTXAPPID = "local";
	/** appkey of the traffic-violation service. */
	public static final String WEIZHANGKEY = "local";
	/** Local picture shared with a post. */
	public static final String ShareIcon = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "share_icon.png";
}

// Stand-in for the yonyou IM SDK's YYIMLogger: debug lines to android.util.Log.
package com.yonyou.sns.im.log;

import android.util.Log;

public class YYIMLogger {
	private static final String TAG = "YYIM";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(Throwable t) {
		Log.d(TAG, "", t);
	}
}

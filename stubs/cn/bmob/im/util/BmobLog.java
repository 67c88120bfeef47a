// Stand-in for the Bmob IM SDK class BmobLog.
package cn.bmob.im.util;

import android.util.Log;

public class BmobLog {
	public static void i(String msg) {
		Log.i("BmobLog", msg);
	}
}

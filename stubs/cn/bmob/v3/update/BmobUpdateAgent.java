// Stand-in for the Bmob SDK class BmobUpdateAgent: there is never an update to offer.
package cn.bmob.v3.update;

import android.content.Context;

public class BmobUpdateAgent {
	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}
}

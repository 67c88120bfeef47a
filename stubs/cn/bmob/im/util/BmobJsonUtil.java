// Stand-in for the Bmob IM SDK class BmobJsonUtil.
package cn.bmob.im.util;

import org.json.JSONObject;

public class BmobJsonUtil {
	/** The string under key, or "" when absent. */
	public static String getString(JSONObject json, String key) {
		return json.optString(key, "");
	}
}

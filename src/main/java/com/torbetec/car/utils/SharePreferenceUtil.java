/*
 * Reads three boolean flags, notify, voice and vibrate, from the private SharedPreferences file
 * named by the caller, with true as the default for each. This class only reads them.
 */
package com.torbetec.car.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's notification settings; each is on until turned off. */
public class SharePreferenceUtil {

	private SharedPreferences mSharedPreferences;

	public SharePreferenceUtil(Context context, String name) {
		mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean isAllowPushNotify() {
		return mSharedPreferences.getBoolean("notify", true);
	}

	public boolean isAllowVoice() {
		return mSharedPreferences.getBoolean("voice", true);
	}

	public boolean isAllowVibrate() {
		return mSharedPreferences.getBoolean("vibrate", true);
	}
}

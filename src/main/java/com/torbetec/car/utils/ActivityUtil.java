/*
 * Static helper that shows msg as a short Toast in the given context.
 */
package com.torbetec.car.utils;

import android.content.Context;
import android.widget.Toast;

public class ActivityUtil {
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Lazily created singleton that keeps the first Context passed to init; later init calls leave it
 * unchanged while it is non-null.
 */
package com.torbetec.car.utils;

import android.content.Context;

public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
		}
	}
}

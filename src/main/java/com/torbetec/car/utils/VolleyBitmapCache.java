/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by URL, in an LRU cache whose
 * sizes are counted in kilobytes.
 */
package com.torbetec.car.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class VolleyBitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> cache;

	public VolleyBitmapCache() {
		// The budget is one eighth of the heap limit in KB, and sizeOf must use the same unit; a
		// 64 MB heap gives 8192 KB.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}

/*
 * loadFormCache records the URL each ImageView last asked for, then answers from the shared memory
 * cache or queues a worker. The worker reads the bytes from a file, the disk cache or the network,
 * decodes them scaled toward the target size, caches the bitmap and posts it to the main thread.
 * show sets the bitmap only if the view still wants that URL, so a view reused for another URL
 * does not get the earlier image. The cache and pool are static, shared by all instances and
 * created by generateBitmapCacheWork, which must run first.
 */
package com.torbetec.car.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images (http URL, file: URL or path) into ImageViews off the main thread, kept in a memory
 * cache and, when diskCache is true, in the app's cache folder. A width or height of 0 means the
 * screen's size. loadFormCache may be called from any thread.
 */
public class BitmapCacheManager {
	/**
	 * Shared by all instances. Its budget is one eighth of the heap limit, counted in bitmap
	 * bytes, so a 256 MB limit gives 32 MB.
	 */
	private static LruCache<String, Bitmap> memCache;
	/**
	 * Three worker threads shared by all instances; decoding only happens on these threads.
	 */
	private static ExecutorService pool;
	private Context context;
	private boolean diskCache;
	private int width, height;
	private File cacheDir;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Latest URL requested for each view. Weak keys let views that are gone drop out of the map.
	 * Every access synchronizes on the map itself.
	 */
	private Map<ImageView, String> views = new WeakHashMap<ImageView, String>();

	public BitmapCacheManager(Context context, boolean diskCache, int width, int height) {
		this.context = context;
		this.diskCache = diskCache;
		// Any value of 0 or below falls back to the screen size, not only exactly 0.
		this.width = width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
		this.height = height > 0 ? height : context.getResources().getDisplayMetrics().heightPixels;
	}

	public void generateBitmapCacheWork() {
		// Class lock, so instances created on different threads still build a single cache and
		// pool.
		synchronized (BitmapCacheManager.class) {
			if (memCache == null) {
				memCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
					protected int sizeOf(String key, Bitmap value) {
						return value.getByteCount();
					}
				};
				pool = Executors.newFixedThreadPool(3);
			}
		}
		// Set per instance here, so read() needs this call to have run.
		cacheDir = new File(context.getCacheDir(), "bitmap");
		cacheDir.mkdirs();
	}

	public void loadFormCache(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		synchronized (views) {
			views.put(imageView, url);
		}
		// The target size is part of the key, so one URL loaded at different sizes is cached
		// separately, e.g. url@200x200.
		final String key = url + "@" + width + "x" + height;
		Bitmap bitmap = memCache.get(key);
		if (bitmap != null) {
			show(url, imageView, bitmap);
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				try {
					Bitmap bitmap = decode(read(url));
					// An undecodable result is null; it is not cached, and the view keeps whatever
					// it shows.
					if (bitmap != null) {
						memCache.put(key, bitmap);
						show(url, imageView, bitmap);
					}
				} catch (Exception e) {
					// Read and decode failures are only logged, and the view is left unchanged.
					e.printStackTrace();
				}
			}
		});
	}

	private void show(final String url, final ImageView imageView, final Bitmap bitmap) {
		handler.post(new Runnable() {
			public void run() {
				synchronized (views) {
					// Checked on the main thread under the map's lock, so the last request for a
					// view wins even when an older load finishes later.
					if (url.equals(views.get(imageView))) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		});
	}

	private byte[] read(String url) throws Exception {
		// Anything not starting with http is read as a local file, and a file: URL is reduced to
		// its path.
		if (!url.startsWith("http")) {
			return readAll(new FileInputStream(url.startsWith("file:") ? Uri.parse(url).getPath() : url));
		}
		// The disk copy lives in the bitmap cache folder, named after the URL's hash code.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		// The disk cache is consulted and written only for http URLs.
		if (diskCache && file.exists()) {
			return readAll(new FileInputStream(file));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		byte[] data;
		try {
			data = readAll(conn.getInputStream());
		} finally {
			// Disconnects even when reading fails; the exception still reaches the worker, which
			// logs it.
			conn.disconnect();
		}
		if (diskCache) {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		}
		return data;
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size while the next halving still covers both targets. For a
		// 1600x1200 source and a 200x200 target, the size goes 1 to 2 to 4. At 4, 1600/8 = 200
		// passes but 1200/8 = 150 fails, so the result is decoded at about 400x300.
		while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// Closes the stream even when reading fails.
			in.close();
		}
		return out.toByteArray();
	}
}

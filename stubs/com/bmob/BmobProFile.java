// Stand-in for the Bmob file SDK class BmobProFile: uploads copy the files into the local JSON store's files folder (cn.bmob.v3.BmobStore).
package com.bmob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.datatype.BmobFile;

import com.bmob.btp.callback.UploadBatchListener;

public class BmobProFile {
	private final Context context;

	private BmobProFile(Context context) {
		this.context = context;
	}

	public static BmobProFile getInstance(Context context) {
		return new BmobProFile(context.getApplicationContext());
	}

	/** Copies each file in turn, reporting progress, then answers every name and URL at once. */
	public void uploadBatch(final String[] paths, final UploadBatchListener listener) {
		final String[] names = new String[paths.length];
		final String[] urls = new String[paths.length];
		final BmobFile[] files = new BmobFile[paths.length];
		Handler main = new Handler(Looper.getMainLooper());
		for (int i = 0; i < paths.length; i++) {
			try {
				urls[i] = BmobStore.copyIn(context, new File(paths[i]));
			} catch (final BmobStore.Err e) {
				main.post(new Runnable() {
					public void run() {
						listener.onError(e.code, e.getMessage());
					}
				});
				return;
			}
			names[i] = urls[i].substring(urls[i].lastIndexOf('/') + 1);
			files[i] = new BmobFile(names[i], urls[i]);
			final int index = i + 1;
			main.post(new Runnable() {
				public void run() {
					listener.onProgress(index, 100, paths.length, index * 100 / paths.length);
				}
			});
		}
		main.post(new Runnable() {
			public void run() {
				listener.onSuccess(true, names, urls, files);
			}
		});
	}

	/** Local URLs need no signature. */
	public String signURL(String fileName, String url, String accessKey, long effectTime, String secretKey) {
		return url;
	}
}

package com.torbetec.car.utils.yongyouutil;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "formats" + File.separator;

	/** Writes the bitmap as SDPATH/name.JPEG and returns its path, or null when it can't be written. */
	public static String saveBitmap(Bitmap bm, String name) {
		File f = new File(SDPATH, name + ".JPEG");
		return compressBmpToFile(bm, f) ? f.getPath() : null;
	}

	public static boolean compressBmpToFile(Bitmap bm, File file) {
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Deletes the pictures saveBitmap wrote. */
	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}

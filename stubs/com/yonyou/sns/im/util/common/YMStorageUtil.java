// Stand-in for the yonyou IM SDK's YMStorageUtil: the external storage folder and the image cache folder.
package com.yonyou.sns.im.util.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class YMStorageUtil {

	public static File getExternalDir() {
		return Environment.getExternalStorageDirectory();
	}

	public static boolean checkDirPath(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static String getImagePath(Context context) {
		String path = new File(context.getCacheDir(), "image").getPath();
		checkDirPath(path);
		return path;
	}
}

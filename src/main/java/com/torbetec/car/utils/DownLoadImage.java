/*
 * Streams a URL's content into a file of the given name in the public Pictures directory, creating
 * the directory first and overwriting any file of that name. I/O errors pass to the caller, and
 * the input is closed if the output file cannot be opened.
 */
package com.torbetec.car.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownLoadImage {
	public static final String ALBUM_PATH = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES).getPath() + File.separator;

	public static void saveFile(String url, String fileName) throws IOException {
		new File(ALBUM_PATH).mkdirs();
		InputStream in = new URL(url).openStream();
		OutputStream out;
		try {
			out = new FileOutputStream(ALBUM_PATH + fileName);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}

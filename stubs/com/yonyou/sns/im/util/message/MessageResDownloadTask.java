// Stand-in for the yonyou IM SDK's MessageResDownloadTask: downloads a message's file into the image
// cache folder on the calling thread, reporting progress to the callback.
package com.yonyou.sns.im.util.message;

import android.content.Context;

import com.yonyou.sns.im.entity.YYMessage;
import com.yonyou.sns.im.util.common.YMStorageUtil;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MessageResDownloadTask {
	private ResHttpCallBack.ResDownloadCallBack callBack;

	public void setCallBack(ResHttpCallBack.ResDownloadCallBack callBack) {
		this.callBack = callBack;
	}

	/** type 0 asks for the compressed image, 1 for the original; both come from the content's one address. */
	public void syncDownLoad(Context context, YYMessage message, int type) {
		String url = message.getChatContent().getUrl();
		int status = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			status = conn.getResponseCode();
			int total = conn.getContentLength();
			File file = new File(YMStorageUtil.getImagePath(context), fileName(url));
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n, written = 0;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				written += n;
				callBack.onProgress(written, total);
			}
			in.close();
			out.close();
			conn.disconnect();
			callBack.onSuccess(status, new Header[0], file.getPath());
		} catch (IOException e) {
			callBack.onFailure(status, new Header[0], e);
		}
	}

	private static String fileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}

// Stand-in for the yonyou IM SDK's ResHttpCallBack: the callback of a resource download.
package com.yonyou.sns.im.util.message;

import org.apache.http.Header;

public class ResHttpCallBack {

	public interface ResDownloadCallBack {
		void onSuccess(int statusCode, Header[] headers, String path);

		void onProgress(int bytesWritten, int totalSize);

		void onFailure(int statusCode, Header[] headers, Throwable throwable);
	}
}

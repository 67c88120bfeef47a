// Stand-in for the yonyou IM SDK's YYMessageContent: the file a message carries (address and size).
package com.yonyou.sns.im.entity;

public class YYMessageContent {
	private final String url;
	private final long fileSize;

	public YYMessageContent(String url, long fileSize) {
		this.url = url;
		this.fileSize = fileSize;
	}

	public String getUrl() {
		return url;
	}

	public long getFileSize() {
		return fileSize;
	}
}

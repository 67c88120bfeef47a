// Stand-in for the yonyou IM SDK's YYMessage: a chat message holding its content.
package com.yonyou.sns.im.entity;

public class YYMessage {
	private final YYMessageContent chatContent;

	public YYMessage(YYMessageContent chatContent) {
		this.chatContent = chatContent;
	}

	public YYMessageContent getChatContent() {
		return chatContent;
	}
}

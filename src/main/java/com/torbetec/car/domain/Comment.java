package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

/** A comment on a 同行说 post (Feed), written in CommentFeedActivity. */
public class Comment extends BmobObject {
	private String feedId;
	private User user;
	private String content;

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

// Stand-in for the Bmob IM SDK class BmobInvitation, backed by the local JSON store (table BmobInvitation: a contact request to user toId).
package cn.bmob.im.bean;

import cn.bmob.v3.BmobObject;

public class BmobInvitation extends BmobObject {
	private String fromid;
	private String fromname;
	private String avatar;
	private String nick;
	private String toId;
	private String time;
	/** 0 waiting, 1 agreed. */
	private Integer status;

	public BmobInvitation() {
	}

	public BmobInvitation(String fromid, String fromname, String avatar, String nick, String toId, String time) {
		this.fromid = fromid;
		this.fromname = fromname;
		this.avatar = avatar;
		this.nick = nick;
		this.toId = toId;
		this.time = time;
		this.status = 0;
	}

	public String getFromid() {
		return fromid;
	}

	public String getFromname() {
		return fromname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNick() {
		return nick;
	}

	public String getToId() {
		return toId;
	}

	public String getTime() {
		return time;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}

// Stand-in for the Bmob IM SDK class BmobChatUser, backed by the local JSON store (table _User; contacts is a relation to other users).
package cn.bmob.im.bean;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobRelation;

public class BmobChatUser extends BmobUser {
	private String nick;
	private String avatar;
	private String installId;
	private BmobRelation contacts;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getInstallId() {
		return installId;
	}

	public void setInstallId(String installId) {
		this.installId = installId;
	}

	public void setContacts(BmobRelation contacts) {
		this.contacts = contacts;
	}
}

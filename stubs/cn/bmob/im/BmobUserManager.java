// Stand-in for the Bmob IM SDK class BmobUserManager, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.im;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.v3.BmobStore;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUserManager {
	private final Context context;

	private BmobUserManager(Context context) {
		this.context = context;
	}

	public static BmobUserManager getInstance(Context context) {
		return new BmobUserManager(context.getApplicationContext());
	}

	public <T> T getCurrentUser(Class<T> c) {
		return BmobUser.getCurrentUser(context, c);
	}

	public String getCurrentUserName() {
		BmobChatUser u = getCurrentUser(BmobChatUser.class);
		return u == null ? null : u.getUsername();
	}

	public String getCurrentUserObjectId() {
		return BmobStore.local(context, "currentUser");
	}

	/** Adds the user named username to the logged-in user's contacts; answers that user. */
	public void addContactAfterAgree(final String username, FindListener<BmobChatUser> listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				JsonObject r = BmobStore.row(BmobStore.load(context, "_User"), "username", username);
				if (r == null) {
					throw new BmobStore.Err(101, "user not found");
				}
				BmobChatUser u = BmobStore.fromJson(r, BmobChatUser.class);
				addContact(getCurrentUserObjectId(), u);
				List<BmobChatUser> list = new ArrayList<BmobChatUser>();
				list.add(u);
				return list;
			}
		});
	}

	/** Agrees to a contact request: each user becomes the other's contact and the sender is told ("agree"). */
	public void agreeAddContact(final BmobInvitation invitation, UpdateListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				BmobChatUser me = getCurrentUser(BmobChatUser.class);
				BmobChatUser from = BmobStore.user(context, invitation.getFromid(), BmobChatUser.class);
				addContact(me.getObjectId(), from);
				addContact(from.getObjectId(), me);
				invitation.setStatus(1);
				BmobStore.update(context, invitation, invitation.getObjectId());
				BmobChatManager.getInstance(context).sendTagMessage("agree", from.getObjectId());
				return null;
			}
		});
	}

	private void addContact(String ownerId, BmobChatUser contact) {
		BmobRelation r = new BmobRelation();
		r.add(contact);
		BmobChatUser owner = new BmobChatUser();
		owner.setContacts(r);
		BmobStore.update(context, owner, ownerId);
	}
}

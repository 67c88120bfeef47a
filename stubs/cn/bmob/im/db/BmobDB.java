// Stand-in for the Bmob IM SDK class BmobDB: one user's view of the messages, invitations and contacts kept in the local JSON store.
package cn.bmob.im.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.v3.BmobStore;
import cn.bmob.v3.datatype.BmobPointer;

public class BmobDB {
	private static final int PAGE = 20;
	private final Context context;
	private final String userId;

	private BmobDB(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	/** For the logged-in user. */
	public static BmobDB create(Context context) {
		return create(context, BmobStore.local(context, "currentUser"));
	}

	public static BmobDB create(Context context, String userId) {
		return new BmobDB(context.getApplicationContext(), userId);
	}

	/** Whether m is between the two users of conversationId ("idA&idB", either order). */
	public static boolean inConversation(BmobMsg m, String conversationId) {
		return conversationId.equals(m.getBelongId() + "&" + m.getToId()) || conversationId.equals(m.getToId() + "&" + m.getBelongId());
	}

	public boolean hasUnReadMsg() {
		return getAllUnReadCount() > 0;
	}

	public int getAllUnReadCount() {
		int n = 0;
		for (BmobMsg m : BmobStore.all(context, BmobMsg.class)) {
			if (m.getToId().equals(userId) && m.getIsReaded() == 0) {
				n++;
			}
		}
		return n;
	}

	/** The latest (page + 1) * 20 messages of the conversation, oldest first. */
	public List<BmobMsg> queryMessages(String conversationId, int page) {
		List<BmobMsg> list = new ArrayList<BmobMsg>();
		for (BmobMsg m : BmobStore.all(context, BmobMsg.class)) {
			if (inConversation(m, conversationId)) {
				list.add(m);
			}
		}
		return list.subList(Math.max(0, list.size() - (page + 1) * PAGE), list.size());
	}

	/** Marks read every message of the conversation sent to this user. */
	public void resetUnread(String conversationId) {
		for (BmobMsg m : BmobStore.all(context, BmobMsg.class)) {
			if (inConversation(m, conversationId) && m.getToId().equals(userId) && m.getIsReaded() == 0) {
				m.setIsReaded(1);
				BmobStore.update(context, m, m.getObjectId());
			}
		}
	}

	public List<BmobChatUser> getContactList() {
		List<BmobChatUser> list = new ArrayList<BmobChatUser>();
		BmobChatUser me = BmobStore.user(context, userId, BmobChatUser.class);
		if (me != null) {
			for (String id : BmobStore.related(context, new BmobPointer(me), "contacts")) {
				BmobChatUser u = BmobStore.user(context, id, BmobChatUser.class);
				if (u != null) {
					list.add(u);
				}
			}
		}
		return list;
	}

	/** Contact requests to this user, newest first. */
	public List<BmobInvitation> queryBmobInviteList() {
		List<BmobInvitation> list = new ArrayList<BmobInvitation>();
		for (BmobInvitation i : BmobStore.all(context, BmobInvitation.class)) {
			if (i.getToId().equals(userId)) {
				list.add(i);
			}
		}
		Collections.reverse(list);
		return list;
	}
}

// Stand-in for the Bmob IM SDK class BmobChatManager, backed by the local JSON store (cn.bmob.v3.BmobStore).
package cn.bmob.im;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.im.inteface.OnReceiveListener;
import cn.bmob.v3.BmobStore;
import cn.bmob.v3.BmobUser;

/**
 * A sent message is kept in the store for its receiver. When the receiver is the user logged in
 * here it is also delivered at once: as the push "cn.bmob.push.action.MESSAGE" (extra "msg", push
 * JSON: tag, fId, tId, fu, mc, ft, mId) that the app's manifest receiver takes, and as the ordered
 * broadcast "cn.bmob.new_msg" (tag messages: "cn.bmob.add_user_msg") with extras "msg", "fromId",
 * "msgId" and "msgTime" that open screens register for.
 */
public class BmobChatManager {
	private final Context context;

	private BmobChatManager(Context context) {
		this.context = context;
	}

	public static BmobChatManager getInstance(Context context) {
		return new BmobChatManager(context.getApplicationContext());
	}

	public void sendTextMessage(BmobChatUser target, BmobMsg msg) {
		BmobStore.insert(context, msg);
		Intent extras = new Intent().putExtra("fromId", msg.getBelongId()).putExtra("msgId", msg.getObjectId())
				.putExtra("msgTime", msg.getMsgTime());
		BmobStore.deliver(context, target.getObjectId(), "cn.bmob.push.action.MESSAGE", msg.toPush(""), null);
		BmobStore.deliver(context, target.getObjectId(), "cn.bmob.new_msg", msg.toPush(""), extras);
	}

	/** Sends tag "add" (a contact request, kept as a BmobInvitation) or "agree" (kept as a greeting message). */
	public void sendTagMessage(String tag, String targetId) {
		BmobChatUser me = BmobUser.getCurrentUser(context, BmobChatUser.class);
		BmobMsg m = BmobMsg.create(me.getObjectId(), me.getUsername(), me.getNick(), me.getAvatar(), targetId,
				tag.equals("add") ? me.getUsername() + "请求添加好友" : tag, String.valueOf(System.currentTimeMillis() / 1000));
		if (tag.equals("add")) {
			saveReceiveInvite(m.toPush(tag), targetId);
		} else if (tag.equals("agree")) {
			BmobMsg.createAndSaveRecentAfterAgree(context, m.toPush(tag));
		}
		BmobStore.deliver(context, targetId, "cn.bmob.push.action.MESSAGE", m.toPush(tag), null);
		BmobStore.deliver(context, targetId, "cn.bmob.add_user_msg", m.toPush(tag), null);
	}

	/** The stored message that the push JSON names (kept now if missing). */
	public void createReceiveMsg(final String json, OnReceiveListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				try {
					BmobMsg m = BmobMsg.fromPush(json);
					BmobMsg old = BmobMsg.find(context, m);
					if (old != null) {
						return old;
					}
					BmobStore.insert(context, m);
					return m;
				} catch (JSONException e) {
					throw new BmobStore.Err(9015, e.toString());
				}
			}
		});
	}

	public void saveReceiveMessage(boolean isNotify, BmobMsg msg) {
		if (BmobMsg.find(context, msg) == null) {
			BmobStore.insert(context, msg);
		}
	}

	public BmobInvitation saveReceiveInvite(String json, String toId) {
		try {
			JSONObject jo = new JSONObject(json);
			for (BmobInvitation i : BmobStore.all(context, BmobInvitation.class)) {
				if (i.getFromid().equals(jo.optString("fId")) && toId.equals(i.getToId())) {
					return i;
				}
			}
			BmobChatUser from = BmobStore.user(context, jo.optString("fId"), BmobChatUser.class);
			BmobInvitation i = new BmobInvitation(jo.optString("fId"), jo.optString("fu"), from == null ? null : from.getAvatar(),
					from == null ? null : from.getNick(), toId, jo.optString("ft"));
			BmobStore.insert(context, i);
			return i;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Marks read the message fromId sent to the logged-in user at msgTime. */
	public void updateMsgReaded(boolean isNotify, String fromId, String msgTime) {
		String me = BmobStore.local(context, "currentUser");
		for (BmobMsg m : BmobStore.all(context, BmobMsg.class)) {
			if (m.getBelongId().equals(fromId) && m.getToId().equals(me) && m.getMsgTime().equals(msgTime)) {
				m.setIsReaded(1);
				BmobStore.update(context, m, m.getObjectId());
			}
		}
	}

	/** A read receipt: the message of conversation at msgTime has been read by its receiver. */
	public void updateMsgStatus(String conversationId, String msgTime) {
		for (BmobMsg m : BmobStore.all(context, BmobMsg.class)) {
			if (BmobDB.inConversation(m, conversationId) && m.getMsgTime().equals(msgTime)) {
				m.setIsReaded(1);
				BmobStore.update(context, m, m.getObjectId());
			}
		}
	}
}

// Stand-in for the Bmob IM SDK class BmobMsg, backed by the local JSON store (table BmobMsg, one row per message, shared by sender and receiver).
package cn.bmob.im.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobStore;
import cn.bmob.v3.BmobUser;

public class BmobMsg extends BmobObject {
	private String conversationId;
	private String belongId;
	private String belongUsername;
	private String belongNick;
	private String belongAvatar;
	private String toId;
	private String content;
	private String msgTime;
	private String extra;
	private Integer msgType;
	private Integer isReaded;

	/** A text message from the logged-in user to targetId, not yet sent. */
	public static BmobMsg createTextSendMsg(Context context, String targetId, String content) {
		BmobChatUser me = BmobUser.getCurrentUser(context, BmobChatUser.class);
		return create(me.getObjectId(), me.getUsername(), me.getNick(), me.getAvatar(), targetId, content,
				String.valueOf(System.currentTimeMillis() / 1000));
	}

	public static BmobMsg create(String fromId, String fromName, String nick, String avatar, String toId, String content, String time) {
		BmobMsg m = new BmobMsg();
		m.belongId = fromId;
		m.belongUsername = fromName;
		m.belongNick = nick;
		m.belongAvatar = avatar;
		m.toId = toId;
		m.conversationId = fromId + "&" + toId;
		m.content = content;
		m.msgTime = time;
		m.msgType = 1;
		m.isReaded = 0;
		return m;
	}

	/** Builds a message from push JSON (fId, tId, fu, mc, ft). */
	public static BmobMsg fromPush(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		return create(jo.optString("fId"), jo.optString("fu"), null, null, jo.optString("tId"), jo.optString("mc"), jo.optString("ft"));
	}

	/** After a contact request is agreed, keeps the agreeing user's greeting as the conversation's first message. */
	public static void createAndSaveRecentAfterAgree(Context context, String json) {
		try {
			BmobMsg m = fromPush(json);
			m.content = "我通过了你的好友验证请求，我们可以开始聊天了!";
			if (find(context, m) == null) {
				BmobStore.insert(context, m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The stored message with m's sender, receiver, time and content, or null. */
	public static BmobMsg find(Context context, BmobMsg m) {
		for (BmobMsg s : BmobStore.all(context, BmobMsg.class)) {
			if (s.belongId.equals(m.belongId) && s.toId.equals(m.toId) && s.msgTime.equals(m.msgTime)
					&& s.content.equals(m.content)) {
				return s;
			}
		}
		return null;
	}

	/** The push JSON that delivers this message. */
	public String toPush(String tag) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("tag", tag).put("fId", belongId).put("tId", toId).put("fu", belongUsername).put("mc", content)
					.put("ft", msgTime).put("mId", conversationId);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return jo.toString();
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getBelongId() {
		return belongId;
	}

	public String getBelongUsername() {
		return belongUsername;
	}

	public String getBelongAvatar() {
		return belongAvatar;
	}

	public String getToId() {
		return toId;
	}

	public String getContent() {
		return content;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public Integer getMsgType() {
		return msgType;
	}

	public Integer getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(Integer isReaded) {
		this.isReaded = isReaded;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}

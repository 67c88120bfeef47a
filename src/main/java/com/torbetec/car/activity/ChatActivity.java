/*
 * Shows one conversation with the user passed in extra "user". The conversation id joins the two
 * objectIds, and every refresh reloads that conversation from the local BmobDB, marks it read and
 * scrolls to the newest message. Incoming messages reach the screen on two paths, the
 * "cn.bmob.new_msg" broadcast and the MyMessageReceiver listener list. Both paths call refresh
 * only when the sender is the other user. Both are attached in onResume and detached in onPause,
 * so they run only while the screen is in front. Sending builds a text message, sends it through
 * the chat manager, clears the box and refreshes.
 */
package com.torbetec.car.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.im.inteface.EventListener;

import com.torbetec.car.adapter.BaseContentAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天: the conversation with the user in extra "user", newest last, and a box to send text.
 * Messages from that user that arrive while the screen is open are shown at once. While open it
 * listens to MyMessageReceiver, so the pushes it shows raise no notification.
 */
public class ChatActivity extends BaseActivity implements EventListener {

	private BmobChatUser targetUser;
	/**
	 * Built as my objectId, then "&", then the other user's objectId; for example "a1" and "b2"
	 * give "a1&b2". This requires a signed-in user.
	 */
	private String conversationId;
	private ListView mListView;
	private EditText editContent;
	private List<BmobMsg> msgs = new ArrayList<BmobMsg>();
	private MessageAdapter adapter;
	/**
	 * Message times are shown to the minute.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private BroadcastReceiver newReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries the sender in "fromId"; pushes from anyone else leave this
			// list untouched.
			if (targetUser.getObjectId().equals(intent.getStringExtra("fromId"))) {
				refresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		targetUser = (BmobChatUser) getIntent().getSerializableExtra("user");
		// The title falls back to the username when the other user has no nick.
		String name = TextUtils.isEmpty(targetUser.getNick()) ? targetUser.getUsername() : targetUser.getNick();
		initTopBarForLeft("与" + name + "对话");
		conversationId = currentUser.getObjectId() + "&" + targetUser.getObjectId();

		mListView = (ListView) findViewById(R.id.mListView);
		adapter = new MessageAdapter();
		mListView.setAdapter(adapter);
		editContent = (EditText) findViewById(R.id.edit_user_comment);
		// ServiceDetailActivity opens the chat after a purchase with the service's name.
		String serviceInfo = getIntent().getStringExtra("serviceInfo");
		if (!TextUtils.isEmpty(serviceInfo)) {
			editContent.setText("您好，我购买了您的服务：" + serviceInfo);
		}
		findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ShowToast("请输入发送内容");
					return;
				}
				BmobMsg msg = BmobMsg.createTextSendMsg(ChatActivity.this, targetUser.getObjectId(), content);
				manager.sendTextMessage(targetUser, msg);
				// The box is cleared before refresh reloads the conversation from the local store.
				editContent.setText("");
				refresh();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Above MainActivity's receiver, so the conversation is marked read before its badge check.
		IntentFilter filter = new IntentFilter("cn.bmob.new_msg");
		filter.setPriority(5);
		registerReceiver(newReceiver, filter);
		// Joining this static list makes MyMessageReceiver deliver messages to onMessage while the
		// screen is open.
		MyMessageReceiver.ehList.add(this);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the registration in onResume, so each pause and resume cycle registers
		// the receiver exactly once.
		unregisterReceiver(newReceiver);
		MyMessageReceiver.ehList.remove(this);
	}

	@Override
	public void onMessage(BmobMsg message) {
		// belongId is the sender; only messages from the other user trigger a reload.
		if (targetUser.getObjectId().equals(message.getBelongId())) {
			refresh();
		}
	}

	/**
	 * Read receipts, network changes, invitations and going offline do not change this screen.
	 */
	@Override
	public void onReaded(String conversionId, String msgTime) {
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
	}

	@Override
	public void onAddUser(BmobInvitation invitation) {
	}

	@Override
	public void onOffline() {
	}

	private void refresh() {
		BmobDB db = BmobDB.create(this);
		msgs.clear();
		// Loads page 0 of the conversation into the same list the adapter holds, then marks the
		// conversation read so its unread count drops to zero.
		msgs.addAll(db.queryMessages(conversationId, 0));
		db.resetUnread(conversationId);
		adapter.notifyDataSetChanged();
		// Scrolls to the last row, where the newest message sits.
		mListView.setSelection(msgs.size() - 1);
	}

	private class MessageAdapter extends BaseContentAdapter<BmobMsg> {

		MessageAdapter() {
			super(ChatActivity.this, msgs);
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled rows on their own side, so a sent-message layout is
			// never reused for a received one.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return currentUser.getObjectId().equals(getItem(position).getBelongId()) ? 0 : 1;
		}

		@Override
		public View getConvertView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(getItemViewType(position) == 0
						? R.layout.item_chat_sent_message : R.layout.item_chat_received_message, parent, false);
			}
			// msgTime holds seconds, so it is multiplied by 1000 for Date; for example
			// "1500000000" becomes 1500000000000 ms.
			BmobMsg msg = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(
					format.format(new Date(Long.parseLong(msg.getMsgTime()) * 1000)));
			((TextView) convertView.findViewById(R.id.tv_message)).setText(msg.getContent());
			return convertView;
		}
	}

}

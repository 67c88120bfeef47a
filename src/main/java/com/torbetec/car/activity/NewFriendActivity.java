/*
 * Lists contact requests, contacts and message senders in one mixed list of BmobInvitation and
 * BmobChatUser items. Each resume runs refresh: invitations and contacts come at once from the
 * local BmobDB, then senders of messages to me are appended when the server query returns. A
 * sender is added only if no user row with that id is already listed. Tapping a user opens
 * ChatActivity; the 同意 button accepts a request and refreshes.
 */
package com.torbetec.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.adapter.BaseContentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友: the contact requests sent to me, each with 同意, then my contacts and the other users
 * who have sent me messages; each of those opens the chat with that user.
 */
public class NewFriendActivity extends BaseActivity {

	/**
	 * Holds two item types, so both the click handler and the adapter check instanceof before
	 * casting.
	 */
	private List<Object> items = new ArrayList<Object>();
	private FriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		initTopBarForLeft("我的好友");
		ListView list = (ListView) findViewById(R.id.list_newfriend);
		adapter = new FriendAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Request rows ignore row clicks; only their button acts.
				if (items.get(position) instanceof BmobChatUser) {
					Intent intent = new Intent(NewFriendActivity.this, ChatActivity.class);
					intent.putExtra("user", (BmobChatUser) items.get(position));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on each resume means a chat opened from here, or an accepted request, shows
		// up on return.
		refresh();
	}

	private void refresh() {
		BmobDB db = BmobDB.create(this);
		items.clear();
		items.addAll(db.queryBmobInviteList());
		items.addAll(db.getContactList());
		// This first notify shows the local rows before the server answers.
		adapter.notifyDataSetChanged();
		BmobQuery<BmobMsg> query = new BmobQuery<BmobMsg>();
		query.addWhereEqualTo("toId", currentUser.getObjectId());
		// Messages addressed to me, newest first.
		query.order("-createdAt");
		query.findObjects(this, new FindListener<BmobMsg>() {
			@Override
			public void onSuccess(List<BmobMsg> list) {
				for (BmobMsg m : list) {
					// Skips senders already listed, including ones added earlier in this loop; for
					// example, three messages from one sender add a single row.
					if (!listed(m.getBelongId())) {
						// A sender row carries only the objectId and username taken from the
						// message.
						BmobChatUser sender = new BmobChatUser();
						sender.setObjectId(m.getBelongId());
						sender.setUsername(m.getBelongUsername());
						items.add(sender);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String msg) {
				ShowToast("获取消息失败：" + msg);
			}
		});
	}

	/**
	 * A linear scan of the user rows; request rows are never matched.
	 */
	private boolean listed(String userId) {
		for (Object item : items) {
			if (item instanceof BmobChatUser && ((BmobChatUser) item).getObjectId().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private void agree(BmobInvitation invitation) {
		showDialog(false);
		userManager.agreeAddContact(invitation, new UpdateListener() {
			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("添加成功");
				// After accepting, refresh rebuilds the list from the local store.
				refresh();
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("添加失败：" + msg);
			}
		});
	}

	private class FriendAdapter extends BaseContentAdapter<Object> {

		FriendAdapter() {
			super(NewFriendActivity.this, items);
		}

		@Override
		public View getConvertView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_add_friend, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			Button btnAdd = (Button) convertView.findViewById(R.id.btn_add);
			Object item = items.get(position);
			if (item instanceof BmobInvitation) {
				final BmobInvitation invitation = (BmobInvitation) item;
				// A status of 1 counts as agreed; Integer.valueOf(1).equals also treats a null
				// status as not agreed.
				boolean agreed = Integer.valueOf(1).equals(invitation.getStatus());
				name.setText(invitation.getFromname() + " 请求添加您为好友");
				btnAdd.setVisibility(View.VISIBLE);
				btnAdd.setEnabled(!agreed);
				btnAdd.setText(agreed ? "已同意" : "同意");
				// The listener is set again on every bind because recycled rows may have belonged
				// to another request.
				btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						agree(invitation);
					}
				});
			} else {
				BmobChatUser user = (BmobChatUser) item;
				name.setText(TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
				// The button is hidden for user rows because a recycled request row may have shown
				// it.
				btnAdd.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}

/*
 * Shows a 同行说 post from extra "data" above its comments and lets a signed-in user add one.
 * Comments come from the server, filtered by the post's objectId, with their authors included,
 * oldest first. The loaded list replaces the adapter's list in place. Posting checks for a
 * signed-in user and for non-empty text, saves the comment behind a non-cancelable dialog, then
 * reloads the whole list.
 */
package com.torbetec.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.torbetec.car.adapter.BaseContentAdapter;
import com.torbetec.car.domain.Comment;
import com.torbetec.car.domain.Feed;
import com.torbetec.car.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论: the 同行说 post in extra "data" with its comments, oldest first, and a box to add one.
 */
public class CommentFeedActivity extends BaseActivity {

	private Feed feed;
	private EditText commentContent;
	private List<Comment> comments = new ArrayList<Comment>();
	private CommentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initTopBarForLeft("评论");
		feed = (Feed) getIntent().getSerializableExtra("data");

		User author = feed.getAuthor();
		// The name is the nick, or the username when the nick is empty, or blank when the post has
		// no author.
		String name = author == null ? "" : (TextUtils.isEmpty(author.getNick()) ? author.getUsername() : author.getNick());
		((TextView) findViewById(R.id.comment_item)).setText(name + "：" + feed.getContent());
		ListView list = (ListView) findViewById(R.id.comment_list);
		adapter = new CommentAdapter();
		list.setAdapter(adapter);
		commentContent = (EditText) findViewById(R.id.comment_content);
		findViewById(R.id.comment_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComment();
			}
		});
		loadComments();
	}

	private void loadComments() {
		BmobQuery<Comment> query = new BmobQuery<Comment>();
		query.addWhereEqualTo("feedId", feed.getObjectId());
		// include("user") fills each comment's user, so rows can show a nick and not just an id.
		query.include("user");
		query.order("createdAt");
		// Only the first 100 comments are fetched; since they are sorted by createdAt, later ones
		// are not shown.
		query.setLimit(100);
		query.findObjects(this, new FindListener<Comment>() {
			@Override
			public void onSuccess(List<Comment> list) {
				// The list is changed in place because the adapter holds this same list object.
				comments.clear();
				comments.addAll(list);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String msg) {
				// On error the previous comments stay on screen.
				ShowToast("评论加载失败：" + msg);
			}
		});
	}

	private void publishComment() {
		// Reads the signed-in user again so that logging in through LoginActivity after this
		// screen opened is seen here; the value from onCreate would still be null.
		currentUser = BmobUser.getCurrentUser(this, User.class);
		if (currentUser == null) {
			ShowToast("请先登录");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		String content = commentContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ShowToast("评论内容不能为空");
			return;
		}
		Comment comment = new Comment();
		comment.setFeedId(feed.getObjectId());
		comment.setUser(currentUser);
		comment.setContent(content);
		// A non-cancelable dialog keeps the user on the screen until the save answers, and both
		// callbacks close it.
		showDialog(false);
		comment.save(this, new SaveListener() {
			@Override
			public void onSuccess() {
				closeDialog();
				commentContent.setText("");
				ShowToast("评论成功");
				// Reloads from the server instead of appending, so the new comment appears with
				// its server time and in server order.
				loadComments();
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("评论失败：" + msg);
			}
		});
	}

	private class CommentAdapter extends BaseContentAdapter<Comment> {

		CommentAdapter() {
			super(CommentFeedActivity.this, comments);
		}

		@Override
		public View getConvertView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.comment_item, parent, false);
			}
			Comment comment = getItem(position);
			User user = comment.getUser();
			((TextView) convertView.findViewById(R.id.userName_comment)).setText(user == null ? ""
					: (TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick()));
			((TextView) convertView.findViewById(R.id.index_comment)).setText((position + 1) + "楼");
			((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(comment.getCreatedAt());
			((TextView) convertView.findViewById(R.id.content_comment)).setText(comment.getContent());
			return convertView;
		}
	}

}

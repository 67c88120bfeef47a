/*
 * Collects a post's pictures from the album or camera into paths, shown in a grid. On 发布 it checks
 * for text, then uploads the pictures one at a time. Each success starts the next upload and adds
 * the file's URL, and after the last one the Feed is saved with those URLs. A failed upload ends
 * the chain without saving a post. The same dialog stays up from the first upload until the save
 * answers.
 */
package com.torbetec.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.torbetec.car.adapter.FeedGridAdapter;
import com.torbetec.car.album.AlbumPhotoActivity;
import com.torbetec.car.domain.Feed;
import com.torbetec.car.view.HeaderLayout;
import com.yonyou.sns.im.entity.album.YYPhotoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布同行说: text and up to nine pictures. The post is saved with flag 0 and shows in the feed
 * once an admin approves it (ManageFeedFrag).
 */
public class PublishFeedActivity extends BaseActivity {

	private static final int REQ_PHOTO = 1;
	private EditText etContent;
	/**
	 * Local file paths in display order; the grid adapter holds this same list.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private FeedGridAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_message);
		initTopBarForBoth("发布同行说", "发布", new HeaderLayout.onRightImageButtonClickListener() {
			@Override
			public void onClick() {
				publish();
			}
		});
		etContent = (EditText) findViewById(R.id.et_msg_message);
		gridAdapter = new FeedGridAdapter(this, paths);
		((GridView) findViewById(R.id.gv_pic_show_publish_message)).setAdapter(gridAdapter);
		findViewById(R.id.btn_img_publish_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishFeedActivity.this, AlbumPhotoActivity.class);
				intent.putExtra("max_num", 9);
				startActivityForResult(intent, REQ_PHOTO);
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, and results with no data such as a cancelled pick, are ignored.
		if (requestCode != REQ_PHOTO || data == null) {
			return;
		}
		// Result code 99 is one photo from the camera; otherwise the album's choice replaces the list.
		if (resultCode == 99) {
			paths.add(data.getStringExtra("CAMERA_FILE_PATH"));
		} else if (data.getSerializableExtra("ALBUM_PHOTOS") != null) {
			paths.clear();
			for (YYPhotoItem photo : (ArrayList<YYPhotoItem>) data.getSerializableExtra("ALBUM_PHOTOS")) {
				paths.add(photo.getPhotoPath());
			}
		}
		gridAdapter.notifyDataSetChanged();
	}

	private void publish() {
		if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
			ShowToast("内容不能为空");
			return;
		}
		showDialog(false);
		// Starts at index 0 with no URLs; with no pictures, index 0 equals size 0 and the post is
		// saved at once.
		upload(0, new ArrayList<String>());
	}

	/** Uploads the pictures one after another, then saves the post with their URLs. */
	private void upload(final int index, final ArrayList<String> urls) {
		// With two pictures the calls run upload(0), then upload(1), then upload(2), which saves.
		if (index == paths.size()) {
			save(urls);
			return;
		}
		final BmobFile file = new BmobFile(new File(paths.get(index)));
		file.upload(this, new UploadFileListener() {
			@Override
			public void onSuccess() {
				// URLs are added in upload order, so picList keeps the grid's order.
				urls.add(file.getFileUrl(PublishFeedActivity.this));
				upload(index + 1, urls);
			}

			@Override
			public void onProgress(Integer value) {
			}

			@Override
			public void onFailure(int code, String msg) {
				// The chain stops here and save is never reached.
				closeDialog();
				ShowToast("图片上传失败：" + msg);
			}
		});
	}

	private void save(ArrayList<String> urls) {
		Feed feed = new Feed();
		// The author is currentUser, so publishing assumes a signed-in user.
		feed.setAuthor(currentUser);
		feed.setContent(etContent.getText().toString().trim());
		feed.setPicList(urls);
		// A new post starts with no likes.
		feed.setLove(0);
		feed.setFlag(0);
		feed.save(this, new SaveListener() {
			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("发布成功，请等待审核");
				finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("发布失败：" + msg);
			}
		});
	}

}

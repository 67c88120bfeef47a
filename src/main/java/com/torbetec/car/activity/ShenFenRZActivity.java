/*
 * Identity verification screen where the user attaches two photos, one per row, from the in-app
 * album or the system gallery, then uploads both and files a UserCredit record for review.
 * onCreate builds the views and queries the user's existing UserCredit by userId to show its
 * review state. Each row sets upload_type before opening PopupWindows, which uses that value as
 * the request code, so onActivityResult knows which slot the returned path fills. The submit
 * button chains uploadAvatar, uploadPaperPic and saveUserCredit through their success callbacks,
 * and the screen finishes once the save or update reports back.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.torbetec.car.R;
import com.torbetec.car.album.AlbumPhotoActivity;
import com.torbetec.car.domain.UserCredit;
import com.yonyou.sns.im.entity.album.YYPhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 身份认证
 * 
 */
public class ShenFenRZActivity extends BaseActivity {
	private RelativeLayout relShouChi, relPaper;
	private TextView tvUpTip1, tvUpTip2, tvTipUp, tvTipDown;
	private Button btn_ok;
	/**
	 * This user's record, read again each time the screen opens. When it is non-null,
	 * saveUserCredit updates this record instead of creating a new one.
	 */
	private static UserCredit userCredit = null;

	private Context mContext;
	private static final int UPLOAD_SHOUCHI = 1;
	private static final int UPLOAD_PAPER = 2;
	/**
	 * Shared by the row listeners, the popup and the request code; the values 1 and 2 match
	 * UPLOAD_SHOUCHI and UPLOAD_PAPER.
	 */
	private static int upload_type = 0;

	/**
	 * Local file paths chosen for each slot. The upload chain starts only when both are non-empty.
	 */
	private String path_shichi_pic = null;
	private String path_paper_pic = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenfrz);
		mContext = this;
		initView();
		// getUserCredit reads currentUser, so this screen needs a signed-in user.
		getUserCredit();
	}

	// 获取当前用户的认证信息
	private void getUserCredit() {
		// Cleared before the query so that a record from an earlier visit is not reused when this
		// user has none. In that case saveUserCredit creates a new record.
		userCredit = null;
		BmobQuery<UserCredit> creditQuery = new BmobQuery<UserCredit>();
		creditQuery.addWhereEqualTo("userId", currentUser.getObjectId());
		System.out.println("getUserCredit >>> userid   "+currentUser.getObjectId()+" username = "+ currentUser.getUsername());
		creditQuery.findObjects(mContext, new FindListener<UserCredit>() {

			@Override
			public void onSuccess(List<UserCredit> arg0) {
				// Only the first matching record is used. States 0 and 2 get a status label, and
				// any other state leaves the tips as laid out.
				if (arg0.size() > 0) {
					userCredit = arg0.get(0);
					// 显示状态
					if (userCredit.getState() == 0) {
						tvTipUp.setText("审核中");
						tvTipUp.setTextColor(getResources().getColor(R.color.kColorGreen));
					} else if (userCredit.getState() == 2) {
						tvTipUp.setText("审核未通过");
						tvTipUp.setTextColor(getResources().getColor(R.color.kColorRed));
						tvTipDown.setText(userCredit.getFailReason());
						tvTipDown.setTextColor(getResources().getColor(R.color.kColorRed));
					}
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
				// Closing on error keeps the user from submitting while userCredit is still null,
				// which would make saveUserCredit create a second record.
				ShowToast("获取认证信息失败：" + arg1);
				finish();
			}
		});
	}

	// 初始化界面
	private void initView() {
		initTopBarForLeft("身份认证");
		relShouChi = (RelativeLayout) findViewById(R.id.shouchi_layout);
		relPaper = (RelativeLayout) findViewById(R.id.tonghang_layout);
		tvUpTip1 = (TextView) findViewById(R.id.shanchuan_tip1);
		tvUpTip2 = (TextView) findViewById(R.id.shanchuan_tip2);
		tvTipUp = (TextView) findViewById(R.id.tip_up);
		tvTipDown = (TextView) findViewById(R.id.tip_down);
		btn_ok = (Button) findViewById(R.id.wancheng_btn);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uploadAvatar();
			}
		});
		// 手持
		relShouChi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before the popup is built, because its constructor picks its layout and
				// request code from this value.
				upload_type = 1;
				new PopupWindows(mContext, v);
			}
		});
		// 行驶证
		relPaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upload_type = 2;
				new PopupWindows(mContext, v);
			}
		});
	}

	PopupWindow avatorPop;
	RelativeLayout layout_choose;
	RelativeLayout layout_photo;

	/**
	 * Full-screen sheet that offers the album picker or the system gallery for the slot named by
	 * upload_type. It shows itself from its constructor, so callers only need to construct it.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view;
			if (upload_type == 1) {
				view = View.inflate(mContext, R.layout.pop_shangchuan_shenfz,
						null);
			} else {
				view = View
						.inflate(mContext, R.layout.pop_shangchuan_tongcx, null);
			}
			// Alpha 80 out of 255 dims the screen behind the sheet.
			view.getBackground().setAlpha(80);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			RelativeLayout ll_popup = (RelativeLayout) view
					.findViewById(R.id.rel_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// On older Android versions, a non-null background drawable is what lets outside
			// touches and the back key dismiss the window.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			LinearLayout bt1 = (LinearLayout) view
					.findViewById(R.id.item_popupwindows_camera);
			LinearLayout bt2 = (LinearLayout) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent photoIntent = new Intent(ShenFenRZActivity.this,
							AlbumPhotoActivity.class);
					photoIntent.putExtra("max_num", 1);
					// upload_type is passed as the request code, so it reaches onActivityResult as
					// 1 or 2.
					startActivityForResult(photoIntent, upload_type);
					dismiss();
				}
			});

			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_PICK on external images returns a content URI in getData, and
					// onActivityResult turns it into a file path through the DATA column.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, upload_type);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	public String filePath = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (avatorPop != null) {
			avatorPop.dismiss();
		}
		// A cancelled pick returns null data and leaves both slots unchanged.
		if (data == null || "".equals(data)) {
			return;
		}
		ArrayList<String> pathList = new ArrayList<String>();
		// Result code 99 carries a single camera file path. Any other code is read as an
		// ALBUM_PHOTOS list or a gallery content URI. Only the first path is used either way.
		if (99 == resultCode) {
			pathList.clear();
			String cameraFilePath = data.getStringExtra("CAMERA_FILE_PATH");
			pathList.add(cameraFilePath);
		} else {
			@SuppressWarnings("unchecked")
			ArrayList<YYPhotoItem> photoList = (ArrayList<YYPhotoItem>) data
					.getSerializableExtra("ALBUM_PHOTOS");
			pathList.clear();
			// 系统相册返回的结果不带相册列表
			if (photoList != null) {
				for (YYPhotoItem photo : photoList) {
					pathList.add(photo.getPhotoPath());
				}
			} else if (data.getData() != null) {
				// Gallery case: the URI is queried for the DATA column. A missing row or a null
				// value leaves pathList empty, which triggers the no-image toast below.
				Cursor cursor = getContentResolver().query(data.getData(),
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getString(0) != null) {
						pathList.add(cursor.getString(0));
					}
					cursor.close();
				}
			}
		}
		if (pathList.size() == 0) {
			ShowToast("没有获取到图片！");
		} else {
			// requestCode is the upload_type sent by the popup. For example, picking for the paper
			// row sends 2, which fills path_paper_pic and marks the second tip as added.
			switch (requestCode) {
			case UPLOAD_SHOUCHI:
				path_shichi_pic = pathList.get(0);
				tvUpTip1.setText("已添加");
				tvUpTip1.setTextColor(getResources().getColor(
						R.color.kColorGreen));
				break;
			case UPLOAD_PAPER:
				path_paper_pic = pathList.get(0);
				tvUpTip2.setText("已添加");
				tvUpTip2.setTextColor(getResources().getColor(
						R.color.kColorGreen));
				break;
			default:
				break;
			}
			// The button turns green and becomes enabled only once both slots hold a path, in
			// whichever order they were chosen.
			if (!TextUtils.isEmpty(path_shichi_pic)
					&& !TextUtils.isEmpty(path_paper_pic)) {
				btn_ok.setBackgroundColor(getResources().getColor(
						R.color.kColorGreen));
				btn_ok.setEnabled(true);
			}
		}
	}

	// 上传照片
	private void uploadAvatar() {
		if (TextUtils.isEmpty(path_shichi_pic)) {
			ShowToast("请上传相关认证材料");
		} else if (TextUtils.isEmpty(path_paper_pic)) {
			ShowToast("请上传相关认证材料");
		} else {
			// The loading dialog opened here stays up until saveUserCredit finishes or a failed
			// upload closes it.
			showDialog(true);
			final BmobFile bmobFile = new BmobFile(new File(path_shichi_pic));
			bmobFile.upload(this, new UploadFileListener() {
				@Override
				public void onSuccess() {
					// The handheld photo's URL exists only after its upload succeeds, so the
					// second upload starts here rather than in parallel. A failure at either step
					// stops the chain before any record is written.
					String url_shouchi = bmobFile
							.getFileUrl(ShenFenRZActivity.this.mContext);
					uploadPaperPic(url_shouchi);
				}

				@Override
				public void onProgress(Integer arg0) {
				}

				@Override
				public void onFailure(int arg0, String arg1) {
					closeDialog();
					ShowToast("上传失败：" + arg1);
				}
			});
		}
	}

	// 上传通行证照片
	private void uploadPaperPic(final String url_shouchi) {
		final BmobFile bmobFile = new BmobFile(new File(path_paper_pic));
		bmobFile.upload(this, new UploadFileListener() {
			@Override
			public void onSuccess() {
				String url_paper = bmobFile
						.getFileUrl(ShenFenRZActivity.this.mContext);
				saveUserCredit(url_shouchi, url_paper);
			}

			@Override
			public void onProgress(Integer arg0) {
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("上传失败：" + arg1);
			}
		});
	}

	// 保存信息
	private void saveUserCredit(String url_shochi, String url_paper) {
		// Null means the query found no record, so a new one is created with the user's id, name
		// and source. Otherwise the existing record keeps its user fields and only the two URLs
		// change. Both branches set state to 0, the value shown as under review.
		if (userCredit == null) {
			userCredit = new UserCredit();
			userCredit.setUrlCard(url_shochi);
			userCredit.setUrlPaper(url_paper);
			userCredit.setUser(currentUser);
			userCredit.setUserId(currentUser.getObjectId());
			userCredit.setUsername(currentUser.getUsername());
			userCredit.setFrom("android");
			userCredit.setState(0);
			userCredit.save(mContext, new SaveListener() {
				@Override
				public void onSuccess() {
					closeDialog();
					ShowToast("上传成功，请等待审核！");
					finish();
				}

				@Override
				public void onFailure(int arg0, String arg1) {
					// Save and update failures also finish the screen, and the uploaded files are
					// not used again.
					closeDialog();
					ShowToast("上传失败！");
					finish();
				}
			});
		} else {
			userCredit.setUrlCard(url_shochi);
			userCredit.setUrlPaper(url_paper);
			userCredit.setState(0);
			userCredit.update(mContext, new UpdateListener() {
				@Override
				public void onSuccess() {
					closeDialog();
					ShowToast("上传成功，请等待审核！");
					finish();
				}

				@Override
				public void onFailure(int arg0, String arg1) {
					closeDialog();
					ShowToast("上传失败！");
					finish();
				}
			});
		}
	}

}

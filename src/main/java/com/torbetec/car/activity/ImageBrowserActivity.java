/*
 * Full-screen viewer that pages through image URLs passed in the "photos" extra, starting at the
 * "position" index. A private PagerAdapter inflates a zoomable PhotoView for each page and loads
 * it through ImageLoader, and onPageSelected keeps mPosition on the visible page. Long-pressing an
 * image opens a confirm dialog, and saveImage downloads the image on a background thread, then
 * reports back on the UI thread. When a CarDetail arrives in "cd" and the current user's admin
 * flag is true, the title bar gets a right button that saves the visible page's URL as that car's
 * cover picture.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.utils.DownLoadImage;
import com.torbetec.car.utils.ImageLoadOptions;
import com.torbetec.car.view.CustomViewPager;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.HeaderLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yonyou.sns.im.util.common.ToastUtil;
import com.yonyou.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;

/**
 * 用于显示大图
 * 
 */
public class ImageBrowserActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private CustomViewPager mSvpPager;
	private ImageBrowserAdapter mAdapter;
	/**
	 * Index of the visible page: first taken from the intent, then updated by onPageSelected, and
	 * read by the cover button.
	 */
	private int mPosition;
	/**
	 * Can only become true when a "cd" extra is present; it decides which title bar initViews
	 * builds.
	 */
	private boolean isAdmin = false;
	LinearLayout layout_image;

	/**
	 * Replaced in init by the intent's list; the adapter reads this field on every call, so it
	 * must be set before the adapter is attached.
	 */
	private ArrayList<String> mPhotos = new ArrayList<String>();
	private CarDetail car;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpicture);
		mContext = this;
		// init must run before initViews because the page count and starting page come from the
		// extras that init reads.
		init();
		initViews();
	}

	private void init() {
		mPhotos = getIntent().getStringArrayListExtra("photos");
		System.out.println("mPhotos    size    " + mPhotos.size());
		mPosition = getIntent().getIntExtra("position", 0);
		if (getIntent().hasExtra("cd")) {
			// A null user or a null admin flag leaves isAdmin false.
			if (currentUser != null && currentUser.getIsAdmin() != null) {
				isAdmin = currentUser.getIsAdmin();
			}
			car = (CarDetail) getIntent().getSerializableExtra("cd");
		} else {
			isAdmin = false;
		}
	}

	protected void initViews() {
		mSvpPager = (CustomViewPager) findViewById(R.id.pagerview);
		mAdapter = new ImageBrowserAdapter(this);
		mSvpPager.setAdapter(mAdapter);
		// false skips the scroll animation so the viewer opens directly on the tapped image.
		mSvpPager.setCurrentItem(mPosition, false);
		mSvpPager.setOnPageChangeListener(this);
		if (isAdmin) {
			// The click handler reads mPosition when the button is pressed, so it uses whichever
			// page is showing at that moment.
			initTopBarForBoth("图片", "封面", new HeaderLayout.onRightImageButtonClickListener() {

				@Override
				public void onClick() {
					String url = mPhotos.get(mPosition);
					System.out.println("onClick   mPosition>>>>> " + mPosition
							+ "url  " + url);
					updateCarPic(url);
				}
			});
		} else {
			initTopBarForLeft("图片");
		}
	}

	private class ImageBrowserAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		/**
		 * ImageLoader is configured here, before any page calls displayImage.
		 */
		public ImageBrowserAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			ImageLoader.getInstance().init(
					ImageLoadOptions.getImageLoaderConfig(context));

		}

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// attachToRoot is false because the view is added to the container explicitly further
			// down.
			View imageLayout = inflater.inflate(R.layout.item_show_picture,
					container, false);

			PhotoView photoView = (PhotoView) imageLayout
					.findViewById(R.id.photoview);
			final ProgressBar progress = (ProgressBar) imageLayout
					.findViewById(R.id.progress);
			final String imgUrl = mPhotos.get(position);
			System.out.println("instantiateItem  mPosition>>>>> " + mPosition
					+ " position=   " + position);
			System.out.println("imgUrl>>>>> " + imgUrl);

			// An empty URL skips loading. Otherwise the bar is hidden, shown again only when
			// loading starts, and hidden by each of the failed, complete and cancelled callbacks.
			if (!TextUtils.isEmpty(imgUrl)) {
				progress.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(imgUrl, photoView,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								progress.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								progress.setVisibility(View.GONE);
							}
						});
			}

			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showDownPic(imgUrl);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});

			// The returned view doubles as the page key, which is why isViewFromObject compares by
			// identity and destroyItem can cast the object back to a View.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	Custom_AlertDialog mdialog = null;

	// 提示下载图片
	private void showDownPic(final String url) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("提示");
			mdialog.setCanceledOnTouchOutside(false);
			mdialog.setCancelable(false);
			mdialog.setMessage("是否下载图片？");
			mdialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("下载", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mdialog.dismiss();
					saveImage(url);
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}

	private void saveImage(final String imageUrl) {
		showDialog(true);
		// The download runs off the UI thread, and each outcome posts back through runOnUiThread
		// to close the progress dialog.
		new Thread() {
			public void run() {
				// 检测缓存的图片文件路径是否可用
				String sdPath = YMStorageUtil.getExternalDir().getPath()
						+ File.separator + "tongxingche" + File.separator
						+ "image";
				System.out.println("saveImage sdPath >>> " + sdPath);
				if (!TextUtils.isEmpty(imageUrl)) {
					// If the directory check fails or the URL is empty, the dialog just closes and
					// no message is shown.
					if (YMStorageUtil.checkDirPath(sdPath)) {// 验证路径有效
						String newName;
						int index = imageUrl.lastIndexOf(".") + 1;
						imageUrl.substring(index);
						// Each save gets a random UUID name ending in .jpg, whatever the URL ends
						// with, so saving the same image twice creates two files.
						newName = UUID.randomUUID().toString() + ".jpg";
						// The path shown to the user joins DownLoadImage.ALBUM_PATH with the new
						// name, while saveFile receives only the name.
						final String newPath = DownLoadImage.ALBUM_PATH
								+ newName;
						try {
							DownLoadImage.saveFile(imageUrl, newName);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									closeDialog();
									System.out.println("图片已保存到：" + newPath);
									ToastUtil.showLong(mContext, "图片已保存到："
											+ newPath);
									// 发送广播通知系统图库更新
									sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.parse("file://" + newPath)));
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("图片下载失败！：" + e.toString());
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									closeDialog();
									ToastUtil.showShort(mContext, "图片下载失败！：");
								}
							});
						}
					} else {
						closeDialogOnUiThread();
					}
				} else {
					closeDialogOnUiThread();
				}
			}
		}.start();
	}

	private void closeDialogOnUiThread() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				closeDialog();
			}
		});
	}

	/**
	 * 设置车辆封面
	 */
	private void updateCarPic(String url) {
		// car is assigned only when the "cd" extra exists, which is also the only case where
		// isAdmin can be true and the cover button appears. The new URL is written into the
		// CarDetail and saved through its update call, with a toast for success or failure.
		showDialog(true);
		car.setCarPic(url);
		car.update(mContext, new UpdateListener() {
			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("设置成功！");
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				closeDialog();
				ShowToast("设置失败！");
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float posittionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeping mPosition in step with paging is what lets the cover button target the image
		// currently on screen.
		mPosition = position;
		System.out.println("mPosition>>>>> " + mPosition);
	}

}

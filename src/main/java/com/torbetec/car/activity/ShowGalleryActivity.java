/*
 * Shows a list of images full-size in an image switcher with a thumbnail strip below. For an admin
 * user, a header button saves the image on screen as the car's cover picture. Paths come from the
 * launching intent, as CarImg objects or as plain path strings, and the activity closes when none
 * arrive. Swipes, thumbnail taps and selections all set curPosition and start a thread that loads
 * that image and posts it back through the shared handler. The cover update runs as a chain: fetch
 * the car record, message 1, update it, then message 2 on success or 0 on failure.
 */
package com.torbetec.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.CarImg;
import com.torbetec.car.utils.NetUtil;
import com.torbetec.car.view.HeaderLayout;

import java.util.ArrayList;

/**
 * 描述:显示图片<br>
 */
public class ShowGalleryActivity extends BaseActivity implements ViewSwitcher.ViewFactory {
	private String galleryPath;
	private Gallery mGallery; // 图集控件
	private ImageSwitcher mImageSwitcher; // 图像切换控件
	private int startX; // 触摸屏事件开始X坐标
	private int endX; // 触摸屏事件结束X坐标
	/**
	 * Swipe threshold in pixels: on a 1080 px wide screen it is 216, so only a horizontal move of
	 * more than 216 px turns the page.
	 */
	private int width; // 屏幕可见像素宽度的1/5
	/**
	 * Index into imgPaths shared by the touch handler, the gallery listeners and the loader
	 * threads, which drop any result whose path no longer matches this index.
	 */
	private int curPosition = 0; // 现在显示的所在位置
	private Context context;
	private ArrayList<String> imgPaths; // 图片目录
	private ProgressBar pb; // 进度条
	private String carId;
	/**
	 * Replaced by the record fetched in getCarDetail before updateCarImg writes the cover picture
	 * into it.
	 */
	private CarDetail cd = new CarDetail();

	/**
	 * Handler codes: 0 means a fetch or update failed, 1 means the car record arrived and the
	 * update should start, 2 means the update succeeded. The image loader threads also post their
	 * UI work here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				closeDialog();
				Toast.makeText(ShowGalleryActivity.this, "获取数据错误！", 1000).show();
				break;
			case 1:
				// The dialog stays open here because the update that follows still has to finish.
				updateCarImg();
				break;
			case 2:
				closeDialog();
				Toast.makeText(ShowGalleryActivity.this, "修改成功！", 1000).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_gallery);

		context = this;
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		pb.setVisibility(View.INVISIBLE);
		// 计算屏幕可见像素宽度的1/5
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		width = outMetrics.widthPixels;
		width /= 5;
		Intent intent = null;
		try {
			intent = getIntent();
			carId = intent.getStringExtra("carId");
			// 获取图片地址
			ArrayList<CarImg> imgs = (ArrayList<CarImg>) intent
					.getSerializableExtra("imgs");
			// The "imgs" extra takes priority; the "filePaths" string list is only read when it is
			// absent.
			if (imgs == null) {
				// 获取图片地址
				this.imgPaths = intent.getStringArrayListExtra("filePaths");
				if (this.imgPaths == null || this.imgPaths.size() == 0) {
					// finish only schedules closing, so execution goes on to the empty check
					// below, which returns before any image is loaded.
					finish();
				}
			} else {
				this.imgPaths = getPhotos(imgs);
			}
		} catch (Exception e) {
			// Any error while reading the extras, such as a failed cast, closes the activity.
			finish();
		}

		initTitle();

		// 初始化ImageSwitcher
		mImageSwitcher = (ImageSwitcher) findViewById(R.id.imgswitcher_show_gallery);
		// 设置视图工厂
		mImageSwitcher.setFactory(this);
		// 设置的过度动画，可以替换成别的
		mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		// 没有图片可显示
		if (imgPaths == null || imgPaths.size() == 0) {
			finish();
			return;
		}

		// 显示第一张图
		new LoadImageThread4ImageSwitcher(imgPaths.get(0)).start();

		// 设置滑动翻页监听事件
		mImageSwitcher.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN is needed for the matching ACTION_UP to reach this
				// listener. Otherwise true is returned only when a page actually turns.
				int flag = 0;
				// 选择是按下还是抬起
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下时返回按下时的X坐标
					startX = (int) event.getX();
					flag = 1;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 抬起时返回抬起时的X坐标
					endX = (int) event.getX();
					if (Math.abs(startX - endX) > width) {
						int point = 1;
						// A finger moving right (endX greater than startX) goes back to the
						// previous image.
						if (startX - endX < 0) {
							point = -1;
						}
						curPosition += point;
						// Out-of-range moves are undone. For example, at index 0 a right swipe
						// gives -1, which is set back to 0 with the "first image" toast.
						if (curPosition == -1
								|| curPosition == imgPaths.size()) {
							curPosition -= point;
							if (point == 1) {
								Toast.makeText(ShowGalleryActivity.this,
										"已是最后一张", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ShowGalleryActivity.this,
										"已是第一张", Toast.LENGTH_SHORT).show();
							}
						} else {
							String path = imgPaths.get(curPosition);
							new LoadImageThread4ImageSwitcher(path).start();
							pb.setVisibility(View.VISIBLE);
							// Keeps the thumbnail strip in step. If this fires onItemSelected, the
							// equal-position check there skips a second load.
							mGallery.setSelection(curPosition);
							flag = 1;
						}
					}
				}
				return flag == 1;
			}
		});
	}

	private void initTitle() {
		// getIsAdmin may return null, so it is checked before unboxing.
		if (currentUser != null && currentUser.getIsAdmin() != null
				&& currentUser.getIsAdmin()) {
			initTopBarForBoth("图片详情", "封面",
					new HeaderLayout.onRightImageButtonClickListener() {

						@Override
						public void onClick() {
							getCarDetail();
						}
					});
		} else {
			initTopBarForLeft("图片详情");
		}
	}

	private void getCarDetail() {
		// The dialog is closed by the handler on message 0 or 2.
		showDialog(true);
		new Thread(){
			public void run() {
				try {
					BmobQuery<CarDetail> query = new BmobQuery<CarDetail>();
					// Asks the query to also fill the cUser field of the returned record.
					query.include("cUser");
					query.getObject(ShowGalleryActivity.this, carId,
							new GetListener<CarDetail>() {
								@Override
								public void onSuccess(CarDetail object) {
									cd = object;
									handler.sendEmptyMessage(1);
								}

								@Override
								public void onFailure(int code, String msg) {
									handler.sendEmptyMessage(0);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	private void updateCarImg() {
		// Uses the image on screen when the record arrives, which may differ from the one shown
		// when the button was pressed.
		String picUrl = imgPaths.get(curPosition);
		cd.setCarPic(picUrl);
		cd.update(ShowGalleryActivity.this, new UpdateListener() {

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Same guard as in onCreate, taken before the listeners below index into imgPaths.
		if (imgPaths == null || imgPaths.size() == 0) {
			finish();
			return;
		}
		// Runs each time the activity becomes visible, replacing the listeners and the adapter.
		// The touch handler can reach mGallery only after this has run.
		mGallery = (Gallery) findViewById(R.id.gallery_show_gallery);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (curPosition != position) {
					String path = imgPaths.get(position);
					new LoadImageThread4ImageSwitcher(path).start();
					pb.setVisibility(View.VISIBLE);
					curPosition = position;
				}
			}
		});

		mGallery.setAdapter(new BaseAdapter() {

			@SuppressLint("NewApi")
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View item = convertView;
				// Recycled item views are reused, but a new load thread starts for every getView
				// call.
				if (item == null) {
					item = View.inflate(ShowGalleryActivity.this,
							R.layout.gallery_item, null);
				}
				ImageView iv = (ImageView) item
						.findViewById(R.id.img_gallery_item);
				new LoadImageThread4ImageView(iv, imgPaths.get(position))
						.start();
				return item;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return imgPaths.get(position);
			}

			@Override
			public int getCount() {
				return imgPaths.size();
			}
		});

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (curPosition != position) {
					String path = imgPaths.get(position);
					new LoadImageThread4ImageSwitcher(path).start();
					pb.setVisibility(View.VISIBLE);
					curPosition = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 方法名:getPhotos 描述:获取图片地址<br>
	 */
	private ArrayList<String> getPhotos(ArrayList<CarImg> imgs) {
		// 获取图片地址
		if (imgs == null) {
			finish();
		}
		// Keeps the order of the CarImg list, so gallery positions match image positions.
		ArrayList<String> imgPaths = new ArrayList<String>();
		for (CarImg img : imgs) {
			imgPaths.add(img.getUrl());
		}
		return imgPaths;
	}

	@Override
	public View makeView() {
		// Called by ImageSwitcher to build its child views. They fill the switcher and scale the
		// picture to fit inside.
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return iv;
	}

	// 从网络或本地根据路径加载图片，并设置到ImageSwitcher中
	private class LoadImageThread4ImageSwitcher extends Thread {
		private String imgUrl;

		public LoadImageThread4ImageSwitcher(String url) {
			imgUrl = url;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			// Runs on this background thread. Only the posted runnable touches views.
			final Drawable drawable = NetUtil.asyncImageLoader
					.loadImageFromUrl(imgUrl);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Drops stale loads. After quick swipes from 0 to 1 to 2, a load for image 1
					// that finishes late is ignored, so the progress bar is hidden only by the
					// load that matches.
					if (!TextUtils.equals(imgUrl, imgPaths.get(curPosition))) {
						return;
					}
					// 根据屏幕宽高fit图，防止超过屏幕，显示不下
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Point size = new Point();
							getWindowManager().getDefaultDisplay()
									.getSize(size);
							// Shadows the width field; this is the full screen width, not the
							// swipe threshold.
							int width = size.x;
							int height = size.y;
							final float h = drawable.getBounds().height();
							final float w = drawable.getBounds().width();
							float scaleH = h / height;
							float scaleW = w / width;
							float bili = 0f;
							if (scaleH > 0 && scaleH >= scaleW) {
								bili = scaleH;
							}
							if (scaleW > 0 && scaleH < scaleW) {
								bili = scaleW;
							}
							// A drawable with empty bounds gives no ratio, so the layout stays as
							// it was.
							if (bili <= 0) {
								return;
							}
							final float finalBili = bili;
							// The layout change is posted because views may only be changed on the
							// main thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									mImageSwitcher
											.setLayoutParams(new RelativeLayout.LayoutParams(
													(int) (w / finalBili),
													(int) (h / finalBili)));
								}
							});
						}
					}.start();
					// The drawable is shown at once. The resize follows after the 100 ms delay in
					// the thread started above.
					mImageSwitcher.setImageDrawable(drawable);
					pb.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	// 从网络或本地根据路径加载图片，并设置到ImageView中
	private class LoadImageThread4ImageView extends Thread {
		private ImageView iv_icon;
		private String imgUrl;

		public LoadImageThread4ImageView(ImageView img, String imgUrl) {
			iv_icon = img;
			this.imgUrl = imgUrl;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			// Thumbnail loads have no position check. The result is always set on the ImageView
			// captured at creation.
			final Drawable drawable = NetUtil.asyncImageLoader
					.loadImageFromUrl(imgUrl);
			handler.post(new Runnable() {
				@Override
				public void run() {
					iv_icon.setImageDrawable(drawable);
				}
			});
		}
	}
}

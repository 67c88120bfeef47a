/*
 * Shows image file paths passed in the intent as swipeable, zoomable pages, one page per path,
 * opening at the requested position. Each page view is built lazily by the pager adapter and kept
 * in a soft-reference cache by position. The helpers for the loading overlay, the progress text
 * and the image swap look pages up in that cache and do nothing once a page is gone. Bitmaps are
 * decoded on a shared five-thread pool and posted back with runOnUiThread. A background download
 * task fetches each image and swaps in the result when it completes. A long press offers to copy
 * the shown file to external storage, and a single tap closes the screen.
 */
package com.torbetec.car.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torbetec.car.album.ZoomImageView;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.view.CustomDialog;
import com.yonyou.sns.im.entity.YYMessage;
import com.yonyou.sns.im.entity.YYMessageContent;
import com.yonyou.sns.im.log.YYIMLogger;
import com.yonyou.sns.im.util.common.DensityUtils;
import com.yonyou.sns.im.util.common.FileUtils;
import com.yonyou.sns.im.util.common.LocalBigImageUtil;
import com.yonyou.sns.im.util.common.ToastUtil;
import com.yonyou.sns.im.util.common.YMStorageUtil;
import com.yonyou.sns.im.util.message.MessageResDownloadTask;
import com.yonyou.sns.im.util.message.ResHttpCallBack;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * 图片放大展示
 */
public class ImagePagerActivity extends BaseActivity {
    /**
     * init replaces this with the intent's "photos" list; the adapter's page count and every page
     * lookup read it.
     */
    private ArrayList<String> mPhotos = new ArrayList<String>();
    public final static String EXTRA_IMAGE_CHATS = "EXTRA_IMAGE_CHATS";
    public final static String EXTRA_IMAGE_CURID = "EXTRA_IMAGE_CURID";

    /**
     * Read from the "position" extra, defaulting to 0; onCreate treats a negative value as 0
     * before selecting the page.
     */
    private int mPosition;// 当前显示的图片位置
    private ViewPager viewPager;
    private boolean isAdmin = false;
    private CarDetail car;
    private Context mContext;
    /**
     * Fixed pool of five threads that decodes bitmaps off the UI thread; onDestroy calls
     * shutdownNow on it, which interrupts running decodes and drops queued ones.
     */
    private ExecutorService updateImageTask = Executors.newFixedThreadPool(5);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepager);
        viewPager = (ViewPager) findViewById(R.id.image_pager);
        // init must run before the adapter is set, because getCount reads mPhotos; a position of
        // -1 opens page 0, and false jumps there without a scroll animation.
        init();
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(mPosition < 0 ? 0 : mPosition, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateImageTask.shutdownNow();
    }

    private void init() {
        mPhotos = getIntent().getStringArrayListExtra("photos");
        System.out.println("mPhotos    size    " + mPhotos.size());
        mPosition = getIntent().getIntExtra("position", 0);

        // Admin status is taken from the current user only when a "cd" car extra is present;
        // otherwise it stays false.
        if (getIntent().hasExtra("cd")) {
            if (currentUser != null && currentUser.getIsAdmin() != null) {
                isAdmin = currentUser.getIsAdmin();
            }
            car = (CarDetail) getIntent().getSerializableExtra("cd");
        } else {
            isAdmin = false;
        }

    }

    /**
     * initshowImageDialog builds a new dialog on each long press that finds no dialog showing, and
     * the isShowing check keeps a second press from stacking dialogs.
     */
    private Dialog imageDialog;

    /**
     * Inflates the page for one position and wires its gestures. A non-empty path is shown from
     * the local file at once and starts a compressed download. The original button starts an
     * uncompressed download for the same path.
     */
    private View initView(final int position) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.fragment_lazyimage, null);
        View downLoadContainer = view.findViewById(R.id.loading_image_layout);
        // Returning true consumes every touch on the loading overlay, so the zoom view underneath
        // gets no gestures while a download is shown.
        downLoadContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //捕捉事件，不采取任何处理
                return true;
            }
        });
        final Button originalViewBtn = (Button) view.findViewById(R.id.image_view_original_btn);
        originalViewBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDownLoadView(position);
                // Passing false asks the task for the original file, which is shown with its
                // orientation corrected once the download succeeds.
                new ResourceDownloadTask().execute(mPhotos.get(position), position, Boolean.valueOf(false));
            }
        });

        final ZoomImageView zoomImage = (ZoomImageView) view
                .findViewById(R.id.zoom_image_view);
        zoomImage.addZoomLongClickListener(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                if (imageDialog == null || !imageDialog.isShowing()) {
                    initshowImageDialog(mPhotos.get(position));
                    imageDialog.show();
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a confirmed single tap, one that is not part of a double tap, closes the
                // viewer.
                finish();
                return true;
            }

        });

        // The original button is shown for any non-null path, but an empty string skips both the
        // local load and the download.
        if (mPhotos.get(position) != null) {
            originalViewBtn.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(mPhotos.get(position))) {
                showImage(mPhotos.get(position), zoomImage, true);

                showDownLoadView(position);
                new ResourceDownloadTask().execute(mPhotos.get(position), position, Boolean.valueOf(true));
            }

        }

        return view;
    }

    /**
     * Sets a screen-sized placeholder at once, then decodes the file on the pool at screen size.
     * When isOriginal is set and the file reports a rotation above 0 degrees, the bitmap is
     * rotated and posted a second time. The page therefore shows the unrotated image first and the
     * upright one after it.
     */
    private void showImage(final String path, final ZoomImageView zoomImage, final boolean isOriginal) {
        final int screenWidth = DensityUtils.getScreenWidth(ImagePagerActivity.this);
        final int screenHeight = DensityUtils.getScreenHeight(ImagePagerActivity.this);
        zoomImage.setImageBitmap(LocalBigImageUtil.getBitmapFromResource(getResources(), R.drawable.album_photo_default, screenWidth, screenHeight));
        updateImageTask.submit(new Runnable() {

            @Override
            public void run() {
                final Bitmap imgbitmap;
                if (TextUtils.isEmpty(path)) {
                    imgbitmap = null;
                } else {
                    imgbitmap = LocalBigImageUtil.getBitmapFromFile(path, screenWidth, screenHeight);
                }

                if (imgbitmap != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            zoomImage.setImageBitmap(imgbitmap);
                        }
                    });
                    if (isOriginal) {
                        int degree = LocalBigImageUtil.readPictureDegree(path);
                        if (degree > 0) {
                            final Bitmap originalImg = LocalBigImageUtil.rotateBitmap(imgbitmap, degree);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    zoomImage.setImageBitmap(originalImg);
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    /**
     * Page views keyed by position, held softly so the collector may reclaim them under memory
     * pressure; a cleared or absent entry makes the adapter rebuild the page and makes the
     * overlay, progress and swap helpers skip their work.
     */
    SparseArray<SoftReference<View>> viewCache = new SparseArray<SoftReference<View>>();

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page still held in the cache is returned as is, without being added to the
            // container again; otherwise it is built, added and cached.
            View view = (viewCache.get(position) == null ? null : viewCache
                    .get(position).get());
            if (view == null) {
                view = initView(position);
                container.addView(view);
                viewCache.put(position, new SoftReference<View>(view));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view, freeing the zoom image's bitmap and clearing the soft reference
            // mean the next instantiateItem for this position builds a fresh page.
            View view = (viewCache.get(position) == null ? null : viewCache
                    .get(position).get());
            if (view != null) {
                container.removeView(view);
                ZoomImageView zoomImage = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
                zoomImage.recycle();
                viewCache.get(position).clear();
            }

        }

    }

    /**
     * Shows the overlay with blank progress text and hides the original button, so it cannot be
     * pressed while a download runs.
     */
    private void showDownLoadView(int position) {
        View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
        if (view != null) {
            View downLoadContainer = view.findViewById(R.id.loading_image_layout);
            downLoadContainer.setVisibility(View.VISIBLE);
            TextView textProcess = (TextView) view.findViewById(R.id.loading_image_process);
            textProcess.setText("");
            view.findViewById(R.id.image_view_original_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the overlay and clears the text but leaves the original button hidden.
     */
    private void hideDownLoadView(int position) {
        View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
        if (view != null) {
            View downLoadContainer = view.findViewById(R.id.loading_image_layout);
            downLoadContainer.setVisibility(View.GONE);
            TextView textProcess = (TextView) view.findViewById(R.id.loading_image_process);
            textProcess.setText("");
        }
    }

    /**
     * Called with the downloaded path after a successful download. The isShutdown check keeps
     * submit from throwing RejectedExecutionException if the activity was destroyed before the
     * download finished. Decoding and rotation then follow showImage, without resetting the
     * placeholder.
     */
    private void changeToOriginalImage(final String path, final int position, final boolean isOriginal) {
        View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
        if (view != null && !updateImageTask.isShutdown()) {
            final ZoomImageView zoomImage = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
            updateImageTask.submit(new Runnable() {

                @Override
                public void run() {
                    int screenWidth = DensityUtils.getScreenWidth(ImagePagerActivity.this);
                    int screenHeight = DensityUtils.getScreenHeight(ImagePagerActivity.this);
                    final Bitmap imgbitmap;

                    if (TextUtils.isEmpty(path)) {
                        imgbitmap = null;
                    } else {
                        imgbitmap = LocalBigImageUtil.getBitmapFromFile(path, screenWidth, screenHeight);
                    }

                    if (imgbitmap != null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                zoomImage.setImageBitmap(imgbitmap);
                            }
                        });
                        if (isOriginal) {
                            int degree = LocalBigImageUtil.readPictureDegree(path);

                            if (degree > 0) {
                                final Bitmap originalImg = LocalBigImageUtil.rotateBitmap(imgbitmap, degree);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        zoomImage.setImageBitmap(originalImg);
                                    }
                                });

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes text such as "25%" into the page's progress label, and does nothing if the page is no
     * longer cached.
     */
    private void changeProgress(String num, int position) {
        View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
        if (view != null) {
            TextView textProcess = (TextView) view.findViewById(R.id.loading_image_process);
            textProcess.setText(num);
        }
    }

    /**
     * Copies the file at url, keeping its file name, into an "image" folder under the external
     * directory. An empty url or a failed directory check aborts without feedback. After a
     * successful copy a toast shows the new path and a broadcast asks the media scanner to index
     * the copy.
     */
    private void initshowImageDialog(final String url) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        builder.setTitle(R.string.zoom_image_save_title);
        builder.setMessage(R.string.zoom_image_save);

        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String sdPath = YMStorageUtil.getExternalDir().getPath() + File.separator
                                + "yonyouIM"
                                + File.separator
                                + "image";
                        if (TextUtils.isEmpty(url) || !YMStorageUtil.checkDirPath(sdPath)) {
                            return;
                        }
                        File file = new File(url);
                        final String newPath = sdPath + File.separator + file.getName();
                        if (FileUtils.copyFile(url, newPath)) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.showShort(ImagePagerActivity.this, "图片已保存到：" + newPath);
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newPath)));
                                }
                            });
                        }
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        // Creating the dialog here lets the long-press handler call show right after this method
        // returns.
        imageDialog = builder.create();
    }

    /**
     * doInBackground reads its parameters in order: the page's photo path, the page position, then
     * the compress flag. The path is downloaded as the content of a message entity.
     */
    class ResourceDownloadTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // The path becomes the content of a new message entity, and that content's file size
            // later drives the progress percentage.
            YYMessage entity = new YYMessage(new YYMessageContent((String) params[0], 0));
            // Position and flag arrive as Object (an Integer and a Boolean from execute), so each
            // is converted through its string form.
            final int position = Integer.parseInt(String.valueOf(params[1]));
            final boolean isCompress = Boolean.parseBoolean(String.valueOf(params[2]));
            YYMessageContent content = entity.getChatContent();
            final int fileSize = (int) content.getFileSize();
            MessageResDownloadTask downloadTask = new MessageResDownloadTask();
            downloadTask.setCallBack(new ResHttpCallBack.ResDownloadCallBack() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, final String path) {
                    YYIMLogger.d("下载成功！");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideDownLoadView(position);
                            // A compressed download (isCompress true) is shown without rotation
                            // correction; an original one is shown with it.
                            changeToOriginalImage(path, position, !isCompress);
                        }
                    });
                }

                @Override
                public void onProgress(final int bytesWritten, final int totalSize) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The percentage is computed against the content's file size, not
                            // totalSize: 512 of 2048 bytes gives 25. A size of 0 shows 0% instead
                            // of dividing by zero, and 100L keeps the product in long range.
                            long downloadPercent = fileSize > 0 ? bytesWritten * 100L / fileSize : 0;
                            changeProgress(downloadPercent + "%", position);
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // On failure the overlay is hidden and the progress text cleared,
                            // while the original button stays hidden.
                            hideDownLoadView(position);
                            changeProgress("", position);
                        }
                    });
                    YYIMLogger.d(throwable);
                }
            });
            // 0 = compressed image, 1 = original file
            downloadTask.syncDownLoad(ImagePagerActivity.this, entity, (isCompress ? 0 : 1));
            return null;
        }
    }

}

/*
 * Lists the device's image folders as a grid of albums, hands the chosen album to PhotoActivity,
 * then passes that activity's path list on as its own result. In onCreate, getPhotoAlbum scans the
 * external MediaStore image table once and groups the rows by bucket. Loader threads started by
 * loadImage for the visible cells fetch each album's cover thumbnail and label and post them back
 * through the main-thread handler. Request code 4 ties the launch to onActivityResult.
 */
package com.torbetec.car.multiselectpic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetec.car.activity.R;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.utils.AlbumHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoAlbumActivity extends Activity {

    private GridView aibumGV;
    /**
     * The order matters: getPhotoAlbum reads columns by index, 1 for the file path, 3 for the row
     * ID, 4 for the bucket ID and 5 for the bucket name.
     */
    private static final String[] STORE_IMAGES = { Media.DISPLAY_NAME,
            Media.DATA, Media.LONGITUDE, Media._ID, Media.BUCKET_ID,
            Media.BUCKET_DISPLAY_NAME };
    AlbumHelper helper;
    private List<PhotoAibum> aibumList;
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        aibumGV = (GridView) findViewById(R.id.album_gridview);
        aibumList = getPhotoAlbum();
        aibumGV.setAdapter(new PhotoAibumAdapter(aibumList, this));
        aibumGV.setOnItemClickListener(aibumClickListener);
    }
    AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent(PhotoAlbumActivity.this,
                    PhotoActivity.class);
            // The album, with its full photo list, travels as a Serializable extra, so the cast
            // needs PhotoAibum to be serializable.
            intent.putExtra("aibum", (Serializable) aibumList.get(position));
            startActivityForResult(intent, 4);
        }
    };

    /**
     * The last visible range handed to loader threads, used by loadImage to skip a rescan when the
     * grid has not scrolled.
     */
    private volatile int firstVisible = -1;
    private volatile int lastVisible = -1;

    /**
     * Starts a background thread that waits for the album grid's children, skips the run if the
     * visible range matches the last one, and starts one LoadImageThread per visible cell with
     * that cell's image and name views.
     */
    public void loadImage() {
        new Thread() {
            public void run() {
                // 返回的是你屏幕的第一个可见的item代表的数组索引
               
                int startindex = aibumGV.getFirstVisiblePosition();
                if (startindex == firstVisible) {
                	return;
                }
               
                int count = aibumGV.getChildCount();
                int tmp=0;
                // 等待GridView完成布局，最多重试三次
                while(count==0){
                	try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                	count = aibumGV.getChildCount();
                	tmp++;
                	if(tmp>2){
                		if(count==0){
                			return;
                		}else{
                			break;
                		}
                	}
                }
                if (lastVisible == startindex + count) {
                	return;
                }
                firstVisible = startindex;
                lastVisible = startindex + count;
                // Child i shows album startindex + i, e.g. a first visible position of 4 with 6
                // children loads albums 4 through 9.
                for (int i = 0; i < count; i++) {
                    // 计算当前position ，第一个可见item代表的数据索引加上i
                    int currentpostion = startindex + i;
                    // 返回与屏幕当前position相对应的item
                    View view = aibumGV.getChildAt(i);
                    if (view != null) {
                    	ImageView iv = (ImageView) view.findViewById(R.id.photoalbum_item_image);
                    	TextView tv = (TextView) view.findViewById(R.id.photoalbum_item_name);
                        new LoadImageThread(iv,tv, currentpostion).start();
                    } else {
                        // A child missing at this moment gets one more look after a second, and
                        // its position is skipped if it is still absent.
                        try {
                            Thread.sleep(1000);
                            view = aibumGV.getChildAt(i);
                            if (view != null) {
                            	ImageView iv = (ImageView) view.findViewById(R.id.photoalbum_item_image);
                            	TextView tv = (TextView) view.findViewById(R.id.photoalbum_item_name);
                                new LoadImageThread(iv,tv, currentpostion).start();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }
    class LoadImageThread extends Thread {
        private ImageView iv;
        private TextView tv;
        private int position; 
        public LoadImageThread(ImageView iv, TextView tv, int position) {
            this.iv = iv;
            this.tv = tv;
            this.position = position;
        }

        @Override
        public void run() {
            // getBitmap holds the row ID of the first image seen in the bucket, so that image's
            // system micro thumbnail becomes the album cover.
            final Bitmap bitmap = MediaStore.Images.Thumbnails
                    .getThumbnail(CarApp.appContext.getContentResolver(), aibumList.get(position).getBitmap(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
            // The label is the bucket name followed by the photo count in parentheses, e.g.
            // "Camera ( 12 )".
            final String text = aibumList.get(position).getName()+" ( "+aibumList.get(position).getCount()+" )";
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iv.setImageBitmap(bitmap);
                    tv.setText(text);
                }
            });
        }
    }
    /**
     * Groups every external image row by bucket ID into one PhotoAibum per folder, each holding a
     * PhotoItem per image in cursor order.
     */
    private List<PhotoAibum> getPhotoAlbum() {
        List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();

        Cursor cursor = Media.query(getContentResolver(),
                Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);

        Map<String, PhotoAibum> countMap = new HashMap<String, PhotoAibum>();
        String path, id, dir_id, dir;
        PhotoAibum pa;
        while (cursor.moveToNext()) {
            path = cursor.getString(1);
            id = cursor.getString(3);
            dir_id = cursor.getString(4);
            dir = cursor.getString(5);
            // The first row of a bucket creates its album with count "1" and that row's image as
            // the cover; each later row appends a PhotoItem and raises the count, which is stored
            // as text, so "1" becomes "2".
            if (!countMap.containsKey(dir_id)) {
                pa = new PhotoAibum();
                pa.setName(dir);
                pa.setBitmap(Integer.parseInt(id));// 使用第一张图片作为相册头像
                pa.setCount("1");
                pa.getBitList()
                        .add(new PhotoItem(Integer.valueOf(id), path));
                countMap.put(dir_id, pa);
            } else {
                pa = countMap.get(dir_id);
                pa.setCount(String.valueOf(Integer.parseInt(pa.getCount()) + 1));
                pa.getBitList().add(
                        new PhotoItem(Integer.valueOf(id), path));
            }
        }
        cursor.close();
        // The HashMap's iteration order sets the order of albums in the grid, so they are not
        // sorted by name or size.
        Iterator<String> it = countMap.keySet().iterator();
        while (it.hasNext()) {
            aibumList.add(countMap.get(it.next()));
        }
        return aibumList;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's successful result counts, and a cancelled pick leaves this screen
        // open; when a path list is present, the same intent goes back to this activity's caller
        // and the screen closes.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            if (data != null) {
            	ArrayList<String> paths = data.getStringArrayListExtra("paths");
            	if (paths != null) {
                    setResult(RESULT_OK, data);
                    this.finish();
                } else {
                    Toast.makeText(this, "数据丢失", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

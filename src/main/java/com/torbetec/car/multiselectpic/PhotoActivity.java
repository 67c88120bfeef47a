/*
 * Shows one album's photos in a grid, lets the user tick several of them, and returns the ticked
 * file paths to its caller. The album arrives as a serializable extra. PhotoAdappter draws and
 * toggles the cells and calls back onCheck through its static listener. onCheck pulls the
 * adapter's selection list into paths and, when its size changes, rebuilds the horizontal strip of
 * chosen pictures at the bottom. Tapping a strip picture opens it full size, and the confirm
 * button ends the activity with RESULT_OK and the list under "paths".
 */
package com.torbetec.car.multiselectpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.torbetec.car.activity.R;

import java.util.ArrayList;

public class PhotoActivity extends Activity implements PhotoAdappter.SelectListener {
    private GridView gv;
    private PhotoAibum aibum;
    private PhotoAdappter adapter;
    private Button btn_sure;
    /**
     * Starts as an empty list, so confirming before any tick returns no paths; after the first
     * onCheck it refers to the very list object the grid adapter adds to and removes from.
     */
    private ArrayList<String> paths = new ArrayList<String>();

    private boolean isRunning = true;
    private Handler handler = new Handler();
    private GridView gl_bottom;
    private ShowPicAdapter gl_adapter;
    protected int curFirst = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum_gridview);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        // getExtras() must not be null here, so the caller has to put a PhotoAibum under "aibum"
        // or this line throws.
        aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
        gv = (GridView) findViewById(R.id.photo_gridview);
        gl_bottom = (GridView) findViewById(R.id.gl_bottom);
        // A null thumbnail list puts the adapter in album mode, where its cells are built from
        // this album's photo list.
        adapter = new PhotoAdappter(this, aibum, null);
        // listener is static on the adapter class, so this instance replaces whichever activity
        // registered before it; onDestroy clears it only if it still points here.
        adapter.listener = this;
        gv.setAdapter(adapter);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The list goes into the result as it stands, and PhotoAlbumActivity reads it back
                // with getStringArrayListExtra.
                data.putExtra("paths", paths);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        gl_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Strip positions index the same paths list the strip adapter holds, so the tapped
                // item is a file path that ShowBigPic opens.
                String path = gl_adapter.getItem(position);
                Intent intent = new Intent(PhotoActivity.this , ShowBigPic.class);
                intent.putExtra("path", path);
                startActivity(intent);
            }
        });
    }
    /**
     * The last visible range handed to loader threads; written from loadImage's background thread
     * and compared there to skip a rescan when the grid has not scrolled.
     */
    private volatile int firstVisible = -1;
    private volatile int lastVisible = -1;
    /**
     * Starts a background thread that finds the grid's visible cells and starts one
     * LoadImageThread per cell; it returns early when the first visible position or the end of the
     * range matches the last run.
     */
    public void loadImage() {
        new Thread() {
            public void run() {
                // 返回的是你屏幕的第一个可见的item代表的数组索引

                int startindex = gv.getFirstVisiblePosition();
                if (startindex == firstVisible) {
                    return;
                }

                // Zero children means the grid has not been laid out yet; the loop sleeps a second
                // per try and gives up after the third try that still finds none.
                int count = gv.getChildCount();
                int tmp = 0;
                // 等待GridView完成布局，最多重试三次
                while (count == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count = gv.getChildCount();
                    tmp++;
                    if (tmp > 2) {
                        if (count == 0) {
                            return;
                        } else {
                            break;
                        }
                    }
                }
                if (lastVisible == startindex + count) {
                    return;
                }
                firstVisible = startindex;
                lastVisible = startindex + count;
                // Child i shows adapter position startindex + i, e.g. a first visible position of
                // 12 with 9 children loads positions 12 through 20.
                for (int i = 0; i < count; i++) {
                    // 计算当前position ，第一个可见item代表的数据索引加上i
                    int currentpostion = startindex + i;
                    // 返回与屏幕当前position相对应的item
                    PhotoGridItem item = (PhotoGridItem) gv.getChildAt(i);
                    if (item != null) {
                        new LoadImageThread(item, currentpostion).start();
                    } else {
                        try {
                            Thread.sleep(1000);
                            if (item != null) {
                                new LoadImageThread(item, currentpostion).start();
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
        private PhotoGridItem item;
        private int position;

        public LoadImageThread(PhotoGridItem item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void run() {
            try {
                    boolean flag;
                    // The file is decoded twice, first for bounds only to read its height, then
                    // subsampled; a 1800-pixel-tall photo gives 1800 / 90 = 20, which the decoder
                    // rounds down to 16, while heights under 180 give 0 or 1 and decode at full
                    // size.
                    String filePath = aibum.getBitList().get(position).getPath();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, opts);
                    int ih = opts.outHeight;
                    int scale = ih / 90;
                    opts.inSampleSize = scale;
                    opts.inJustDecodeBounds = false;
                    // RGB_565 stores two bytes per pixel instead of four, halving each thumbnail's
                    // memory at the cost of alpha.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    final Bitmap bitmap = Bitmap.createBitmap(BitmapFactory.decodeFile(filePath, opts));
                    flag = aibum.getBitList().get(position).isSelect();
                    // Views may only be touched on the main thread, so the bitmap and the album's
                    // stored selection flag are posted through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            item.SetBitmap(bitmap);
                            item.setChecked(flag);
                            System.out.println(position);
                            
                        }
                    });
               
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sizes the bottom strip as one row with a column per selected path: its width is size * 110
     * dp, so 3 picks at density 2 give 660 px with 150 px columns. It also shows the count on the
     * confirm button, creating the strip adapter on first use and handing it the current list
     * afterwards.
     */
    private void inite(){
        int size = paths.size();
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        float density = dm.density;  
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (size * 110 * density) , ViewGroup.LayoutParams.FILL_PARENT);
        btn_sure.setText("确定"+"("+paths.size()+")");
        int tmplei = (int) (75 * density);
        if(gl_adapter == null){
            gl_adapter = new ShowPicAdapter(PhotoActivity.this, paths, tmplei);
            gl_bottom.setAdapter(gl_adapter);
        }else{
            gl_adapter.setFilePaths(paths);
        }
        gl_bottom.setLayoutParams(params);
        gl_bottom.setColumnWidth(tmplei);
        gl_bottom.setHorizontalSpacing(10);
        gl_bottom.setStretchMode(GridView.NO_STRETCH);
        gl_bottom.setNumColumns(size);
    }
    private int selectedNumber = 0;
    /**
     * Runs on every toggle. The strip is rebuilt only when the selection count differs from the
     * last count seen, and that work is posted so it runs after the click handler has returned.
     */
    private void checkSelect() {
        System.out.println("checkSelect >>>");
        paths = adapter.getSelectPaths();
        if(selectedNumber != paths.size()){
            System.out.println("selectedNumber >>>"+selectedNumber + " paths.size() ===  " + paths.size());
            selectedNumber = paths.size();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    inite();
                    gl_adapter.notifyDataSetChanged();
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        isRunning = false;
        // Clearing the static listener stops the adapter from calling back into a destroyed
        // activity, while a newer activity that already took the listener keeps it.
        if (adapter != null && adapter.listener == this) {
            adapter.listener = null;
        }
        super.onDestroy();

    }
    @Override
    public void onCheck() {
        checkSelect();
    }
}

/*
 * Feeds a GridView of photo cells in one of two modes. With no thumbnail list it shows the album's
 * photos by decoding their files; otherwise it shows system micro thumbnails looked up by photo
 * ID. Each bind starts a loader thread whose result is posted back to the main thread. Tapping a
 * cell toggles its path in a selection list, which the hosting activity reads through
 * getSelectPaths after the static listener's onCheck fires.
 */
package com.torbetec.car.multiselectpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class PhotoAdappter extends BaseAdapter {

    /**
     * Selected file paths in the order they were tapped; a path appears at most once because a tap
     * on a path already present removes it.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    private Context context;
    private PhotoAibum aibum;
    private ArrayList<PhotoItem> gl_arr;
    private Handler handler = new Handler();

    public PhotoAdappter(Context context, PhotoAibum aibum, ArrayList<PhotoItem> gl_arr) {
        this.context = context;
        this.aibum = aibum;
        this.gl_arr = gl_arr;
    }

    @Override
    public int getCount() {
        // The mode decides the source: the album's photo list when gl_arr is null, the thumbnail
        // list otherwise, and getItem follows the same rule.
        return gl_arr == null ? aibum.getBitList().size() : gl_arr.size();
    }

    @Override
    public PhotoItem getItem(int position) {
        return gl_arr == null ? aibum.getBitList().get(position) : gl_arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused through convertView, so every bind has to reset the click listener and
        // the loader tag.
        PhotoGridItem item;
        if (convertView == null) {
            item = new PhotoGridItem(context);
            item.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
        } else {
            item = (PhotoGridItem) convertView;
        }
        final PhotoGridItem itemRef = item;
        // The listener is replaced on every bind so a recycled cell acts on its current position.
        // The toggle follows whether the path is already in the selected-path list.
        itemRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = aibum.getBitList().get(position).getPath();
                if(paths.contains(path)){
                    itemRef.setChecked(false);
                    paths.remove(path);
                }else{
                    itemRef.setChecked(true);
                    paths.add(path);
                }
                listener.onCheck();
            }
        });
        
        LoadImageThread loader = new LoadImageThread(item, position);
        // The tag marks the newest loader for this cell; when a loader's post finds a different
        // tag, the cell has been rebound, and the stale bitmap is dropped.
        item.setTag(loader);
        loader.start();
        return item;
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
            if (gl_arr == null) {
                boolean flag;
                String filePath = aibum.getBitList().get(position).getPath();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, opts);
                int ih = opts.outHeight;
                // Height over 90 sets the subsampling, e.g. 1800 / 90 = 20, which the decoder
                // rounds down to 16; heights under 180 give 0 or 1 and decode at full size.
                int scale = ih / 90;

                opts.inSampleSize = scale;
                opts.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeFile(filePath, opts);
                // A file that fails to decode leaves null, which is passed on as is instead of
                // being copied.
                final Bitmap bitmap = decoded == null ? null : Bitmap.createBitmap(decoded);
                flag = aibum.getBitList().get(position).isSelect();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (item.getTag() != LoadImageThread.this) {
                            return;
                        }
                        item.SetBitmap(bitmap);
                        // The cell shows ticked if the album item was stored as selected or its
                        // path is already in this adapter's selection.
                        item.setChecked(flag || paths.contains(filePath));
                        
                    }
                });
            } else {
                // The thumbnail mode asks the media store for the micro thumbnail of the item's
                // photo ID and does no file decoding of its own.
                final Bitmap thumbnail = MediaStore.Images.Thumbnails
                        .getThumbnail(context.getContentResolver(), gl_arr.get(position).getPhotoID() , MediaStore.Images.Thumbnails.MICRO_KIND, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (item.getTag() != LoadImageThread.this) {
                            return;
                        }
                        item.SetBitmap(thumbnail);
                    }
                });
                
            }
        }
    }
    /**
     * Returns the live list, not a copy, so callers see every later toggle.
     */
    public ArrayList<String> getSelectPaths(){
        return  paths;
    }
    /**
     * One listener is shared by every adapter instance, and it must be set before any cell is
     * tapped because onClick calls it without a check.
     */
    public static SelectListener listener = null;
    public interface SelectListener{
        public void onCheck();
    }
}

/*
 * Backs the bottom strip of selected pictures, where each position is one file path. Each path is
 * drawn as a square ImageView of size pixels whose background is the file decoded at reduced
 * resolution. The list is held by reference, so setFilePaths or addFilePath changes what getCount
 * and getItem report, and the owner calls notifyDataSetChanged to redraw.
 */
package com.torbetec.car.multiselectpic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ShowPicAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<String> filePaths;
    /**
     * Side length of each cell in pixels, also the target height for subsampling.
     */
    private int size;
    public ShowPicAdapter(Context context, ArrayList<String> filePaths, int size) {
        this.context = context;
        this.size = size;
        this.filePaths = filePaths;
    }
    public void setFilePaths(ArrayList<String> filePaths) {
        this.filePaths = filePaths;
    }
    /**
     * A null list is replaced with a new one holding just this path.
     */
    public void addFilePath(String path){
        if(filePaths == null){
            filePaths = new ArrayList<String>();
            filePaths.add(path);
        }else{
            filePaths.add(path);
        }
    }
    @Override
    public int getCount() {
        // A null list counts as empty, and getItem returns null for it.
        return filePaths == null ? 0 : filePaths.size();
    }

    @Override
    public String getItem(int position) {
        return filePaths == null ? null : filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a new ImageView and decodes the file again.
        ImageView imgView = new ImageView(context);
        String filePath = filePaths.get(position);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        float ih = opts.outHeight;
        float scale = ih / size;
        // The height ratio is rounded up so the decoded height does not exceed the cell by more
        // than the decoder's rounding: 1000 / 150 = 6.67 becomes 7, which the decoder rounds down
        // to 4.
        opts.inSampleSize =(int)Math.ceil(scale);
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }else {
            imgView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }     
        // Square AbsListView params make every cell size by size pixels, matching the column width
        // the activity sets on the grid.
        imgView.setLayoutParams(new AbsListView.LayoutParams(size,size));
        return imgView;
    }

}

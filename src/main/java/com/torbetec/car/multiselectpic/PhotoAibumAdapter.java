/*
 * Adapter for album cells. Each bind sets the label at once, clears the image, then starts a
 * thread that fetches the cover's micro thumbnail from MediaStore and posts the result back
 * through the handler. The album stored as the image view's tag ties each result to the bind that
 * asked for it.
 */
package com.torbetec.car.multiselectpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetec.car.activity.R;

import java.util.List;

/**
 * Album cells: the cover thumbnail and "name ( count )".
 */
public class PhotoAibumAdapter extends BaseAdapter {
	private List<PhotoAibum> aibumList;
	private Context context;
	/**
	 * Bound to the thread that builds the adapter; posted runnables run there, which must be the
	 * UI thread for setImageBitmap.
	 */
	private Handler handler = new Handler();

	public PhotoAibumAdapter(List<PhotoAibum> aibumList, Context context) {
		this.aibumList = aibumList;
		this.context = context;
	}

	public int getCount() {
		return aibumList.size();
	}

	public PhotoAibum getItem(int position) {
		return aibumList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_item, parent, false);
		}
		final PhotoAibum aibum = aibumList.get(position);
		final ImageView iv = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
		TextView tv = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
		tv.setText(aibum.getName() + " ( " + aibum.getCount() + " )");
		// Clearing first stops a recycled cell from showing the previous album's cover while the
		// new one loads.
		iv.setImageBitmap(null);
		iv.setTag(aibum);
		new Thread() {
			public void run() {
				final Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
						aibum.getBitmap(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
				handler.post(new Runnable() {
					public void run() {
						// By now the cell may have been rebound to another album. The identity
						// check drops a stale thumbnail instead of painting it over the newer one.
						if (iv.getTag() == aibum) {
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
		return convertView;
	}
}

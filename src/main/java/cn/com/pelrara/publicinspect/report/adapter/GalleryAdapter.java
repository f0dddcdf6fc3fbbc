/*
 * Adapts a list of media items into 128-pixel gallery cells. Each item's local image file is
 * decoded at a reduced size, and the decoded bitmaps are kept in an array indexed by position. The
 * list is held by reference. notifyDataSetChanged recycles every cached bitmap and resizes the
 * cache to the list's current size before the gallery redraws.
 */
package cn.com.pelrara.publicinspect.report.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	
	private Context					context;
	private ArrayList<MultimediaBO>	displayList;	
	private ArrayList<MultimediaBO>	mediaList;
	/**
	 * One slot per list position; a null or recycled slot is decoded again on the next getView.
	 */
	private Bitmap[]				bitmapCache;

	public GalleryAdapter(Context context, ArrayList<MultimediaBO> list) {
		this.context = context;
		this.mediaList = list;
		refreshData();
	}

	@Override
	public int getCount() {
		return displayList.size();
	}

	@Override
	public MultimediaBO getItem(int position) {
		return displayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			if (bitmapCache.length > 0) {
				for (Bitmap bitmap : bitmapCache) {
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
		} catch (Exception exp) {
			Logger.error("GalleryAdapter", "notifyDataSetChanged", exp);
		}
		// If the size is unchanged the array is kept, and getView replaces its recycled bitmaps
		// lazily.
		refreshData();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = null;
		if (convertView == null || !(convertView instanceof ImageView)) {
			img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setLayoutParams(new Gallery.LayoutParams(128, 128));
			img.setBackgroundResource(R.drawable.gallery_background);
		} else {
			img = (ImageView) convertView;
		}
		try {
			File f = new File(displayList.get(position).getFile());
			if (f.exists()) {
				if (bitmapCache[position] == null
						|| bitmapCache[position].isRecycled()) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(displayList.get(position).getFile(), op);
					int picWidth = op.outWidth;
					int picHeight = op.outHeight;
					op.inJustDecodeBounds = false;
					// The sample size is the larger side divided by 128, rounded up from one
					// decimal. A 1024-pixel side gives 80, so 8; a 1000-pixel side gives 78, so 8;
					// a 100-pixel side gives 7, so 1.
					int wgh = picWidth > picHeight ? picWidth : picHeight;
					wgh = wgh * 10 / 128;
					op.inSampleSize = wgh % 10 == 0 ? wgh / 10 : wgh / 10 + 1;
					Bitmap bitmap = BitmapFactory.decodeFile(displayList.get(position).getFile(),
							op);
					bitmapCache[position] = bitmap;
				}
				img.setImageBitmap(bitmapCache[position]);
			}
		} catch (Throwable e) {
			img.setImageResource(R.drawable.media_to_download);
			Logger.error("GalleryAdapter", "getView" + e.getMessage());
		} 
		return img;
	}

	private void refreshData() {
		this.displayList = mediaList;
		if (bitmapCache == null
				|| bitmapCache.length != displayList.size()) {
			bitmapCache = new Bitmap[displayList.size()];
		}
	}
	
}

package cn.com.pelrara.publicinspect.report.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;

import java.util.ArrayList;

/**
 * Adapts a list of video items into gallery cells, each an ImageView showing the video's micro
 * thumbnail from the Android media store. The list is held by reference and items are identified
 * by position. getView looks the thumbnail up again on every call, with no caching.
 */
public class VideoGalleryAdapter extends BaseAdapter {
	
	private Context					context;
	private ArrayList<MultimediaBO>	videoList;
	
	public VideoGalleryAdapter(Context context, ArrayList<MultimediaBO> list) {
		this.context = context;
		this.videoList = list;
	}
	
	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public MultimediaBO getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = null;
		// The thumbnail is resolved for the current position, whether the view is new or reused.
		if (convertView == null) {
			img = new ImageView(context);
		} else {
			img = (ImageView) convertView;
		}
		{
			// Declared outside the try so that the finally block can close it whichever step
			// fails.
			Cursor cursor = null;
			try {
				ContentResolver testcr = context.getContentResolver();
				String[] projection = { MediaStore.Video.Media._ID };
				String selection = MediaStore.Video.Media.DATA +"=?";
				// Matches the media store row whose DATA column equals the item's file path; only
				// its _ID is fetched.
				String[] selectionArgs = { getItem(position).getFile() };
				cursor = testcr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						projection, selection, selectionArgs, null); 
				cursor.moveToNext();
				int videoId = cursor.getInt(0);
				img.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(
						context.getContentResolver(), videoId,
						MediaStore.Images.Thumbnails.MICRO_KIND, null));
			} catch (Exception exp) {
				// A null cursor, a missing row or a thumbnail failure all end here and show the
				// download placeholder.
				img.setImageResource(R.drawable.media_to_download);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Layout and background are applied after the image on every call, so reused cells get
			// them too.
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			img.setBackgroundResource(R.drawable.gallery_background);
		}
		return img;
	}

}

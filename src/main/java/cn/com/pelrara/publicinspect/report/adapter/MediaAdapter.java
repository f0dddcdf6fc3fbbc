/*
 * Lays out a report's photos, sounds and videos as one sequence of thumbnail cells sized from 85
 * by 90 dip, with photos first. Every count and offset is read from the report's lists at call
 * time. Decoded photo bitmaps live in a cache array sized to the photo count. getView dispatches
 * by position: photos go through loadPhoto, which decodes an existing local file or otherwise
 * hands off to ImageLoader, sounds get a fixed icon, and videos go through loadVideoThumb, which
 * asks the media store for a thumbnail. notifyDataSetChanged recycles the cached bitmaps and
 * resizes the cache before redrawing.
 */
package cn.com.pelrara.publicinspect.report.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;

import java.io.File;

public class MediaAdapter extends BaseAdapter
{

	public class ImgViewHolder
	{
		ImageView thumbnail;
	}

	private Context context;
	private PublicReportBO reportBO;
	/**
	 * Indexed by photo position only; sounds and videos are not cached here. A null or recycled
	 * slot is decoded again on the next loadPhoto.
	 */
	private Bitmap[] bitmapCache; //图片缓存
	int selectedPosition = -1;

	/**
	 * Converted to pixels once, when the class loads.
	 */
	private static final int thumbWidth = PublicInspectApp.dip2px(85);
	private static final int thumbHeight = PublicInspectApp.dip2px(90);
	private static String photoTag = "[MediaAdapter-PHOTO]";
	private static String soundTag = "[MediaAdapter-SOUND]";
	private static String videoTag = "[MediaAdapter-VIDEO]";
	private int videoPlaceholderRes; //用于加载视频缩图的占位符


	/**
	 * Builds a fresh report whose only setting is setMediaPath with the given ID.
	 */
	public MediaAdapter(Context context, String reportId, int videoPlaceholderRes)
	{
		this.context = context;
		this.reportBO = new PublicReportBO();
		reportBO.setMediaPath(reportId);
		this.videoPlaceholderRes = videoPlaceholderRes;
		refreshBitmapCache();
	}

	public MediaAdapter(Context context, PublicReportBO reportBO, int videoPlaceholderRes)
	{
		this.context = context;
		this.reportBO = reportBO;
		this.videoPlaceholderRes = videoPlaceholderRes;
		refreshBitmapCache();
	}

	@Override
	public int getCount()
	{
		return reportBO.getPhotoList().size() + reportBO.getSoundList().size() + reportBO.getVideoList().size();
	}

	@Override
	public String getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// Index within the item's own list, in the same photo, sound, video order as getView. Ids
		// therefore repeat across types, and out-of-range positions give 0.
		return (position < reportBO.getPhotoList().size()) ? position :
			(position < (reportBO.getPhotoList().size() + reportBO.getSoundList().size()) ? position - reportBO.getPhotoList().size() :
				(position < getCount() ? position - reportBO.getPhotoList().size() - reportBO.getSoundList().size() : 0));
	}

	@Override
	public void notifyDataSetChanged()
	{
		try
		{
			if (bitmapCache.length > 0)
			{
				for (Bitmap bitmap : bitmapCache)
				{
					if (bitmap != null)
					{
						bitmap.recycle();
					}
				}
			}
			
		}
		catch (Exception exp)
		{
			Logger.error(photoTag, "notifyDataSetChanged", exp);
		}
		// When the photo count is unchanged the array is kept, and loadPhoto re-decodes its
		// recycled bitmaps lazily.
		refreshBitmapCache();
		super.notifyDataSetChanged(); //更新数据
	}

	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ImgViewHolder viewHolder = null;
		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.report_img_item, null);
			viewHolder = new ImgViewHolder();
			viewHolder.thumbnail = (ImageView)view.findViewById(R.id.img);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ImgViewHolder)view.getTag();
		}

		viewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(new AbsListView.LayoutParams(thumbWidth, thumbHeight));
		
		if(selectedPosition==position){
			viewHolder.thumbnail.setBackgroundResource(R.drawable.picture_back_shadow_rb_clicked); 
		}else{
			viewHolder.thumbnail.setBackgroundResource(R.drawable.picture_back_shadow_rb);
		}

		if (position < reportBO.getPhotoList().size())
		{
			loadPhoto(viewHolder.thumbnail, position);
		}
		else if (position < (reportBO.getPhotoList().size() + reportBO.getSoundList().size()))
		{
			viewHolder.thumbnail.setImageResource(R.drawable.voice_default);
		}
		else if (position < getCount())
		{
			// With 2 photos and 1 sound, position 3 becomes video index 0.
			int videoIndex = position - reportBO.getPhotoList().size() - reportBO.getSoundList().size();
			loadVideoThumb(viewHolder.thumbnail, videoIndex);
		}

		return view;
	}

	private void loadPhoto(ImageView imgView, int position)
	{
		try
		{
			MultimediaBO bo=reportBO.getPhotoList().get(position);
			String localPhotoPath=bo.getFile();
			File f = new File(localPhotoPath);
			// A missing local file is handed to ImageLoader with the HTTP path, the local path and
			// pic_loading_mini as its default image, and the bitmap cache is not used for it.
			if (f.exists())
			{
				if (bitmapCache[position] == null || bitmapCache[position].isRecycled()) //如果图片缓存对象为null||已经回收，则重建
				{
					BitmapFactory.Options op = new BitmapFactory.Options();
					//针对大图不加载的问题
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(reportBO.getPhotoList().get(position).getFile(), op);
					int picWidth = op.outWidth;
					int picHeight = op.outHeight;
					op.inJustDecodeBounds = false;
					// The sample size is the larger side over 128, rounded up from one decimal. A
					// 3264-pixel side gives 255, so 26; a 120-pixel side gives 9, so 1.
					int wgh = picWidth > picHeight ? picWidth : picHeight;
					wgh = wgh * 10 / 128;
					op.inSampleSize = wgh % 10 == 0 ? wgh / 10 : wgh / 10 + 1;
					Bitmap bitmap = BitmapFactory.decodeFile(reportBO.getPhotoList().get(position).getFile(), op);
					bitmapCache[position] = bitmap;
				}
				imgView.setImageBitmap(bitmapCache[position]); //缓存
			}
			else
			{
				ImageLoader.getInstance().load(imgView, R.drawable.pic_loading_mini, bo.getHttpPath(),localPhotoPath);
			}
		}
		catch (Throwable e)
		{
			imgView.setImageResource(R.drawable.media_to_download);
			Logger.error(photoTag, "getView" + e.getMessage());
		}
	}

	private void loadVideoThumb(ImageView imgView, int position)
	{
		try
		{
			// TYPE_DEFAULT items skip the media store lookup and show the placeholder.
			if (reportBO.getVideoList().get(position).getType() == MultimediaBO.TYPE_DEFAULT)
			{
				imgView.setImageResource(videoPlaceholderRes);
			}
			else
			{
				ContentResolver testcr = context.getContentResolver();
				String[] projection = { MediaStore.Video.Media._ID };
				String selection = MediaStore.Video.Media.DATA + "=?";
				String[] selectionArgs = { reportBO.getVideoList().get(position).getFile() };
				// Finds the media store row whose DATA column equals the video's file path, then
				// requests the micro thumbnail for that row's ID.
				Cursor cursor = testcr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
				try
				{
					cursor.moveToNext();
					int videoId = cursor.getInt(0);
					imgView.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId,
							MediaStore.Images.Thumbnails.MICRO_KIND, null));
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Reached on any exception in the lookup or thumbnail step, such as a null cursor or
			// no matching row.
			imgView.setImageResource(videoPlaceholderRes);
		}
	}

	/**
	 * Reallocates only when the photo count differs from the array length, so existing slots
	 * survive a refresh with the same count.
	 */
	private void refreshBitmapCache()
	{
		if (bitmapCache == null || bitmapCache.length != reportBO.getPhotoList().size())
		{
			bitmapCache = new Bitmap[reportBO.getPhotoList().size()]; //根据图片数量、初始化图片缓存对象
		}
	}

}

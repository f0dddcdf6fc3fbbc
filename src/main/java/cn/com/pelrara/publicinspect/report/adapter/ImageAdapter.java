/*
 * Lays out a report's photos, sound recordings and videos as one sequence of 120-pixel thumbnails:
 * photos first, then sounds, then videos. The three lists are read from the report once, in the
 * constructor. getCount, getItem, getItemId and getView all map a flat position onto those lists
 * the same way. Photo thumbnails are fetched through ImageLoader and sounds and videos get fixed
 * icons. The cell at the position set by setSelectPos gets a highlighted background.
 */
package cn.com.pelrara.publicinspect.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter{


	public class ViewHolder
	{
		ImageView thumbnail;
	}

	private Context context = null;
	private PublicReportBO reportBO = null;
	private int defaultImageRes = 0;//默认的图片
	private ArrayList<MultimediaBO> photoList = null;
	private ArrayList<MultimediaBO> soundList = null;
	private ArrayList<MultimediaBO> videoList = null;
	private int selectedPos = -1;


	public ImageAdapter(Context context, PublicReportBO reportBO, int defaultImageRes)
	{
		this.context = context;
		this.reportBO = reportBO;
		this.defaultImageRes = defaultImageRes;
		photoList = reportBO.getPhotoList();
		soundList = reportBO.getSoundList();
		videoList = reportBO.getVideoList();
	}

	/**
	 * Builds a fresh report whose only setting is setMediaPath with the given ID, then reads its
	 * lists as the other constructor does.
	 */
	public ImageAdapter(Context context, String reportId, int defaultImageRes)
	{
		this.context = context;
		this.reportBO = new PublicReportBO();
		reportBO.setMediaPath(reportId);
		this.defaultImageRes = defaultImageRes;
		photoList = reportBO.getPhotoList();
		soundList = reportBO.getSoundList();
		videoList = reportBO.getVideoList();
	}

	public PublicReportBO getPublicReportBO() {
		return reportBO;
	}

	@Override
	public int getCount()
	{
		return photoList.size() + soundList.size() + videoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// With 2 photos, 1 sound and 3 videos, position 1 is photo 1, position 2 is sound 0 and
		// position 3 is video 0. Position 6 or more yields null.
		return (position < photoList.size()) ? photoList.get(position) :
			(position < (photoList.size() + soundList.size()) ? soundList.get(position - photoList.size()) :
				(position < getCount() ? videoList.get(position - photoList.size() - soundList.size()) : null));
	}

	/**
	 * Only stores the position; the highlight appears when the affected rows are drawn again, and
	 * -1 leaves every cell unhighlighted.
	 */
	public void setSelectPos(int position) {
		this.selectedPos = position;
	}

	@Override
	public long getItemId(int position)
	{
		// Returns the index within the item's own list, so ids repeat across types. In the example
		// above, positions 0, 2 and 3 all give 0, and out-of-range positions also give 0.
		return (position < photoList.size()) ? position :
			(position < (photoList.size() + soundList.size()) ? position - photoList.size() :
				(position < getCount() ? position - photoList.size() - soundList.size() : 0));
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (view == null)
		{
			view = LayoutInflater.from(this.context).inflate(R.layout.report_img_item, null);
			viewHolder = new ViewHolder();
			viewHolder.thumbnail = (ImageView)view.findViewById(R.id.img);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)view.getTag();
		}

		viewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(new AbsListView.LayoutParams(120,120));
		
		if(selectedPos==position){
			viewHolder.thumbnail.setBackgroundResource(R.drawable.picture_back_shadow_rb_clicked); 
		}else{
			viewHolder.thumbnail.setBackgroundResource(R.drawable.picture_back_shadow_rb); 
		}

		if (position < photoList.size())
		{
			// For a failed report the photo file itself is the local source; otherwise the path
			// with ".thumb" appended is passed.
			if (reportBO.isFailed())
			{
				ImageLoader.getInstance().load(viewHolder.thumbnail, this.defaultImageRes, photoList.get(position).getHttpThumbPath(), photoList.get(position).getFile());
			}
			else
			{
				ImageLoader.getInstance().load(viewHolder.thumbnail, this.defaultImageRes, photoList.get(position).getHttpThumbPath(), photoList.get(position).getFile()+".thumb");
			}
		}
		else if (position < (photoList.size() + soundList.size()))
		{
			viewHolder.thumbnail.setImageResource(R.drawable.voice_default);
		}
		else if (position < getCount())
		{
			viewHolder.thumbnail.setImageResource(R.drawable.video);
		}

		return view;
	}
}

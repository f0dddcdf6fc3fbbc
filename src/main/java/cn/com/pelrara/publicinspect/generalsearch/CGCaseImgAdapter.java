/*
 * Supplies thumbnail cells for one POI's media, treating photos, then voice items, then video
 * items as one run of positions. getCount, getItem, getItemId and getView split a position by the
 * same running sizes. Photo cells load through ImageLoader with the load mode given at
 * construction, voice and video cells show fixed icons, and setSelectPos picks the cell drawn with
 * the highlighted background.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CGCaseImgAdapter extends BaseAdapter {
	private Context context = null;
	private PublicPOIBO poiBo = null;
	private int loadMode = 0;
	private List<MultimediaBO> photoList = null;
	private ArrayList<MultimediaBO> voiceList = null;
	private ArrayList<MultimediaBO> videoList = null;
	/**
	 * -1 matches no position, so no cell is highlighted until setSelectPos is called.
	 */
	private int selectedPos = -1;
	
	public CGCaseImgAdapter(Context context, PublicPOIBO poiBo, int loadMode) {
		this.context = context;
		this.poiBo = poiBo;
		this.loadMode = loadMode;
		this.photoList = poiBo.getPhotoLists();
		this.voiceList = new ArrayList<MultimediaBO>();//TODO POI语音功能
		this.videoList = new ArrayList<MultimediaBO>();//TODO POI视屏功能
	}
	
	@Override
	public int getCount() {
		return photoList.size() + voiceList.size() + videoList.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 photos, position 2 returns the last photo and position 3 falls into the voice
		// range; positions at or past getCount return null.
		if (position < photoList.size()) {
			return photoList.get(position);
		} else if (position < photoList.size() + voiceList.size()) {
			return voiceList.get(position - photoList.size());
		} else if (position < getCount()) {
			return videoList.get(position - photoList.size() - videoList.size());
		}
		
		return null;
	}
	
	/**
	 * Only stores the position; the caller must call notifyDataSetChanged for the highlight to
	 * move.
	 */
	public void setSelectPos(int pos){
		this.selectedPos = pos;
	}

	@Override
	public long getItemId(int position) {
		// Ids are indexes within each media list, so they repeat across types: the first photo and
		// the first voice item both get 0.
		if (position < photoList.size()) {
			return position;
		} else if (position < photoList.size() + voiceList.size()) {
			return position - photoList.size();
		} else if (position < getCount()) {
			return position - photoList.size() - voiceList.size();
		}
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating with a null parent drops the layout's root params, which is why fixed
			// params are set below.
			convertView = LayoutInflater.from(context).inflate(R.layout.report_img_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Every cell, recycled or new, is forced to 120 by 120 raw pixels.
		convertView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
		//设置背景
		if(selectedPos == position){
			viewHolder.image.setBackgroundResource(R.drawable.picture_back_shadow_rb_clicked);
		}else{
			// Resetting the plain background matters because a recycled view may still carry the
			// highlight from another position.
			viewHolder.image.setBackgroundResource(R.drawable.picture_back_shadow_rb);
		}
		//设置图片
		if (position < photoList.size()) {
			ImageLoader.getInstance().load(viewHolder.image, 
					                      loadMode,
					                      photoList.get(position).getHttpThumbPath(),
					                      photoList.get(position).getFile() + ".thumb");
		} else if (position < photoList.size() + voiceList.size()) {
			viewHolder.image.setImageResource(R.drawable.voice_default);
		} else if (position < getCount()) {
			viewHolder.image.setImageResource(R.drawable.video);
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		ImageView image;
	}
}

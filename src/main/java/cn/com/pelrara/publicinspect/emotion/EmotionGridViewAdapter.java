/*
 * Adapter for one emotion page's grid: each cell is an ImageView showing an EmotionBO's drawable,
 * centred inside without enlarging. The list it is given is used as is, so count, items and ids
 * follow it directly.
 */
package cn.com.pelrara.publicinspect.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

/**
 * 单页GridView  表情列表 的适配器
 */
public class EmotionGridViewAdapter extends BaseAdapter {
	private List<EmotionBO> emotions;
	private Context context;
	public EmotionGridViewAdapter(Context context,List<EmotionBO> emotions) {
		this.emotions = emotions;
		this.context=context;
	}
 
	@Override
	public int getCount() {
		return emotions.size();
	}

	@Override
	public EmotionBO getItem(int position) {
		return emotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 优化ListView
		if (convertView == null) {
			
			// Inflated without a parent, so the item layout's own root layout params are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.emotion_gridview_item, null);
			// The tag holds the ImageView itself instead of a holder object; the code below relies
			// on this.
			convertView.setTag((ImageView)convertView.findViewById(R.id.emotion_imageview));
			
		}
		ImageView image=(ImageView)convertView.getTag();   
		image.setImageResource(emotions.get(position).getResID());
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return convertView;
	}

}

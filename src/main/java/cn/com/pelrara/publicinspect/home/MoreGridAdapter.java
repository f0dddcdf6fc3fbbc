/*
 * Draws a grid of MoreGridBO entries, each as an icon above a title, from the
 * more_classes_griditem layout. Views are recycled through MoreActivity.MoreGridViewHolder, and
 * the item list is used directly, so its size is the cell count.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.Model.MoreGridBO;

import java.util.ArrayList;

public class MoreGridAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<MoreGridBO> items;

	public MoreGridAdapter(Context context, ArrayList<MoreGridBO> items) {
		this.inflater = LayoutInflater.from(context);
		// The list must not be null, because getCount calls size on it.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreActivity.MoreGridViewHolder holder;
		// Cell views are looked up once at inflation and cached on the tag for reuse.
		if (convertView == null) {
			holder = new MoreActivity.MoreGridViewHolder();
			convertView = this.inflater.inflate(R.layout.more_classes_griditem,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.more_grid_item_imageview);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.more_grid_item_textview);
			convertView.setTag(holder);
		} else {
			holder = (MoreActivity.MoreGridViewHolder) convertView.getTag();

		}

		MoreGridBO item = items.get(position);
		holder.titleView.setText(item.getTitle());
		// The image comes from the resource ID stored in the item.
		holder.imageView.setImageResource(item.getImageResoureceID());

		return convertView;
	}
}

/*
 * Represents a whole section's grid as one list row. getCount is always 1. Each getView call
 * inflates a fresh row, attaches a new MoreGridAdapter over the section's items, and sets a
 * GridItemClickListner built from gridType and those items.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.Model.MoreGridBO;

import java.util.ArrayList;

public class MoreListContentAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Stays -1 unless the three-argument constructor is used.
	 */
	private int gridType = -1;
	private ArrayList<MoreGridBO> gridItems;
	private Activity activity;

	public MoreListContentAdapter(Activity activity, int gridType,
			ArrayList<MoreGridBO> gridItems) {
		this.inflater = LayoutInflater.from(activity);
		this.gridType = gridType;
		this.gridItems = gridItems;
		this.activity = activity;
	}

	public MoreListContentAdapter(Activity activity,
			ArrayList<MoreGridBO> gridItems) {
		this.inflater = LayoutInflater.from(activity);
		this.gridItems = gridItems;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// One row per section, however many grid items there are.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the grid items by the row position, so MoreListAdapter's lookup at position 0
		// returns the first grid item.
		return gridItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a new row with a fresh grid adapter and
		// click listener.
		convertView = this.inflater.inflate(R.layout.more_classes_listitem,
				null);

		MoreGridView gridView = (MoreGridView) convertView
				.findViewById(R.id.motr_classes_listview_gridview);
		MoreGridAdapter gridAdapter = new MoreGridAdapter(activity, gridItems);
		GridItemClickListner clicker = new GridItemClickListner(activity,
				this.gridType, this.gridItems);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(clicker);
		return convertView;
	}
}

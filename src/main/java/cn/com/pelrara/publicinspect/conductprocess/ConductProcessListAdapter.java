/*
 * Adapts the list of process entries to rows that show each entry's name. The list is held by
 * reference and can be swapped with setData, which does not redraw on its own, so callers follow
 * it with notifyDataSetChanged.
 */
package cn.com.pelrara.publicinspect.conductprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

/**
 * 办事流程列表适配器
 */
public class ConductProcessListAdapter extends BaseAdapter {
	private Context context;
	private List<ConductProcessBO> items;

	public ConductProcessListAdapter() {
		super();
	}

	public ConductProcessListAdapter(Context context) {
		super();
		this.context = context;
	}

	public ConductProcessListAdapter(Context context,
			List<ConductProcessBO> lst) {
		super();
		this.context = context;
		items = lst;
	}

	@Override
	public int getCount() {
		// A list must be set before the view asks for a count, because the constructors that take
		// no list leave it null.
		return items.size();
	}

	@Override
	public ConductProcessBO getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports the same id, 0.
		return 0;
	}

	public void setData(List<ConductProcessBO> lst) {
		items = lst;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Rows are inflated without a parent, and a recycled row reuses the name view cached
			// in its tag.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.conductprocess_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ConductProcessBO bo = getItem(position);
		viewHolder.nameText.setText(bo.getName());
		return convertView;
	}

	class ViewHolder {
		TextView nameText; 
	}
}

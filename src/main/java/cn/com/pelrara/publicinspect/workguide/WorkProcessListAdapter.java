/*
 * Binds a list of WorkProcessBO to rows that show each process's name, reusing row views through a
 * ViewHolder stored in the view's tag. The list is held by reference, so the owner's later
 * additions show after notifyDataSetChanged, and setData swaps in another list.
 */
package cn.com.pelrara.publicinspect.workguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

public class WorkProcessListAdapter extends BaseAdapter {
	private List<WorkProcessBO> processes;
	private Context context;

	/**
	 * These two constructors leave processes null, so setData must be called before the list view
	 * asks for the count.
	 */
	public WorkProcessListAdapter() {
	}

	public WorkProcessListAdapter(Context context) {
		this.context = context;
	}

	public WorkProcessListAdapter(Context context,
			List<WorkProcessBO> processes) {
		this.context = context;
		this.processes = processes;
	}

	@Override
	public int getCount() {

		return processes.size();
	}

	@Override
	public WorkProcessBO getItem(int position) {
		return processes.get(position);
	}

	public void setData(List<WorkProcessBO> processes) {
		this.processes = processes;
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view; otherwise the holder saved in
		// its tag skips the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.workguide_process_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.addressText = (TextView) convertView
					.findViewById(R.id.address);
			viewHolder.telText = (TextView) convertView.findViewById(R.id.tel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WorkProcessBO process = getItem(position);
		// Only the name text is filled in for each row.
		viewHolder.nameText.setText(process.getName());
		return convertView;
	}

	class ViewHolder {

		TextView nameText;

		TextView addressText;

		TextView telText;

	}
}

/*
 * Adapts a list of WebsiteBO to rows that show only each entry's name, reusing row views through a
 * ViewHolder kept in the view tag. The list is held by reference. Callers that append to the same
 * list and then call notifyDataSetChanged see the new rows.
 */
package cn.com.pelrara.publicinspect.website;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

/**
 * 
 * 网站列表适配器
 * 
 */
public class WebsiteListAdapter extends BaseAdapter {
	private Context context;
	private List<WebsiteBO> data;

	/**
	 * Leaves context and data null; setData and a context are needed before the adapter is
	 * attached to a list.
	 */
	public WebsiteListAdapter() {

	}

	public WebsiteListAdapter(Context context) {
		this.context = context;
	}

	public WebsiteListAdapter(Context context, List<WebsiteBO> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Requires data to be set.
		return data.size();
	}

	@Override
	public WebsiteBO getItem(int index) {
		return data.get(index);
	}

	public void setData(List<WebsiteBO> data) {
		this.data = data;
	}

	@Override
	public long getItemId(int id) {
		// Returns 0 for every position, so ids do not tell rows apart.
		return 0;
	}

	class ViewHolder {
		TextView nameText;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New rows are inflated and get a holder. Recycled rows reuse the holder from their tag,
		// which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.website_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WebsiteBO website = getItem(position);
		viewHolder.nameText.setText(website.getName());
		return convertView;
	}
}

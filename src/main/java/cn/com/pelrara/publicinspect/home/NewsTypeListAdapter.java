/*
 * Shows each news type's name in a one-line row, reusing recycled row views through a ViewHolder
 * kept in the view tag. It stores the caller's list by reference, so items added to that list show
 * up after notifyDataSetChanged.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.convenienceservice.PublicNewsTypeBO;

import java.util.ArrayList;

public class NewsTypeListAdapter extends android.widget.BaseAdapter{

	private ArrayList<PublicNewsTypeBO> types;
	private Activity activity;
	
	public NewsTypeListAdapter(Activity activity, ArrayList<PublicNewsTypeBO> types) {
		this.activity = activity;
		this.types = types;
	}
	
	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return types==null?0:types.size();
	}

	@Override
	public Object getItem(int position) {
		return types==null?null:types.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its holder stored in the tag only when there is no recycled
		// view; otherwise the holder is read back from the tag, which skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.news_sub_list_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.news_sub_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PublicNewsTypeBO type = types.get(position);
		
		holder.nameView.setText(type.getTypeName());
		return convertView;
	}
	
	class ViewHolder {
		public TextView nameView;
	}

}

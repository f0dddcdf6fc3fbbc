/*
 * Feeds a ListView with input-tip suggestions, one row per Tip showing its name and, when present,
 * its address; a null list acts as empty.
 */
package cn.com.pelrara.publicinspect.ningbo.amap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.ningbo.R;

import com.amap.api.services.help.Tip;

import java.util.List;

public class InputTipsAdapter extends BaseAdapter {

	private Context context;
	private List<Tip> tips;

	public InputTipsAdapter(Context context, List<Tip> tips) {
		this.context = context;
		this.tips = tips;
	}

	@Override
	public int getCount() {
		return tips != null ? tips.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tips != null ? tips.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when no recycled view is given; the ViewHolder tag saves repeated
		// findViewById calls on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_inputtips, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.addressView = (TextView) convertView.findViewById(R.id.adress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (tips != null) {
			holder.nameView.setText(tips.get(position).getName());
			String address = tips.get(position).getAddress();
			if (address != null && !address.equals("")) {
				holder.addressView.setVisibility(View.VISIBLE);
				holder.addressView.setText(address);
			} else {
				// Hiding the address matters for recycled rows, which may still show the previous
				// tip's address.
				holder.addressView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		TextView addressView;
	}
}

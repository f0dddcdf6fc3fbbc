/*
 * Shows each ServicePOIBO as a row of name, address and phone, each text prefixed with its Chinese
 * label, reusing row views through a holder kept in the view tag.
 */
package cn.com.pelrara.publicinspect.convenienceservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

/**
 * 便民服务机构的适配器
 *
 */
public class ServicePOIItemListAdapter extends BaseAdapter {
	private Context              context;
	private List<ServicePOIBO>   data;

	/**
	 * The constructors without a list leave data null, and getCount then throws until setData
	 * supplies one.
	 */
	public ServicePOIItemListAdapter() {
	}

	public ServicePOIItemListAdapter(Context context) {
		this.context = context;
	}

	public ServicePOIItemListAdapter(Context context, List<ServicePOIBO> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ServicePOIBO getItem(int arg0) {
		return data.get(arg0);
	}

	public void setData(List<ServicePOIBO> data) {
		this.data = data;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServicePOIItemHolder holder = null;
		// Only a fresh row is inflated and has its three TextViews looked up; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.simple_server_item_list_item, null);
			holder = new ServicePOIItemHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.addressView = (TextView) convertView.findViewById(R.id.address);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ServicePOIItemHolder) convertView.getTag();
		}

		ServicePOIBO item = getItem(position);
		holder.nameView.setText("名称：" + item.getName());
		holder.addressView.setText("位置：" + item.getAddress());
		holder.contentView.setText("电话：" + item.getTel());

		return convertView;
	}

	/**
	 * Caches the looked-up TextViews of one row view.
	 */
	class ServicePOIItemHolder {
		TextView nameView;			// 便民服务机构名称
		TextView addressView;		// 便民服务机构地址
		TextView contentView;		// 便民服务机构电话
	}
}

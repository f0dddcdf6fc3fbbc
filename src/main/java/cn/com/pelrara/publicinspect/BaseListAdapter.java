/*
 * Base for list adapters backed by one in-memory list, with position doubling as the row id.
 */
package cn.com.pelrara.publicinspect;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以一个数据列表为内容的列表适配器，子类只需实现 getView。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> dataList = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 替换数据并刷新列表；null 视为空列表
	 */
	public void setList(List<T> list) {
		// The given list is kept by reference, not copied, so a null never reaches getCount and
		// later edits to the caller's list show up on the next refresh.
		this.dataList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids of their own, so the position is returned.
		return position;
	}
}

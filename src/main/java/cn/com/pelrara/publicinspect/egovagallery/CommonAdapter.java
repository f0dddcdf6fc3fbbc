/*
 * Base adapter that builds each row from a single layout and delegates filling to convert. getView
 * fetches a helper for the row from ViewHolderHelper, passes it with the item and position to the
 * subclass, and returns the helper's view.
 */
package cn.com.pelrara.publicinspect.egovagallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行由 itemLayoutId 布局生成，经 ViewHolderHelper 复用，
 * 子类在 convert 中把一项数据填进行视图。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> datas;
	protected final int itemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.mContext = context;
		this.datas = datas;
		this.itemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; since getItem is only asked for positions below the count,
		// it is never reached on a null list.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout id and position are passed so the helper can build or fit a row view for this
		// slot.
		ViewHolderHelper helper = ViewHolderHelper.get(mContext, convertView, parent, itemLayoutId, position);
		// Runs on every call, including for recycled views, so convert must set every visible
		// field each time or old values remain.
		convert(helper, getItem(position), position);
		return helper.getConvertView();
	}

	/**
	 * 填充一行
	 * @param helper 行视图的帮助类
	 * @param item 该行数据
	 * @param pos 该行位置
	 */
	public abstract void convert(ViewHolderHelper helper, T item, int pos);
}

/*
 * Supplies rows for a list of FuncBo entries, each showing a name and an icon, with one row's name
 * drawn in black as the selection and the rest in gray. Callers change the selection through
 * setShowLast or setSelectedFunc. Both store the index and ask the list to redraw, so getView
 * reads the new value on its next pass.
 */
package cn.com.pelrara.publicinspect.classification;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.FuncBo;
import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;

/**
 * 分类查询子目的适配器
 */
public class ClassifySubAdapter extends BaseAdapter {

	/**
	 * Holds the child views found in one inflated row and is stored as that row's tag, so a
	 * recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		public TextView funcName;
		public ImageView icon;
		public ViewGroup rightLayout;
	}

	private ArrayList<FuncBo> funcs;
	private Context context;
	private boolean showLast = false;
	/**
	 * Index of the highlighted row; -1 matches no position, so every name starts gray.
	 */
	private int selectedPosition = -1;

	public ClassifySubAdapter(Context context, ArrayList<FuncBo> funcs) {
		super();
		this.context = context;
		this.funcs = funcs;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		return funcs == null ? 0 : funcs.size();
	}

	@Override
	public Object getItem(int position) {
		return funcs == null ? null : funcs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setShowLast(boolean showLast, int selectedPosition) {
		this.showLast = showLast;
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
	
	public void setSelectedFunc(int position){
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.classify_sub_item, parent, false);
			viewHolder.funcName = (TextView) convertView
					.findViewById(R.id.classify_sub_funcName);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.classify_sub_img);
			viewHolder.rightLayout = (ViewGroup) convertView
					.findViewById(R.id.classify_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FuncBo func = funcs.get(position);
		viewHolder.funcName.setText(func.getFuncName());
		viewHolder.icon.setBackgroundResource(func.getDrawableID());
		// With selectedPosition 3, row 3 gets black text and every other row gets gray; with -1,
		// all rows are gray.
		viewHolder.funcName.setTextColor(position == selectedPosition ? Color.BLACK : Color.GRAY);
		return convertView;
	}
}

/*
 * Feeds a list of top-level FuncBo entries into classify_main_item rows in one of two modes. In
 * full mode each row shows icon, name and description. When showLast is set, only a name tag is
 * shown, black for the selected position and gray otherwise. setShowLast and setSelectedFunc
 * change that state and call notifyDataSetChanged, so visible rows are rebuilt through getView.
 */
package cn.com.pelrara.publicinspect.classification;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.FuncBo;
import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;

/**
 * 一级目录适配器
 * @className	ClassifyMainAdapter
 * @package		cn.com.pelrara.publicinspect.classification
 */
public class ClassifyMainAdapter extends BaseAdapter {
	private Context              context;
	private ArrayList<FuncBo>    funcs;
	/**
	 * False gives full rows; true gives rows showing only the name tag.
	 */
	private boolean              showLast         = false;
	/**
	 * -1 highlights no row, because getView requires a value of zero or more before comparing it
	 * to the position.
	 */
	private int                  selectedPosition = -1;
	private AnimationSet         animationSet;

	/**
	 * Caches the four child views in the row's tag, so recycled rows avoid repeated findViewById
	 * lookups.
	 */
	class ViewHolder {
		public ImageView	icon;
		public TextView		funcName;
		public TextView		desc;
		public TextView		funcNameTag;
	}

	public ClassifyMainAdapter(Context context, ArrayList<FuncBo> funcs) {
		this.context = context;
		this.funcs = funcs;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView, which reads funcs without a null check, is
		// not reached in that case.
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

	public void setSelectedFunc(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public void setAnimationSet(AnimationSet animationSet) {
		this.animationSet = animationSet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassifyMainAdapter.ViewHolder holder;
		// A null convertView means a fresh row to inflate and tag; otherwise the recycled row's
		// cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.classify_main_item, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.classify_main_img);
			holder.funcName = (TextView) convertView.findViewById(R.id.classify_main_funcName);
			holder.desc = (TextView) convertView.findViewById(R.id.classify_main_desc);
			holder.funcNameTag = (TextView) convertView.findViewById(R.id.classify_main_funcName_tag);
			convertView.setTag(holder);
		} else {
			holder = (ClassifyMainAdapter.ViewHolder) convertView.getTag();
		}
		// Every field is rewritten because a recycled row still shows the previous position's
		// data.
		FuncBo bo = funcs.get(position);
		holder.icon.setImageResource(bo.getDrawableID());
		holder.funcName.setText(bo.getFuncName());
		holder.desc.setText(bo.getDesc());
		holder.funcNameTag.setText(bo.getFuncName());

		// With selectedPosition 2, row 2's tag is black and rows 0, 1 and 3 are gray; with -1 all
		// tags are gray.
		if (selectedPosition >= 0 && selectedPosition == position) {
			holder.funcNameTag.setTextColor(Color.BLACK);
		} else {
			holder.funcNameTag.setTextColor(Color.GRAY);
		}
		// Both branches set all four visibilities, so a row recycled from the other mode is fully
		// reset.
		if (showLast) {
			holder.icon.setVisibility(View.GONE);
			holder.funcName.setVisibility(View.GONE);
			holder.desc.setVisibility(View.GONE);
			holder.funcNameTag.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.funcName.setVisibility(View.VISIBLE);
			holder.desc.setVisibility(View.VISIBLE);
			holder.funcNameTag.setVisibility(View.GONE);
		}
		return convertView;
	}
}

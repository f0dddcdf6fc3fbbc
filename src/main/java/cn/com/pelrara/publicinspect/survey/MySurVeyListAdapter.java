/*
 * Adapts a list of SurveyBO to rows of the survey_list_item layout. setmData keeps the caller's
 * list by reference, so the owner can append to it and call notifyDataSetChanged. getView reuses
 * recycled rows through a ViewHolder stored in the view's tag, and each row's button opens
 * MySurVeyDetailActivity with that row's survey.
 */
package cn.com.pelrara.publicinspect.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class MySurVeyListAdapter extends BaseAdapter {
	protected Context context;
	private List<SurveyBO> data;
	public List<SurveyBO> getmData() {
		return data;
	}

	public void setmData(List<SurveyBO> data) {
		this.data = data;
	}

	public MySurVeyListAdapter(Context context) {
		this.context = context;
		data = null;

	}

	@Override
	public int getCount() {
		// With no list set, the adapter reports zero rows.
		return (data == null) ? 0 : data.size();
	}

	@Override
	public SurveyBO getItem(int index) {
		// An index at or beyond the count gives null instead of throwing.
		return (index < getCount()) ? data.get(index) : null;

	}

	@Override
	public long getItemId(int index) {
		return (long) index;
	}

	class ViewHolder {
		// 标题
		TextView titleView;
		// 开始时间
		TextView startTimeView;
		// 结束时间
		TextView endTimeView;
		// 创建人
		TextView peopleView;
		// 操作（查看、参与）
		Button detailButton;
	}

	/**
	 * 更新条目数据
	 * 
	 * @param context
	 * @param viewHolder
	 * @param data
	 * @param position
	 */
	public void updateCaseListItemData(final Context context,
			ViewHolder viewHolder, SurveyBO data, final int position) {
		viewHolder.titleView.setText(data.getSurveyTitle());
		viewHolder.startTimeView.setText("开始时间: " + data.getCreateTime());
		viewHolder.endTimeView.setText("截止时间: " + data.getEndTime());
		viewHolder.peopleView.setText("创建人:" + data.getCreateHuman());
	
		// A new listener is set on every bind, replacing the one left by the row's previous
		// position when the view is recycled.
		viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context, MySurVeyDetailActivity.class);
				// The survey is looked up by position when the button is pressed, in the list as
				// it is then, and sent as a Serializable extra.
				i.putExtra("surveyBO", getmData().get(position));
				context.startActivity(i);
			}
		});

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the item layout's root layout parameters are not
			// resolved against the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.survey_list_item, null);
			viewHolder.peopleView = (TextView) convertView
					.findViewById(R.id.people);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.startTimeView = (TextView) convertView
					.findViewById(R.id.case_list_item_time_start_txt);
			viewHolder.endTimeView = (TextView) convertView
					.findViewById(R.id.case_list_item_time_end_txt);
			viewHolder.detailButton = (Button) convertView
					.findViewById(R.id.case_list_detail_click);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SurveyBO infoPersonal = getItem(position);
		updateCaseListItemData(context, viewHolder, infoPersonal, position);

		return convertView;
	}

}

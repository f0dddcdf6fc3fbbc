/*
 * Binds a list of volunteer activities to rows of name, address, time range, sign-up deadline,
 * sign-up count, likes and comments. When setIsClick(true) has been called before rows are bound,
 * tapping a row starts a background fetch of that activity's detail behind a progress dialog. It
 * then opens VolActDetailActivity, passing either the fetched detail or the row's own object. The
 * data list is held by reference, so a caller that adds to its list sees the new rows after
 * notifyDataSetChanged.
 */
package cn.com.pelrara.publicinspect.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import java.util.ArrayList;

/**
 * 志愿活动列表适配器。<br>
 * 该类继承自{@link BaseAdapter}，扩展了该适配器的相关功能；<br>
 * 包括：<br>
 * 展示志愿活动列表相关数据字段；<br>
 * 可以选择携带参数(需要调用setIsClick方法)，点击跳转至当前活动详情。
 */
public class VolactListAdapter extends BaseAdapter {
	/** 上下文对象*/
	private Context context;
	/** 志愿活动列表数据集*/
	private ArrayList<VolActBO> data = new ArrayList<VolActBO>();
	/** 异步获取志愿活动详情Task*/
	private AsyncTask<Void, Void, VolActBO> detailTask;
	/** 可点击标志（true：可点击;false：不可点击，不跳转详情页面）*/
	private boolean isClickable;

	public VolactListAdapter(Context context) {
		super();
		this.context = context;
	}

	public VolactListAdapter(Context context, ArrayList<VolActBO> data) {
		super();
		this.context = context;
		if (data != null) {
			// Keeps the caller's list itself, not a copy. A null list leaves the empty default.
			this.data = data;
		}
	}
	//=============================set/get方法===================================

	public void setListData(ArrayList<VolActBO> data) {
		// Starts from a new empty list instead of clearing the held one, which may be the caller's
		// list. A null argument leaves it empty.
		this.data = new ArrayList<VolActBO>();
		if (data != null) {
			this.data = data;
		}
	}

	public void setIsClick(boolean isClick) {
		this.isClickable = isClick;
	}
	//=========================Adapter所需实现的方法==============================

	public int getCount() {
		return data.size();
	}

	public VolActBO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Uses the activity's own ID as the row ID. A position past the end yields 0 instead of
		// throwing.
		return data.size() > position ? data.get(position).getVolActID() : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final VolActBO act;
		ItemViewHolder holder;
		// Only a newly inflated row looks up its child views. Recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.volact_list_item, null);
			holder = new ItemViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.volact_item_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.volact_item_address);
			holder.timeView = (TextView) convertView.findViewById(R.id.volact_item_time);
			holder.activityTimeView = (TextView) convertView.findViewById(R.id.volact_item_activitytime);
			holder.joinNumView = (TextView) convertView.findViewById(R.id.volact_item_joinnum);
			holder.likeView = (TextView) convertView.findViewById(R.id.volact_item_like);
			holder.commentView = (TextView) convertView.findViewById(R.id.volact_item_commnum);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		act = data.get(position);

		holder.nameView.setText(act.getVolActName());
		holder.addressView.setText("地址：" + act.getAddress());
		holder.timeView.setText("活动时间：" + act.getStartTime() + "至" + act.getEndTime());
		holder.activityTimeView.setText("报名截至：" + act.getActivityTime());
		// A limit of zero or less shows as unlimited. For example, 5 joined with limit 0 renders
		// "5/无限制", and 5 joined with limit 20 renders "5/20".
		String peopleNum = act.getPeopleNum() <= 0 ? "无限制" : "" + act.getPeopleNum();
		holder.joinNumView.setText("报名人数：" + act.getJoinPeopleNum() + "/" + peopleNum);
		holder.likeView.setText(act.getLikeNum() + "");
		holder.commentView.setText(act.getCommNum() + "");

		// The listener captures the activity for this position. Each bind of a recycled row
		// replaces the previous listener, so a tap opens the row's current item.
		if (isClickable) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDetail(act);
				}
			});
		}
		return convertView;
	}
	/**
	 * 根据传入数据对象跳转至志愿活动详情页面
	 * @param act 传入数据对象（{@link VolActBO}）
	 */
	private void openDetail(final VolActBO act) {

		detailTask = new AsyncTask<Void, Void, VolActBO>() {
			private XProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				this.progressDialog = new XProgressDialog(context, R.style.xprogressdialog);
				this.progressDialog.setMessage("正在获取详情...");
				this.progressDialog.show();
			}

			@Override
			protected VolActBO doInBackground(Void... params) {
				// Fetches the full detail by the list item's ID off the UI thread.
				return VolActDAO.getActDetailFromServivce(act.getVolActID());
			}

			@Override
			protected void onPostExecute(VolActBO tmp) {
				super.onPostExecute(tmp);

				// The dialog is dismissed before navigating, whether or not the fetch returned a
				// result.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(context, VolActDetailActivity.class);
				// If the detail fetch returns null, the detail screen still opens with the summary
				// object from the list.
				if (tmp == null) {
					intent.putExtra("actBO", act);
				} else {
					// Copies the list item's ID onto the fetched detail, so the detail screen
					// receives the same ID that was used for the fetch.
					tmp.setVolActID(act.getVolActID());
					intent.putExtra("actBO", tmp);
				}
				context.startActivity(intent);
			}
		};
		detailTask.execute();
	}
	/**
	 * 志愿活动列表项视图对象
	 */
	class ItemViewHolder {
		/** 志愿活动名称标签**/
		TextView nameView;
		/** 志愿活动地址标签**/
		TextView addressView;
		/** 志愿活动起始时间标签**/
		TextView timeView;
		/** 志愿活动报名截至时间标签**/
		TextView activityTimeView;
		/** 志愿活动报名人数标签**/
		TextView joinNumView;
		/** 志愿活动点赞数标签**/
		TextView likeView;
		/** 志愿活动评论数标签**/
		TextView commentView;
	}
}

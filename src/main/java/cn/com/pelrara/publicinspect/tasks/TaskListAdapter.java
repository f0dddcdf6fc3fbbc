/*
 * List adapter that shows reports, each row with its time, content, subtype name and a grid of
 * media thumbnails. getView inflates a row once, caches its views in a ViewHolder kept as the
 * row's tag, and rebinds data through updateCaseListItemData on every call, recycled rows
 * included. The grid click listener is attached once per inflated row and finds its report through
 * the grid's tag, which each bind resets. A click maps the grid position to a photo, sound or
 * video, then opens the local file or downloads it first.
 */
package cn.com.pelrara.publicinspect.tasks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.report.adapter.ImageAdapter;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.eventtype.EventTypeDAO;
import cn.com.pelrara.publicinspect.widget.XGridView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {

	/**
	 * Holds a row's looked-up views so recycled rows skip findViewById; it is stored as the row
	 * view's tag.
	 */
	class ViewHolder {
		ImageView typeImg;
		TextView typeName;
		ImageView shareImg;
		TextView eventTime;
		TextView content;

		LinearLayout responseLayout;
		TextView response;

		ImageView stateImg;
		TextView stateName;

		XGridView gallery;

		TextView retrySend;
		TextView delFailed;
		TextView isSend;
	}

	protected Context context;

	/**
	 * May be null, in which case the list shows no rows.
	 */
	private List<PublicReportBO> reports;
	
	private HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> indexCache = new HashMap<Integer, Integer>();
	
	public TaskListAdapter(Context context) {
		this.context = context;
		reports = null;
	}

	public List<PublicReportBO> getmData() {
		return reports;
	}

	/**
	 * Swaps the list without notifying the view; callers must refresh it themselves.
	 */
	public void setmData(List<PublicReportBO> data) {
		this.reports = data;
	}

	public int getCount() {
		return reports == null ? 0 : reports.size();
	}

	public PublicReportBO getItem(int position) {
		// A position at or past the count gives null instead of an exception.
		return position < getCount() ? reports.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	private void openOrDownload(final String file, final String url) {
		File f = new File(file);
		// An existing local copy opens directly; otherwise it is fetched into that path and opened
		// only after the download succeeds, with a short toast on failure.
		if (f.exists()) {
			FileUtil.openMedia(context, f);
		} else {
			MediaDownloadTask task = new MediaDownloadTask(context);
			task.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {
				public void doWhenDownloadSuccess() {
					FileUtil.openMedia(context, f);
				}
			});
			task.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {
				public void doWhenDownloadFail() {
					Toast.makeText(context, "下载多媒体失败", Toast.LENGTH_SHORT)
							.show();
				}
			});
			// The task receives the URL first and the destination path second.
			task.execute(new String[] { url, file });
		}
	}

	private void bindGridClickListener(final XGridView gallery) {
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Read from the tag at click time, so a recycled row's listener acts on the report
				// bound now, not the one present when the listener was attached.
				PublicReportBO reportBO = (PublicReportBO)arg0.getTag();
				
				int pSize = reportBO.getPhotoList().size();
				int sSize = reportBO.getSoundList().size();
				int vSize = reportBO.getVideoList().size();
				// 设置样式
				((ImageAdapter) ((XGridView) arg0).getAdapter())
						.setSelectPos(position);
				((ImageAdapter) ((XGridView) arg0).getAdapter())
						.notifyDataSetChanged(); // 通知刷新
				// 判断点击详情
				if (position < pSize) {// 点击的图片
					try {
						String file = reportBO.getPhotoList().get(position).getFile();
						String url = reportBO.getPhotoList().get(position).getHttpPath();
						openOrDownload(file, url);
					} catch (NullPointerException e) {
						Logger.error("[TaskListAdapter]", "click photo item", e);
					}
				} else if (position < pSize + sSize) {
					position = position - pSize; // 语音列表中的下标
					try {
						String file = reportBO.getSoundList().get(position).getFile();
						String url = reportBO.getSoundList().get(position).getHttpPath();
						openOrDownload(file, url);
					} catch (NullPointerException e) {
						Logger.error("[TaskListAdapter]", "click sound item", e);
					}
				} else if (position < pSize + sSize + vSize) {
					position = position - pSize - sSize;
					try {
						String file = reportBO.getVideoList().get(position).getFile();
						String url = reportBO.getVideoList().get(position).getHttpPath();
						openOrDownload(file, url);
					} catch (NullPointerException e) {
						Logger.error("[TaskListAdapter]", "click video item", e);
					}
				}

			}
		});

	}

	public void updateCaseListItemData(Context context, ViewHolder holder, PublicReportBO reportBO) {
		// A new ImageAdapter is built from the report's media path string on every bind, so a
		// recycled grid never shows the previous report's media.
		ImageAdapter imageAdapter = new ImageAdapter(context, reportBO.getMediaPathStr(), R.drawable.pic_loading_mini);
		holder.gallery.setAdapter(imageAdapter);
		// A transparent selector hides the default highlight; the ImageAdapter's selected position
		// marks the clicked cell instead.
		holder.gallery.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The grid click listener reads the report back from this tag.
		holder.gallery.setTag(reportBO);
		holder.eventTime.setText(reportBO.getReportTime());
		holder.content.setText(reportBO.getContent());
		holder.stateName.setText("小类："+EventTypeDAO.getSubTypeName(reportBO.getSubTypeID()));


	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and gets its views looked up, its underlines set and its
		// click listener bound; a recycled row reuses all of that through its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.tasklist_list_item, null);

			holder.typeImg = (ImageView) convertView.findViewById(R.id.case_list_item_type_img);
			holder.typeName = (TextView) convertView.findViewById(R.id.case_list_item_typename_txt);
			holder.shareImg = (ImageView) convertView.findViewById(R.id.case_list_item_share_img);
			holder.eventTime = (TextView) convertView.findViewById(R.id.case_list_item_eventTime_txt);
			holder.content = (TextView) convertView.findViewById(R.id.case_list_item_content_txt);
			holder.responseLayout = (LinearLayout) convertView.findViewById(R.id.case_list_item_response_llt);
			holder.response = (TextView) convertView.findViewById(R.id.case_list_item_response_txt);
			holder.stateImg = (ImageView) convertView.findViewById(R.id.case_list_item_state_img);
			holder.stateName = (TextView) convertView.findViewById(R.id.case_list_item_statename_txt);
			holder.gallery = (XGridView) convertView.findViewById(R.id.img_gallery);
			holder.retrySend = (TextView) convertView.findViewById(R.id.retry_send);
			holder.delFailed = (TextView) convertView.findViewById(R.id.del_failedreport);
			holder.isSend = (TextView) convertView.findViewById(R.id.is_send);

			holder.delFailed.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
			holder.retrySend.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			convertView.setTag(holder);

			bindGridClickListener(holder.gallery);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		PublicReportBO reportBO = getItem(position);
		// Rebinds the gallery, time, content and subtype text on every call, so these never show a
		// previous report's values.
		updateCaseListItemData(context, holder, reportBO);

		return convertView;
	}

	

}

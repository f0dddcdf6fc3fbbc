/*
 * Shows volunteer activities filtered by the status and type ID read from the launching Intent.
 * onCreate must call bindViews, then loadIntentExtras, then loadList, because loadList uses the
 * bound views and the filter values. loadList does two things: it registers step-load callbacks
 * that fetch and append later pages, and it starts an AsyncTask that fetches the first page. When
 * that page arrives, volActs is handed to a new adapter. Later pages appended to volActs then show
 * after notifyDataSetChanged. onDestroy cancels the pending first-page task.
 */
package cn.com.pelrara.publicinspect.volunteer.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 志愿活动列表界面。<br>
 * 启动该{@link Activity}时，可根据“状态”和“活动类别”筛选出需要显示的志愿活动列表。
 */
public class VolactListActivity extends BaseActivity {

	/** VolactListActivity日志输出标志*/
	private String tag = "[VolactListActivity]";
	/** 志愿活动列表*/
	private StepLoadListView listView;
	/** 无结果的时候显示的文字标签*/
	private TextView failText = null;
	/** 顶部布局的父容器*/
	private ViewGroup topView = null;
	/** 显示当前界面进度条*/
	private ProgressBarWithText loadingProgress = null;
	/** 界面标题文字*/
	private TextView titleText = null;
	/** 界面返回按钮*/
	private Button backButton = null;
	/** 界面标题*/
	private String title = null;
	/** 志愿活动列表适配器*/
	private VolactListAdapter adapter = null;
	/** 异步加载数据Task*/
	private AsyncTask<Void, Void, Hashtable<String, Object>> loadTask;
	/** 志愿活动集合*/
	private ArrayList<VolActBO> volActs = new ArrayList<VolActBO>();
	/** 志愿活动类别ID*/
	private String volTypeId;
	/** 志愿活动状态*/
	private int status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslistfragment);
		bindViews();
		loadIntentExtras();
		loadList();

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VolactListActivity.this.finish();
			}
		});
	}
	/**
	 * 加载Intent传入数据
	 */
	private void loadIntentExtras() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		volTypeId = intent.getStringExtra("volTypeID");
		// A missing "status" extra becomes -1. It is passed on unchanged as a filter to every
		// VolActDAO call.
		status = intent.getIntExtra("status", -1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels the first-page load so its onPostExecute does not run for a destroyed screen.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 绑定界面布局元素
	 */
	private void bindViews() {
		backButton = (Button) findViewById(R.id.info_news_backButton);
		titleText = (TextView) findViewById(R.id.news_edit_text);
		loadingProgress = (ProgressBarWithText) findViewById(R.id.news_list_data_overtimepross);
		topView = (ViewGroup) findViewById(R.id.news_list_top);
		failText = (TextView) findViewById(R.id.news_load_data_fail);
		listView = (StepLoadListView) findViewById(R.id.news_list_listview);
		// Replaces the list divider with a fully transparent 1dp gap.
		listView.getListView().setDivider(new ColorDrawable(0x00000000));
		listView.getListView().setDividerHeight(PublicInspectApp.dip2px(1));
	}
	/**
	 * 加载志愿活动数据
	 */
	private void loadList() {
		// A null or empty "title" extra falls back to the default heading.
		if (title != null && !"".equals(title)) {
			titleText.setText(title);
		} else {
			titleText.setText("志愿活动");
		}

		listView.setStepLoadEvents(new StepLoadListView.StepLoadEvents() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean DealLoadResult(Object result) {
				// Returns false when the step load produced no table or an empty page. Otherwise
				// it returns true, even if appending threw and was only logged.
				boolean success = false;
				if (result != null) {
					Hashtable<String, Object> resultTable = (Hashtable<String, Object>) result;
					ArrayList<VolActBO> tmpResult = (ArrayList<VolActBO>) resultTable.get("result");
					try {
						if (tmpResult.size() <= 0) {
							return false;
						}
						if (tmpResult != null) {
							for (int i = 0; i < tmpResult.size(); i++) {
								volActs.add(tmpResult.get(i));
							}
						}

						// The adapter was built on volActs itself, so this redraws with the
						// appended rows.
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						Logger.error(tag, "[DealLoadResult]" + e.getMessage(), e);
					}
					success = true;
				}
				return success;
			}

			@Override
			public Object LoadAction(int offset, int count) {
				Hashtable<String, Object> result = null;
				try {
					// Turns the item offset into a 1-based page number. For example, offset 10
					// with count 10 gives 11/10 + 1 = 2, and offset 0 gives page 1.
					int page = (offset + 1) / count + 1;
					result = VolActDAO.getActListFromServivce(page, count, status, volTypeId);
				} catch (Exception e) {
					Logger.error(tag, "[LoadAction]" + e.getMessage(), e);
				}

				return result;
			}
		});

		loadTask = new AsyncTask<Void, Void, Hashtable<String, Object>>() {

			@Override
			protected void onPreExecute() {
				loadingProgress.setVisibility(View.VISIBLE);
			}

			@Override
			protected Hashtable<String, Object> doInBackground(Void... params) {
				// The first page is always page 1 with 10 items, using the same status and type
				// filters as later pages.
				return VolActDAO.getActListFromServivce(1, 10, status, volTypeId);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Hashtable<String, Object> result) {

				// "bPass" decides success. If it is false, volActs becomes null and the failure
				// text is shown.
				if ((Boolean) result.get("bPass")) {
					ArrayList<VolActBO> list = (ArrayList<VolActBO>) result.get("result");
					if (list != null && list.size() > 0) {
						// A non-empty page is copied into volActs. A passing but empty page leaves
						// the initial empty list, which leads to the "no data" text.
						volActs = (ArrayList<VolActBO>) (list.clone());
					}
				} else {
					volActs = null;
				}

				loadingProgress.setVisibility(View.GONE);

				if (volActs == null) {
					failText.setText("数据加载失败");
					failText.setVisibility(View.VISIBLE);
				} else if (volActs.size() < 1) {
					failText.setText("当前还没有数据");
					failText.setVisibility(View.VISIBLE);
				} else {
					failText.setVisibility(View.GONE);
				}

				// The adapter is created only when there is at least one activity. The total from
				// VolActDAO.getTotalNum goes to the step-load list view.
				if (volActs != null && volActs.size() > 0) {
					listView.setTotalNum(VolActDAO.getTotalNum());
					adapter = new VolactListAdapter(VolactListActivity.this, volActs);
					adapter.setIsClick(true);
					listView.getListView().setAdapter(adapter);
				}
			}
		};
		loadTask.execute();
	}
}

/*
 * Shows a paged, searchable list of work processes for the work-guide subtype passed in through
 * the intent, and opens a detail screen for a tapped row. onCreate finds the views, reads the
 * subtype, then wires listeners and starts the first load. Each load runs
 * WorkGuideDAO.getWorkProcessList through BaseAsyn and appends its results to processList, which
 * the adapter shares by reference. lastProcessId serves as the paging cursor. A search resets the
 * keyword, cursor and list before reloading, and every new load cancels the previous task first.
 */
package cn.com.pelrara.publicinspect.workguide;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkProcessListActivity extends BaseActivity implements
		View.OnClickListener,XListView.IXListViewListener {
	private static String logTag = "[WorkGuideProcessListActivity]";
	private TextView titleText; // 标题
	private Button backButton; // 返回按钮
	private Button searchButton;
	private ImageView clearButton;
	private EditText searchEdit;
	private XListView listView; // 列表视图
	private WorkProcessListAdapter adapter; // 办事流程列表适配器
	private BaseAsyn loadTask;
	/**
	 * Shared by reference with the adapter, so rows added here appear once notifyDataSetChanged is
	 * called.
	 */
	private List<WorkProcessBO> processList = new ArrayList<WorkProcessBO>();
	private String keyword = "";
	/**
	 * Id of the last loaded process, sent as the paging cursor; 0 asks for the first page.
	 */
	private int lastProcessId = 0;
	/**
	 * This default object stays in use when the intent carries no WorkGuideTypeBO extra.
	 */
	private WorkGuideTypeBO typeBO=new WorkGuideTypeBO();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workguide_process_list_fragment);
		findViews(); // 查找组件
		// Must run before setupViews, which reads typeBO for the title and for the loads it
		// starts.
		loadTypeFromIntent();
		setupViews();
	}
	private void loadTypeFromIntent() {
		Intent intent=getIntent();
		if(intent!=null)
		{
			Serializable typeData=intent.getSerializableExtra("WorkGuideTypeBO");
			if(typeData!=null)
				typeBO=(WorkGuideTypeBO)typeData;
		}
		
	}


	private void setupViews() {
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter=new WorkProcessListAdapter(this, processList);
		listView
		.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions here count one above adapter indices, so position 1 maps to item 0;
				// the check lets positions up to getCount through.
				if (arg2 <= adapter.getCount()) {
					WorkProcessBO process = adapter.getItem(arg2 - 1);
					Intent intent = new Intent(WorkProcessListActivity.this,
							WorkProcessDetailActivity.class);
					intent.putExtra("WorkProcessBO", process);
					startActivity(intent);
				}

			}

		});

		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		titleText.setText(typeBO.getSubTypeName());
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The clear button is only ever shown here, and only its own click hides it again.
				if (s != null && !"".equals(s)) {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Starts the initial load once the adapter and listeners are in place.
		listView.startLoadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void findViews() {

		titleText = (TextView) findViewById(R.id.news_edit_text);
		backButton = (Button) findViewById(R.id.back);
		searchButton = (Button) findViewById(R.id.btn_search);
		clearButton = (ImageView) findViewById(R.id.btn_cancel);
		searchEdit = (EditText) findViewById(R.id.tel_edit);
		listView = (XListView) findViewById(R.id.list);
	}

	@Override
	public void onClick(View arg0) {
		try {
			switch (arg0.getId()) {
			case R.id.back:
				closePage();
				break;
			case R.id.btn_search:
				search();
				return;
			case R.id.btn_cancel:
				searchEdit.setText("");
				clearButton.setVisibility(View.GONE);
				search();
				break;
			}
		} catch (Exception e) {
		}
	}

	// 关闭页面
	private void closePage() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Any running load is cancelled before the page finishes.
		cancelLoadTask();
		finish();
	}

	private void search() {
		keyword = searchEdit.getText().toString().trim();
		// Resetting the cursor to 0 and emptying the list makes the search start from the first
		// page, not after the previous result's last id.
		lastProcessId = 0;
		processList.clear();
		adapter.setData(processList);
		adapter.notifyDataSetChanged();
		loadProcesses();
	}

	private void cancelLoadTask() {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private void loadProcesses() {
		// Only one load runs at a time; a new request drops the one in flight.
		cancelLoadTask();
		loadTask = new BaseAsyn(this);
		loadTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				List<WorkProcessBO> list = WorkGuideDAO.getWorkProcessList(
						keyword,lastProcessId,0,typeBO.getSubTypeID());
				return list;
			}

			@Override
			public void onPostExecute(Object result) {
				// A null result leaves the list unchanged, but the refresh and load-more
				// indicators are still stopped below.
				if (result != null) {
					processList.addAll((List<WorkProcessBO>) result);
					adapter.setData(processList);
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				// The cursor becomes the id of the last item in the whole list. For example, if
				// the rows loaded so far end with id 57, the next load passes 57.
				if (processList.size() > 0) {
					lastProcessId = processList
							.get(processList.size() - 1).getId();
				} else {
					lastProcessId = 0;
				}
				if (result != null) {
					adapter.notifyDataSetChanged();
				}

			}

		});
		loadTask.execute();
	}
	@Override
	public void onRefresh() {
		Logger.debug(logTag, "refresh");
		// Pull-to-refresh does not reload anything: it only stops the indicators and cancels a
		// running load, and loadTask keeps its reference.
		listView.stopRefresh();
		listView.stopLoadMore();
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onLoadMore() {
		loadProcesses();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back goes through closePage so the load is cancelled, and returning true consumes the
		// key.
		case KeyEvent.KEYCODE_BACK:
			closePage();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}

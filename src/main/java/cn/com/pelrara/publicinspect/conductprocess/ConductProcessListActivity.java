/*
 * Lists process guide entries by name, with a search box and paged loading. Each load runs
 * getConductProcessList on a background task with the current keyword and lastId, appends the rows
 * to the shared items list, and moves lastId to the id of the last row held. A new search clears
 * the list and resets lastId to 0. Tapping a row opens the detail screen for that entry, and back
 * stops the list indicators and cancels the task before closing.
 */
package cn.com.pelrara.publicinspect.conductprocess;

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

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 办事流程列表
 */
public class ConductProcessListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private static String TAG = "[ConductProcessListActivity]";
	private Button backButton;
	private EditText telEdit;
	private ImageView cancelButton;
	private Button searchButton;

	private BaseAsyn task;
	private XListView listView;

	private ConductProcessListAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so rows appended here are the rows the
	 * adapter shows.
	 */
	private List<ConductProcessBO> items = new ArrayList<ConductProcessBO>();

	private String keyword = "";
	/**
	 * Id of the last row shown, sent as startID so that the next page continues after it; 0 means
	 * start from the beginning.
	 */
	private int lastId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conductprocess_list_fragment);
		findViews();
		init();
	}

	private void init() {
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new ConductProcessListAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is shifted down by one before the lookup, so position 1
				// opens items[0].
				if (position <= adapter.getCount()) {
					ConductProcessBO bo = adapter.getItem(position - 1);
					Intent intent = new Intent(ConductProcessListActivity.this,
							ConductProcessDetailActivity.class);
					// The whole entry travels as a Serializable extra; the detail screen reads it
					// under the same key and uses its id to fetch the details.
					intent.putExtra("ConductProcessBO", bo);
					startActivity(intent);
				}
			}
		});
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		telEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				if (null != arg0 && !"".equals(arg0))
					cancelButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// 开始加载数据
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
		backButton = (Button) this.findViewById(R.id.back);
		searchButton = (Button) this.findViewById(R.id.btn_search);
		cancelButton = (ImageView) this.findViewById(R.id.btn_cancel);
		telEdit = (EditText) this.findViewById(R.id.tel_edit);
		listView = (XListView) this.findViewById(R.id.list);
	}

	@Override
	public void onClick(View arg0) {
		try {
			switch (arg0.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.btn_search:
				search();
				break;
			case R.id.btn_cancel:
				telEdit.setText("");
				cancelButton.setVisibility(View.GONE);
				search();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	private void exit() {
		listView.stopRefresh();
		listView.stopLoadMore();
		cancelTask();
		finish();
	}

	private void search() {
		// The keyword is read from the box and trimmed, so surrounding spaces do not change the
		// query.
		keyword = telEdit.getText().toString().trim();
		lastId = 0;
		items.clear();
		adapter.setData(items);
		adapter.notifyDataSetChanged();
		this.loadData();
	}

	private void cancelTask() {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
			task = null;
		}
	}

	private void loadData() {
		cancelTask();
		task = new BaseAsyn(this);
		task.setOnAysnListener(new BaseAsyn.OnAysnListener() {

			@Override
			public Object doInBackground() {
				// An empty page is reported as null just like a failed request, so neither adds
				// rows.
				List<ConductProcessBO> list = ConductProcessDAO
						.getConductProcessList(keyword, lastId, 0, 0);
				if (list == null || list.size() <= 0) {
					return null;
				}
				return list;
			}

			@Override
			public void onPostExecute(Object obj) {
				// Rows are appended on the UI thread, so earlier pages stay in the list.
				if (obj != null) {
					items.addAll((List<ConductProcessBO>) obj);
					adapter.setData(items);
				}
				// The pull and load indicators are stopped whether or not any rows arrived.
				listView.stopRefresh();
				listView.stopLoadMore();
				// 计算新的lastid
				if (items.size() > 0)
					lastId = items.get(items.size() - 1).getId();
				else
					lastId = 0;

				if (obj != null) {
					adapter.notifyDataSetChanged(); 					
				}
			}
		});
		task.execute();
	}

	@Override
	public void onRefresh() {
		Logger.debug(TAG, "refresh");
		// Pull to refresh loads nothing: it only stops the indicators and cancels a running load,
		// so the rows already shown stay.
		listView.stopRefresh();
		listView.stopLoadMore();
		if (task != null && !task.isCancelled())
			task.cancel(true);
	}

	@Override
	public void onLoadMore() {
		// Each load-more request fetches the page that follows lastId.
		loadData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// The back key is consumed and goes through exit, so the indicators stop and the task is
		// cancelled before the screen finishes.
		case KeyEvent.KEYCODE_BACK: {
			exit();
			break;
		}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}

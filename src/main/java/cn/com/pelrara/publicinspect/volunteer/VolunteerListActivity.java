/*
 * Lists volunteers of one type, grouped under index letters with a side ruler for jumping, and in
 * choose mode collects a selection to return to the caller. onCreate builds the views, reads the
 * intent and starts GetVolunteerListAsyn. That task fetches new records from the server and reads
 * the local table, then merges the two into dbList on the main thread before refreshList sorts
 * them and creates the adapter. Sorting also fills positionMap with each letter's first row, which
 * setupRuler hands to RulerWidget and findPosition uses to scroll the list. Tapping a person opens
 * the detail screen, and in choose mode the confirm button returns the selected people.
 */
package cn.com.pelrara.publicinspect.volunteer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.cache.CacheUtil;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;
import cn.com.pelrara.publicinspect.widget.listrefresh.ListViewRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VolunteerListActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	public ListViewRefresh contactList;

	/**
	 * Added to every ruler jump; it stays 0 in this class.
	 */
	private int headerOffset = 0;// 头部偏移量
	private int volTypeID = 1;// 人员类型ID
	/**
	 * Maps each index letter to its row position in sortedList. It is filled when the data is
	 * sorted and read by the ruler and by findPosition.
	 */
	private HashMap<String, Integer> positionMap = new HashMap<String, Integer>();

	public VolunteerListAdatpter adapter;
	private TextView searchTagView;// 右侧标尺，点击时显示的字符
	private List<UserBO> dbList;// 数据库中的义工集合
	private ArrayList<UserBO> sortedList;// 排序后的义工集合
	private RulerWidget rulerWidget;
	public Button btnOK;
	private boolean onlyChooseMode = false;// 如果是true就是只做选择
	private ArrayList<UserBO> originalList = null;
	protected ProgressBarWithText progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volunteer);
		initViews();
		readIntent();
		bindListeners();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.user_list_btnBack);
		contactList = (ListViewRefresh) findViewById(R.id.volunteer_list);
		searchTagView = (TextView) findViewById(R.id.contact_search_tag);
		rulerWidget = (RulerWidget) findViewById(R.id.contact_search_ruler);
		progressBar = (ProgressBarWithText) findViewById(R.id.contactor_progressbar);
		btnOK = (Button) findViewById(R.id.multi_user_confirm);
	}

	private void readIntent() {
		Intent intent = getIntent();
		// -1 marks a missing type. Outside choose mode, a negative type closes the screen and a
		// positive one is cached. In choose mode, a negative type is replaced by the cached one,
		// with 1 passed as the fallback. A type of exactly 0 outside choose mode, or any positive
		// type in choose mode, is used as given without touching the cache.
		volTypeID = intent.getIntExtra("volTypeID", -1);
		onlyChooseMode = intent.getBooleanExtra("ContactIsOnlyChooseMode", false);// 多选模式
		if (volTypeID < 0 && !onlyChooseMode) {
			Toast.makeText(this, "人员类型信息错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else if (volTypeID > 0 && !onlyChooseMode) {
			//记录当前人员类型，供选择人员时沿用
			CacheUtil.currentVolunteerTypeID = "" + volTypeID;
		} else if(onlyChooseMode && volTypeID < 0){
			//选择人员中沿用上次选择的人员类型选择
			volTypeID = TypeConvert.parseInt(
					CacheUtil.currentVolunteerTypeID, 1);
		}
		originalList = new ArrayList<UserBO>();
		List<UserBO> selectedlList = new ArrayList<UserBO>();
		// Null when the caller sent no list; it is handed to the adapter as it is.
		originalList = (ArrayList<UserBO>) intent
				.getSerializableExtra("ChooseContactOriginalList");
		new GetVolunteerListAsyn(this).execute();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		if (onlyChooseMode) {
			btnOK.setVisibility(View.VISIBLE);

		} else {
			btnOK.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新人员列表
	 */
	private void refreshList(boolean isRefresh) {
		int type = 0;
		// Rebuilds sortedList from dbList and refills positionMap on every call.
		sortedList = VolunteerUtil.genSortedDataAndTagLocation(dbList, positionMap);
		if (isRefresh) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new VolunteerListAdatpter(VolunteerListActivity.this, sortedList, onlyChooseMode);
			contactList.setAdapter(adapter);
			adapter.setOriginalList(originalList);
			adapter.setOnSelectListener(new VolunteerListAdatpter.OnSelectListener() {
				@Override
				public void onSelect() {
					updateConfirmText();
				}
			});
			contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Row 0 of the list is not a data row, so row n shows sortedList[n - 1]. The
					// ruler's +1 below uses the same shift.
					UserBO userBO = sortedList.get(position - 1);
					if (userBO.getType() == type)// 只有人员项可点击，组分隔符点击无效
					{
						Intent intent = new Intent();
						intent.setClass(VolunteerListActivity.this, VolunteerDetailActivity.class);
						intent.putExtra("bo", userBO);
						startActivity(intent);
					}
				}
			});
		}
		setupRuler();
	}

	private void updateConfirmText() {
		int personCount = adapter.getSelectPersonList().size();
		btnOK.setText("确认(" + personCount + ")");
	}

	private void confirmSelection() {
		ArrayList<UserBO> selectedList = adapter.getSelectPersonList();
		// Nothing is returned, and the screen stays open, until at least one person is chosen.
		if (selectedList.size() < 1) {
			Toast.makeText(VolunteerListActivity.this, "请先选择人员", Toast.LENGTH_SHORT).show();
		} else {
			Intent dataIntent = new Intent();
			dataIntent.putExtra("ContactChooseResultPersonList", selectedList);
			setResult(RESULT_OK, dataIntent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_list_btnBack:
			finish();
			break;
		case R.id.multi_user_confirm:
			confirmSelection();
			break;
		default:
			break;
		}
	}

	/**
	 * 定位标尺 绑定当前数据源所有分类字符 并添加滑动回调处理逻辑
	 */
	private void setupRuler() {
		// The listener is set before init, but its callbacks run only on later touches, after init
		// has rebuilt VolunteerUtil.indexStr from positionMap.
		rulerWidget.setOnRulerTouch(new RulerWidget.OnRulerTouch() {
			@Override
			public void onUP() {
			}

			@Override
			public void onOthers() {
				searchTagView.setVisibility(View.GONE);
			}

			@Override
			public void onMove(int position) {
				searchTagView.setText(VolunteerUtil.indexStr[position]);
				// Adds 1 to the row from positionMap to skip the list's leading row, matching the
				// position - 1 used for clicks.
				contactList.setSelection(findPosition(position) + headerOffset + 1);
			}

			@Override
			public void onDown(int position) {
				searchTagView.setVisibility(View.VISIBLE);
				searchTagView.setText(VolunteerUtil.indexStr[position]);
				contactList.setSelection(findPosition(position) + headerOffset + 1);
			}
		});

		rulerWidget.init(positionMap);
	}

	/**
	 * 查找索引字符所对应的索引位置
	 * 
	 * @param pos
	 * @return
	 */
	private Integer findPosition(int pos) {
		Integer index = null;
		int i = pos;
		// Walks forward from the touched letter to the first letter found in positionMap. The
		// ruler shows only letters that are keys of the map, so the first lookup normally
		// succeeds. For example, with positionMap {A=0, C=5} and indexStr [A, C], pos 1 gives 5.
		// If no letter matches, the last row of sortedList is used.
		while (index == null && (i <= VolunteerUtil.indexStr.length - 1)) {
			index = positionMap.get(VolunteerUtil.indexStr[i]);
			i++;
		}

		if (index == null)
			index = sortedList.size() - 1;
		return index;
	}

	/**
	 * 加载义工数据,并且初始化至人员列表中
	 */
	public class GetVolunteerListAsyn extends
			AsyncTask<Object, Object, List<UserBO>> {

		private XProgressDialog progressDialog;
		private Context context;

		public GetVolunteerListAsyn(Context c) {
			this.context = c;
			// Created here but shown only in onPreExecute and dismissed in onPostExecute, both of
			// which run on the main thread.
			progressDialog = new XProgressDialog(context, R.style.xprogressdialog);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("正在刷新");
			progressDialog.show();
		}

		@Override
		protected List<UserBO> doInBackground(Object... params) {
			// The server is asked first. The database is read before the new rows are saved, so
			// dbList holds at most an earlier copy of a server row, which onPostExecute replaces.
			List<UserBO> userList = VolunteerDAO.getVolunteerFromServer(volTypeID);
			dbList = VolunteerDAO.getVolunteerListFromDB(volTypeID);
			if(dbList == null){
				dbList = new ArrayList<UserBO>();
			}
			if (userList != null && userList.size() > 0) {
				for (int i = 0; i < userList.size(); i++) {
					userList.get(i).save(true);
				}
			}
			return userList;
		}

		@Override
		protected void onPostExecute(List<UserBO> resultList) {
			super.onPostExecute(resultList);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null or empty server result leaves dbList holding only the local rows. A server row
			// replaces the local copy of the same user kept from an earlier visit.
			if (resultList != null && resultList.size() > 0) {
				for (int i = 0; i < resultList.size(); i++) {
					// Scans backwards so that removing index j does not skip the next row. For
					// example, local IDs [1, 2] and server IDs [2, 3] give [1, 2, 3], with user 2
					// now the server copy.
					for (int j = dbList.size() - 1; j >= 0; j--) {
						if (dbList.get(j).getUserID() == resultList.get(i).getUserID()) {
							dbList.remove(j);
						}
					}
					dbList.add(resultList.get(i));
				}
			}

			// The order after the merge does not matter, since refreshList sorts dbList.
			refreshList(false);
		}

	}

}

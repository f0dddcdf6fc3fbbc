/*
 * Lists the current user's credit history. A first batch of records comes from an AsyncTask, and
 * further pages come from StepLoadListView callbacks that append to historyList and refresh the
 * adapter. The flow matches the exchange list screen but uses CreditAddDAO, shows no phone number
 * and has no row clicks. onDestroy cancels the task and nulls loadTask, so showResult ignores a
 * late result.
 */
package cn.com.pelrara.publicinspect.infopersonal;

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

public class CreditHisListActivity extends BaseActivity {
	private static String LOG_TAG = "[CreditHisListActivity]";

	private Button backButton;
	private ProgressBarWithText progressBar;
	private StepLoadListView stepListView;
	private TextView loadFailText;
	private ViewGroup topView;
	/**
	 * Read once in loadData and used by both the first query and every page request.
	 */
	private String telPhone;

	private CreditHisAdapter adapter;
	private AsyncTask<Void, Void, ArrayList<CreditAddBO>> loadTask;
	/**
	 * Holds every loaded record; page results are appended here, and then the whole list is pushed
	 * to the adapter.
	 */
	private ArrayList<CreditAddBO> historyList = new ArrayList<CreditAddBO>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credithistory);

		initViews();
		loadData();
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}

		super.onDestroy();
	}

	private void initViews() {
		topView = (ViewGroup) findViewById(R.id.creditHis_top);
		backButton = (Button) findViewById(R.id.creditHis_backButton);
		progressBar = (ProgressBarWithText) findViewById(R.id.creditHis_list_data_overtimepross);
		stepListView = (StepLoadListView) findViewById(R.id.creditHis_list_listview);

		stepListView.getListView().setDivider(getResources().getDrawable(R.drawable.vote_divide));
		stepListView.getListView().setDividerHeight(PublicInspectApp.dip2px(2));
		stepListView.getListView().setHeaderDividersEnabled(true);

		loadFailText = (TextView) findViewById(R.id.creditHis_load_data_fail);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CreditHisListActivity.this.finish();
			}
		});
	}

	private void loadData() {
		new InfoPersonalDAO();
		// The phone number identifies whose history is requested; a null value skips the first
		// query entirely.
		telPhone = InfoPersonalDAO.queryCurinfoPersonal().getTelPhone();

		stepListView.setStepLoadEvents(new StepLoadListView.StepLoadEvents() {
			@Override
			public Object LoadAction(int startRow, int pageLength) {
				try {
					ArrayList<CreditAddBO> list = null;
					// convert the row offset into a page number
					int page = (startRow + 1) / pageLength + 1;
					list = CreditAddDAO.getCreditAddFromServivce(page, pageLength, telPhone);
					return list;
				}
				catch (Exception err) {
					Logger.error(LOG_TAG, "[LoadAction]" + err.getMessage(), err);
				}
				return null;
			}

			@Override
			public boolean DealLoadResult(Object result) {
				// Returns false for a null or empty page and true otherwise, including when an
				// exception was caught and logged.
				if (result == null)
					return false;

				try {
					ArrayList<CreditAddBO> rltList = (ArrayList<CreditAddBO>) result;
					if (rltList.size() <= 0)
						return false;
					if (rltList != null) {
						for (int i = 0; i < rltList.size(); i++) {
							historyList.add(rltList.get(i));
						}
					}
					// The adapter exists only if the first load returned records, because
					// showResult creates it only then.
					adapter.setExchangedData(historyList);
				}
				catch (Exception err) {
					Logger.error(LOG_TAG, "DealLoadResult", err);
				}

				return true;
			}
		});

		loadTask = new AsyncTask<Void, Void, ArrayList<CreditAddBO>>() {
			@Override
			protected void onPreExecute() {
				if (topView != null) {
					topView.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.VISIBLE);
						}
					});
				}
			}

			@Override
			protected ArrayList<CreditAddBO> doInBackground(Void... params) {
				return doQuery(params);
			}

			@Override
			protected void onPostExecute(ArrayList<CreditAddBO> resultList) {
				showResult(resultList);
			}

			protected ArrayList<CreditAddBO> doQuery(Void... params) {
				if (telPhone == null)
					return null;

				return CreditAddDAO.getCreditAddFromServivce(0, 10, telPhone);
			}

			protected void showResult(ArrayList<CreditAddBO> resultList) {
				// A cancelled or destroyed screen has loadTask null or cancelled, so its views are
				// left untouched.
				if (loadTask == null || loadTask.isCancelled())
					return;

				if (resultList != null && resultList.size() > 0) {
					historyList = (ArrayList<CreditAddBO>) resultList.clone();
				}

				topView.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						if (historyList == null || historyList.size() < 1) {
							// CreditAddDAO.totalnum separates the cases: 0 shows the no-history
							// message, any other value shows the load-failed message.
							if (CreditAddDAO.totalnum == 0) {
								loadFailText.setText("您当前没有积分记录。");
								loadFailText.setVisibility(View.VISIBLE);
							}
							else {
								loadFailText.setText("数据加载失败...");
								loadFailText.setVisibility(View.VISIBLE);
							}
						}
					}
				});

				if (historyList != null && historyList.size() > 0) {
					adapter = new CreditHisAdapter(CreditHisListActivity.this, historyList);
					if (stepListView != null) {
						// The total count lets the step-loading list know how many rows exist in
						// all, across pages not yet fetched.
						stepListView.setTotalNum(CreditAddDAO.totalnum);
						stepListView.getListView().setAdapter(adapter);
					}
				}
			}
		};

		loadTask.execute();
	}
}

/*
 * Lists the current user's credit exchange records and opens one record's details on a tap.
 * loadData shows the bound phone number, then starts an AsyncTask that fetches the first batch. It
 * also registers StepLoadListView callbacks that fetch further pages and append them to
 * exchangedList. The adapter built after the first batch is handed every later version of that
 * list. onDestroy cancels the task, and showResult checks loadTask so that a result arriving after
 * the screen is gone is dropped. onClick matches the tapped row's id against exchangedList to
 * choose the record passed on.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.content.Intent;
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

public class CreditExchangedListActivity extends BaseActivity implements View.OnClickListener {
	private static String LOG_TAG = "[CreditExchangedListActivity]";

	private Button backButton;
	private ProgressBarWithText progressBar;
	private StepLoadListView stepListView;
	private TextView loadFailText;
	private ViewGroup topView;
	private String telPhone;
	private TextView telPhoneText;

	private CreditExchangedAdapter adapter;
	private AsyncTask<Void, Void, ArrayList<CreditDelBO>> loadTask;
	/**
	 * Shared by the first load, page appends and onClick; it must hold every shown record so that
	 * taps can find them by id.
	 */
	private ArrayList<CreditDelBO> exchangedList = new ArrayList<CreditDelBO>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditexchanged);

		initViews();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Setting loadTask to null here is what makes showResult return early if the task still
		// completes.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}

		super.onDestroy();
	}

	private void initViews() {
		topView = (ViewGroup) findViewById(R.id.credit_exchangeedHis_top);
		backButton = (Button) findViewById(R.id.credit_exchangeedHis_backButton);
		progressBar = (ProgressBarWithText) findViewById(R.id.credit_exchangedHis_list_data_overtimepross);
		stepListView = (StepLoadListView) findViewById(R.id.credit_exchangedHis_list_listview);

		stepListView.getListView().setDivider(getResources().getDrawable(R.drawable.vote_divide));
		stepListView.getListView().setDividerHeight(PublicInspectApp.dip2px(2));
		stepListView.getListView().setHeaderDividersEnabled(true);

		loadFailText = (TextView) findViewById(R.id.credit_exchangedHis_load_data_fail);
		telPhoneText = (TextView) findViewById(R.id.cellphone);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CreditExchangedListActivity.this.finish();
			}
		});
	}

	private void loadData() {
		new InfoPersonalDAO();
		telPhone = InfoPersonalDAO.queryCurinfoPersonal().getTelPhone();
		// An empty phone number shows the placeholder prompt instead of the number.
		if (!"".equals(telPhone)) {
			telPhoneText.setText(telPhone);
		}
		else
			telPhoneText.setText("您还未绑定个人信息");

		stepListView.setStepLoadEvents(new StepLoadListView.StepLoadEvents() {
			@Override
			public Object LoadAction(int startRow, int pageLength) {
				try {
					ArrayList<CreditDelBO> list = null;
					// convert the row offset into a page number
					int page = (startRow + 1) / pageLength + 1;
					list = CreditDelDAO.getCreditDelFromServivce(page, pageLength, 0, telPhone);
					return list;
				}
				catch (Exception err) {
					// On an exception the method falls through and returns null, which
					// DealLoadResult reports as false.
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
					ArrayList<CreditDelBO> rltList = (ArrayList<CreditDelBO>) result;
					if (rltList.size() <= 0)
						return false;
					if (rltList != null) {
						for (int i = 0; i < rltList.size(); i++) {
							exchangedList.add(rltList.get(i));
						}
					}
					// The adapter copies the whole accumulated list again on every page, not just
					// the new rows.
					adapter.setExchangedData(exchangedList);
				}
				catch (Exception err) {
					Logger.error(LOG_TAG, "DealLoadResult", err);
				}

				return true;
			}
		});

		loadTask = new AsyncTask<Void, Void, ArrayList<CreditDelBO>>() {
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
			protected ArrayList<CreditDelBO> doInBackground(Void... params) {
				return doQuery(params);
			}

			@Override
			protected void onPostExecute(ArrayList<CreditDelBO> resultList) {
				showResult(resultList);
			}

			protected ArrayList<CreditDelBO> doQuery(Void... params) {
				// Without a bound phone number no request is sent, and the empty-list branch of
				// showResult runs.
				if (telPhone == null)
					return null;

				return CreditDelDAO.getCreditDelFromServivce(0, 10, 0, telPhone);
			}

			protected void showResult(ArrayList<CreditDelBO> resultList) {
				if (loadTask == null || loadTask.isCancelled())
					return;

				if (resultList != null && resultList.size() > 0) {
					// A null or empty result keeps the current exchangedList, which is still empty
					// on the first load.
					exchangedList = (ArrayList<CreditDelBO>) resultList.clone();
				}

				topView.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						if (exchangedList == null || exchangedList.size() < 1) {
							// The DAO's static totalnum tells the two empty cases apart: 0 shows
							// the no-records message, any other value the load-failed message.
							if (CreditDelDAO.totalnum == 0) {
								loadFailText.setText("您当前没有兑换记录。");
								loadFailText.setVisibility(View.VISIBLE);
							}
							else {
								loadFailText.setText("数据加载失败...");
								loadFailText.setVisibility(View.VISIBLE);
							}
						}
					}
				});

				// The adapter and the total count are set only when at least one record arrived,
				// so later page callbacks rely on this having happened.
				if (exchangedList != null && exchangedList.size() > 0) {
					adapter = new CreditExchangedAdapter(CreditExchangedListActivity.this, exchangedList);
					if (stepListView != null) {
						stepListView.setTotalNum(CreditDelDAO.totalnum);
						stepListView.getListView().setAdapter(adapter);
					}
				}
			}
		};

		loadTask.execute();

	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Adapter rows carry the record id as their view id, so a negative id is skipped.
			if (id >= 0) {
				Intent intent = new Intent(this, CreditExcDetailActivity.class);
				// Every record is checked, so if several share the id the last one is passed; if
				// none match, the detail screen starts without the extra.
				for (int i = 0; i < exchangedList.size(); i++)
					if (id == exchangedList.get(i).getRecordId()) {
						intent.putExtra("ExchangedId", exchangedList.get(i));
					}
				startActivity(intent);
			}
		}
	}
}

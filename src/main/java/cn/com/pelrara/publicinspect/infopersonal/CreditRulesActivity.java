/*
 * Shows how points are earned. A background task runs a SQL query through ExecSqlDAO, turns rows
 * with a positive source id into name/points pairs, and keeps the description text from the other
 * rows. It then lists the pairs with CreditRulesAdapter, reusing the credithuafei layout under its
 * own title. queryRules runs off the main thread and writes remark, which showRules reads on the
 * main thread after the task finishes. onDestroy cancels the task so that a late result leaves the
 * views untouched.
 */
package cn.com.pelrara.publicinspect.infopersonal;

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
import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.tasks.ExecSqlDAO;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.StepLoadListViewNoScroll;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreditRulesActivity extends BaseActivity {
	private String tag = "[CreditHuaFeiActivity]";

	private StepLoadListViewNoScroll ruleListView;
	private ProgressBarWithText progressBar;
	private TextView errorText;
	private Button backButton;
	private View.OnClickListener backClickListener;
	private CreditRulesAdapter adapter;
	private ArrayList<NameValueBO> rules = new ArrayList<NameValueBO>();
	private AsyncTask<Void, Void, ArrayList<NameValueBO>> loadTask;
	private TextView descText;
	private ViewGroup topLayout;
	private String remark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credithuafei);
		initViews();
		initListeners();
		loadData();
	}

	private void initListeners() {
		backClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.credit_backButton:
					finish();
					break;
				default:
					break;
				}
			}
		};
		backButton.setOnClickListener(backClickListener);
	}

	private void loadData() {
		loadTask = new AsyncTask<Void, Void, ArrayList<NameValueBO>>() {
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			protected ArrayList<NameValueBO> doInBackground(Void... params) {
				return queryRules();
			}

			protected void onPostExecute(ArrayList<NameValueBO> ret) {
				showRules(ret);
			}

			protected void showRules(ArrayList<NameValueBO> ret) {
				// A null or cancelled loadTask means onDestroy has run, so the result is dropped.
				if (loadTask == null || loadTask.isCancelled()) {
					return;
				}
				if (ret != null && ret.size() > 0) {
					// The result is cloned so that the list held here is separate from the one the
					// task returned.
					rules = (ArrayList<NameValueBO>) ret.clone();
					progressBar.setVisibility(View.GONE);

					if (rules != null && rules.size() > 0) {
						ruleListView.setTotalNum(rules.size());
						adapter = new CreditRulesAdapter(
								CreditRulesActivity.this, rules);
						ruleListView.getListView().setAdapter(adapter);
					}
				} else {
					progressBar.setVisibility(View.GONE);
					if (ret == null) {
						errorText.setText("数据加载失败");
						errorText.setVisibility(View.VISIBLE);
					} else if (ret.size() < 1) {
						errorText.setText("当前还没有数据");
						errorText.setVisibility(View.VISIBLE);
					} else {
						errorText.setVisibility(View.GONE);
					}
				}	

				// remark is set only when a selected row has a non-positive id. Otherwise the
				// description view keeps its layout state.
				if (remark != null && !"".equals(remark)) {
					descText.setVisibility(TextView.VISIBLE);
					descText.setText("\t\t" + remark + "");
				}

			}
		};

		loadTask.execute();
	}

	/**
	 * 查询所有的规则
	 */
	private ArrayList<NameValueBO> queryRules() {
		// Only rows with mark above 0 are returned, sorted by ascending points, so a description
		// row must also have a positive mark to be read.
		String sql = "select sourceid,sourcename,mark,remark from  dlsys.tcDicPublicUserMarkSource where mark>0 order by mark";
		List<Map<String, String>> lst = ExecSqlDAO.instance().execSql(sql);
		ArrayList<NameValueBO> rules = new ArrayList<NameValueBO>();
		int sourceId = 0;
		String sourceName = null;
		int sourceMark = 0;
		if (lst != null && lst.size() > 0) {
			for (int i = 0; i < lst.size(); i++) {
				// Integer.MAX_VALUE is the fallback passed to parseInt. Because it is positive, a
				// row that takes that value is listed as a rule rather than read as the
				// description.
				sourceId = TypeConvert.parseInt(lst.get(i).get("sourceid"),
						Integer.MAX_VALUE);
				// rows with a non-positive id hold the description text
				if (sourceId <= 0) {
					// With several such rows, the last row's remark is kept.
					remark = lst.get(i).get("remark");
				}else{
					sourceName = lst.get(i).get("sourcename");
					// Points are stored as the pair's string value; for example, mark 5 becomes
					// "5", which the adapter shows as +5分.
					sourceMark = TypeConvert.parseInt(lst.get(i).get("mark"), 0);
					rules.add(new NameValueBO(sourceName, "" + sourceMark));
				}
			}
		}
		return rules;
	}

	private void initViews() {
		topLayout = (ViewGroup) findViewById(R.id.top);
		backButton = (Button) findViewById(R.id.credit_backButton);
		progressBar = (ProgressBarWithText) findViewById(R.id.news_list_data_overtimepross);
		errorText = (TextView) findViewById(R.id.news_load_data_fail);
		descText = (TextView) findViewById(R.id.creditDesc);

		TextView titleView = (TextView) findViewById(R.id.news_edit_text);
		// Fixed title, because this screen only lists the rules for earning points and offers no
		// conversion.
		titleView.setText("积分获取规则");

		ruleListView = (StepLoadListViewNoScroll) findViewById(R.id.credit_rule_listview);
		// A transparent divider 2 dp high separates the items without drawing a line, matching the
		// exchange screen.
		ruleListView.getListView().setDivider(new ColorDrawable(0));
		ruleListView.getListView().setDividerHeight(PublicInspectApp.dip2px(2));
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null && !loadTask.isCancelled()) {
			// Cancelling the task and clearing loadTask makes showRules ignore any result that
			// arrives afterwards.
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}
}

/*
 * Shows the point-exchange screen. A background task fetches exchange rules through
 * CreditGuiZeDAO, separates out two description entries, and binds the remaining entries to a list
 * through CreditHuafeiAdapter. onCreate reads the isCanConvert extra before initViews, because
 * both the title and the adapter's clickability depend on it. initListeners must run before
 * loadData so that backClickListener exists when the adapter is built. onDestroy cancels the task
 * and dismisses the progress dialog, and the result handler checks the task field so that a
 * cancelled load leaves the views untouched.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.StepLoadListViewNoScroll;

import java.util.ArrayList;

/**
 * 积分转换
 * 
 */
public class CreditHuaFeiActivity extends BaseActivity {
	private String tag="[CreditHuaFeiActivity]";
	
	private StepLoadListViewNoScroll ruleListView;
	private ProgressBarWithText progressBar;
	private TextView errorText;
	private Button backButton;
	private CreditHuafeiAdapter adapter;
	private ArrayList<CreditGuiZeBO> ruleList = new ArrayList<CreditGuiZeBO>();
	private AsyncTask<Void, Void, ArrayList<CreditGuiZeBO>> loadTask;
	private View.OnClickListener backClickListener;
	// 宣告畫面元件
	private TextView titleView;
	private TextView descTitle, descText, descTitle2, descText2;
	private String ruleTitle, ruleDesc, ruleTitle2, ruleDesc2;
	private ProgressDialog progressDialog;
	private boolean canConvert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credithuafei);
		// Defaults to true when the extra is absent, so the screen opens in exchange mode with the
		// title 积分兑换 and clickable rows.
		canConvert = getIntent().getBooleanExtra("isCanConvert", true);
		initViews();
		initListeners();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the task and clearing loadTask is what makes the guard in showRules return
		// early once the activity is gone.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	private void loadData() {
		loadTask = new AsyncTask<Void, Void, ArrayList<CreditGuiZeBO>>() {
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			protected ArrayList<CreditGuiZeBO> doInBackground(Void... params) {
				return CreditGuiZeDAO.getCreditGuiZe();
			}

			@SuppressWarnings("deprecation")
			protected void onPostExecute(ArrayList<CreditGuiZeBO> ret) {
				showRules(ret);
			}

			protected void showRules(ArrayList<CreditGuiZeBO> ret) {
				// A null or cancelled loadTask means onDestroy has already run, so the views must
				// not be touched.
				if (loadTask == null || loadTask.isCancelled()) {
					return;
				}
				if (ret != null && ret.size() > 0) {
					// id 0 and -1 carry the description texts, the rest are list entries
					for ( int i=0; i<ret.size(); i++){
						CreditGuiZeBO temp=ret.get(i);
						// If several entries share id 0 or -1, the last one wins, because each
						// overwrites the same pair of fields. For example, ids 0, 5, -1, 7 yield
						// both description pairs and a list holding 5 and 7 in that order.
						if (temp.getGuiZeId() == 0){
							ruleTitle = temp.getTypeName();
							ruleDesc = temp.getRemark();
						} else if (temp.getGuiZeId() == -1){
							ruleTitle2 = temp.getTypeName();
							ruleDesc2 = temp.getRemark();
						} else {
							ruleList.add(temp);
						}
					}

					errorText.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					
					// A non-empty result can still leave ruleList empty when it holds only ids 0
					// and -1. In that case no adapter is set, but the description texts below are
					// still filled.
					if (ruleList != null && ruleList.size() > 0) {
						ruleListView.setTotalNum(ruleList.size());
						adapter = new CreditHuafeiAdapter(
								CreditHuaFeiActivity.this, ruleList);
						adapter.setIsCanClick(canConvert);
						adapter.setOnClickListener(backClickListener);
						ruleListView.getListView().setAdapter(adapter);
					}
				} else {
					progressBar.setVisibility(View.GONE);
					// A null result is reported as a load failure, while an empty list is reported
					// as no data yet.
					if (ret == null) {
						errorText.setText("数据加载失败");
						errorText.setVisibility(View.VISIBLE);
					} else if (ret.size() < 1) {
						errorText.setText("当前还没有数据");
						errorText.setVisibility(View.VISIBLE);
					}
				}
				
				// The description blocks are filled on both the success and failure paths. Each
				// one becomes visible only if its text is non-empty, and the two leading tabs
				// indent the paragraph.
				if (ruleDesc != null
						&& !"".equals(ruleDesc)) {
					descText.setVisibility(TextView.VISIBLE);
					descText.setText("\t\t" + ruleDesc + "");
				}
				if (ruleTitle != null && !"".equals(ruleTitle)) {
					descTitle.setVisibility(TextView.VISIBLE);
					descTitle.setText(ruleTitle);
				}
				
				if (ruleDesc2 != null && !"".equals(ruleDesc2)) {
					descText2.setVisibility(TextView.VISIBLE);
					descText2.setText("\t\t" + ruleDesc2 + "");
				}
				if (ruleTitle2 != null && !"".equals(ruleTitle2)) {
					descTitle2.setVisibility(TextView.VISIBLE);
					descTitle2.setText(ruleTitle2);
				}
			}

		};

		loadTask.execute();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.credit_backButton);
		progressBar = (ProgressBarWithText) findViewById(R.id.news_list_data_overtimepross);
		errorText = (TextView) findViewById(R.id.news_load_data_fail);
		
		descTitle = (TextView) findViewById(R.id.creditDescTitle);
		descText = (TextView) findViewById(R.id.creditDesc);
		ruleListView = (StepLoadListViewNoScroll) findViewById(R.id.credit_rule_listview);
		// A transparent divider 2 dp high separates the items without drawing a line.
		ruleListView.getListView().setDivider(new ColorDrawable(0));
		ruleListView.getListView().setDividerHeight(PublicInspectApp.dip2px(2));
		
		descTitle2 = (TextView) findViewById(R.id.creditDescTitle2);
		descText2 = (TextView) findViewById(R.id.creditDesc2);
		titleView = (TextView) findViewById(R.id.news_edit_text);
		
		// The title reflects the mode: 积分兑换 when conversion is allowed, 积分兑换规则 when the list is
		// read-only.
		if(canConvert){
			titleView.setText("积分兑换");
		}else{
			titleView.setText("积分兑换规则");
		}
		
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍后...");
		progressDialog.setMessage("正在处理中,请稍后...");

		// descText is shown from the start, whereas descTitle and the second title/text pair
		// become visible only in showRules when they have content.
		descText.setVisibility(View.VISIBLE);
	}

	private void initListeners() {
		// The same listener is also handed to the adapter in showRules, so it must be created
		// before loadData. Only a view with the back button's id leads to finish().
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


}

/*
 * Lists the current user's surveys. onCreate reads the list passed under the "surveyList" extra;
 * if it is missing or empty, an empty list is installed and an AsyncTask fetches rows 1 to 100 for
 * the user's phone number and current city, appending them when it finishes. The adapter holds the
 * same list object that the background load and the StepLoadListView paging callbacks append to,
 * so each change needs only notifyDataSetChanged. onDestroy cancels a pending load.
 */
package cn.com.pelrara.publicinspect.survey;

import android.content.Context;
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
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalMessageBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的投票
 */
public class MySurVeyActivity extends BaseActivity {

	public static final String MAIN_CONTEXT = "main_activity_context";
	public static final String REPORT_TYPE = "report_type";
	public static final String CELLPHONE = "cellphone";

	private List<SurveyBO> surveyList;
	private ProgressBarWithText progressBar;
	private AsyncTask<Void, Void, List<SurveyBO>> loadTask;
	private SurveyDAO surveyDAO = null;
	private ViewGroup container = null;
	private Button backButton = null;
	private Context context = null;
	protected ArrayList<InfoPersonalMessageBO> mMessageBOList = new ArrayList<InfoPersonalMessageBO>();
	protected StepLoadListView mStepLoadListView = null;
	MySurVeyListAdapter adapter = null;
	private TextView titleView = null;
	private TextView surveyNumView=null;	
	private TextView emptyHintView = null;
	public String mCellPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_list);
		progressBar = (ProgressBarWithText) findViewById(R.id.survey_list_data_overtimepross);
		mStepLoadListView = (StepLoadListView) this.findViewById(R.id.survey_list_listview);
		// A ColorDrawable of 0 is fully transparent, so rows are separated by a 1 dp blank gap
		// rather than a visible line.
		mStepLoadListView.getListView().setDivider(new ColorDrawable(0));
		mStepLoadListView.getListView().setDividerHeight(PublicInspectApp.dip2px(1));
		// 返回按钮
		backButton = (Button) this.findViewById(R.id.survey_list_back);
		titleView = (TextView) this.findViewById(R.id.survey_list_title);
		surveyNumView=(TextView) this.findViewById(R.id.survey_num);
		emptyHintView=(TextView) this.findViewById(R.id.nocase_hint);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Unchecked cast: the extra must be a Serializable List of SurveyBO, or a
		// ClassCastException is thrown when items are read.
		surveyList = (List<SurveyBO>) (this.getIntent()
				.getSerializableExtra("surveyList"));
		InfoPersonalDAO infoPersonalDAO = new InfoPersonalDAO();
		mCellPhone = infoPersonalDAO.queryCurinfoPersonal().getTelPhone();

		if (surveyList == null || surveyList.isEmpty()) {
			// 先用空列表初始化,再做加载
			surveyList = new ArrayList<SurveyBO>();
			// initList must run before loadSurveysAsync so the adapter exists when onPostExecute
			// calls notifyDataSetChanged.
			initList();
			loadSurveysAsync();
		} else {
			
			initList();
		}

	}


	private void initList() {
		adapter = new MySurVeyListAdapter(this);
		adapter.setmData(surveyList);
		mStepLoadListView.getListView().setAdapter(adapter);
		// LoadAction fetches rows start to end with the same query as the first load, and
		// DealLoadResult merges them into surveyList.
		mStepLoadListView.setStepLoadEvents(new StepLoadListView.StepLoadEvents() {
			@Override
			public Object LoadAction(int start, int end) {
				List<SurveyBO> data = null;
				InfoPersonalDAO dao = new InfoPersonalDAO();
				String cellPhone = dao.queryCurinfoPersonal().getTelPhone();
				try {
					data = SurveyDAO.getPublicSurveyList(cellPhone, "",
							TypeConvert.parseInt(SysConfig.getNowcitycode(), -1), "",
							"", 0, " createTime desc", start,
							end, "");
				} catch (Exception e) {
					// Any failure is logged and null is returned, which DealLoadResult reports as
					// false.
					Logger.error("mysurvey", "[LoadAction]" + e.getMessage(), e);
				}
				return data;
			}

			@Override
			public boolean DealLoadResult(Object result) {
				// Returns false for a null result or an empty page; a non-empty page yields true
				// even if the merge throws partway, and items surveyList already contains are not
				// added again.
				boolean bmResult = false;
				if (result != null) {
					try {
						ArrayList<SurveyBO> list = (ArrayList<SurveyBO>) result;
						if (list.size() <= 0)
							return bmResult;
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								if (!surveyList.contains(list.get(i))) {
									surveyList.add(list.get(i));
								}
							}
						}
					} catch (Exception e) {
						Logger.error("mysurvey",
								"[DealLoadResult]" + e.getMessage(), e);
					}
					bmResult = true;
				}
				return bmResult;
			}
		});

	}

	private void loadSurveysAsync() {

		loadTask = new AsyncTask<Void, Void, List<SurveyBO>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);

				}

			}

			@Override
			protected List<SurveyBO> doInBackground(Void... params) {
				// This local hides the surveyList field only inside doInBackground; onPostExecute
				// below appends to the field.
				List<SurveyBO> surveyList=null;		
			InfoPersonalDAO infoDao = new InfoPersonalDAO();
				surveyList = SurveyDAO.getPublicSurveyList(infoDao.queryCurinfoPersonal().getTelPhone(),
						"",
						TypeConvert.parseInt(SysConfig.getNowcitycode(), -1),
						"",
						"",
						0, " createTime desc", 1,
						100, "");
				return surveyList;

			}

			protected void onPostExecute(List<SurveyBO> surveys) {

				super.onPostExecute(surveys);
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				// A null or empty result shows the empty hint; nothing in this class hides it
				// again.
				if (surveys != null && surveys.size() > 0) {					
					surveyList.addAll(surveys);
					adapter.notifyDataSetChanged();
				}else{
					emptyHintView.setVisibility(View.VISIBLE);
				}
			}
		};
		loadTask.execute();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 取消AsyncTask 任务
		if (loadTask != null) {
			// cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
			// onPostExecute, so the destroyed activity's views are not touched.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

}

/*
 * Shows one survey's details and opens voting for it. onCreate looks up the views first, then
 * fills them from the SurveyBO passed under the "surveyBO" extra; without that extra the layout's
 * default texts stay. The participate button goes through UserTools.isShowLogin, whose callback
 * starts VoteActivity with the survey's ID under "surveyID".
 */
package cn.com.pelrara.publicinspect.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserTools;
import cn.com.pelrara.publicinspect.itf.IDone;
import cn.com.pelrara.publicinspect.vote.VoteActivity;

public class MySurVeyDetailActivity extends BaseActivity {

	private Button backButton;
	private Button partInButton;

	private TextView titleView;// 标题
	private TextView createPeopleView;// 创建人
	private TextView partInPeopleNumView;// 参与人数
	private TextView contentsView;// 内容
	private TextView createTimeView;// 创建时间
	private TextView endTimeView;// 结束时间

	private SurveyBO survey = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_detail_activity);
		initViews();
		// Must follow initViews, because bindSurvey writes to the view fields it sets.
		survey = (SurveyBO) getIntent().getSerializableExtra("surveyBO");
		if (survey != null)
			bindSurvey();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initViews() {
		backButton = (Button) this.findViewById(R.id.survey_backButton);
		partInButton = (Button) this.findViewById(R.id.survey_partin_btn);
		titleView = (TextView) findViewById(R.id.survey_title);
		createPeopleView = (TextView) findViewById(R.id.survey_create_people);
		contentsView = (TextView) findViewById(R.id.survey_contents);
		partInPeopleNumView = (TextView) findViewById(R.id.survey_partin_people_num);
		createTimeView = (TextView) findViewById(R.id.survey_create_time);
		endTimeView = (TextView) findViewById(R.id.survey_end_time);

		partInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UserTools.isShowLogin(MySurVeyDetailActivity.this,
						new IDone() {
							@Override
							public void doCallBack() {
								// The survey field is read when the callback runs; a null survey
								// only shows a toast.
								if (survey != null) {
									Intent i = new Intent();
									i.setClass(MySurVeyDetailActivity.this,
											VoteActivity.class);
									i.putExtra("surveyID",
											survey.getSurveyID());
									startActivity(i);
								}else
								   Toast.makeText(MySurVeyDetailActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
							}
						});
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void bindSurvey() {
		// The heading shows the survey name, while list rows show the survey title.
		titleView.setText(survey.getSurveyName());
		createPeopleView.setText(survey.getCreateHuman());
		// Appending "" turns the count into text; passing the int alone would pick setText's
		// string-resource-ID overload.
		partInPeopleNumView.setText(survey.getHumanNum() + "");
		createTimeView.setText(survey.getCreateTime());
		endTimeView.setText(survey.getEndTime());
		contentsView.setText(survey.getSurveyDesc());
	}

}

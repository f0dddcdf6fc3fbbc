/*
 * Shows a satisfaction form for one report passed in the launching intent under "reportBO". Three
 * icons form a single-choice rating and an edit box holds the feedback text. onCreate wires the
 * views and loads the report. Only if the report is present does it go on to show either a
 * read-only view of an existing rating or clickable inputs. Icon clicks go through
 * updateRatingSelection, which keeps selectedRating in step with the icons. submitComment checks
 * that state and the text, then hands both to the inner UpdateReportComment task, which sends them
 * off the main thread and closes the activity on success.
 */
package cn.com.pelrara.publicinspect.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;

public class ReportSatisfyActivity extends BaseActivity implements
		View.OnClickListener {

	private Button					submitButton;
	private EditText				descEdit;
	private Button					backButton;
	private ImageView				verygoodIcon;
	private ImageView				goodIcon;
	private ImageView				badIcon;

	private String					satisfyId;
	/**
	 * The order matters: index 0 is very good, 1 is good and 2 is bad. onClick passes these
	 * indices, and the report stores the rating as index plus one.
	 */
	private ArrayList<ImageView>	ratingIcons	= new ArrayList<ImageView>();
	private PublicReportBO			reportBO;
	/**
	 * Index into ratingIcons of the checked icon, or -1 when none is checked; submitComment
	 * refuses to send while it is -1.
	 */
	private int						selectedRating	= -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_comment);
		// 初始化组件
		initViews();
		// 加载案卷
		loadReport();
		// loadReport has already called finish when the extra was missing, but finish does not end
		// onCreate, so this return keeps setupViews from dereferencing a null report.
		if (reportBO == null) {
			return;
		}
		// 数据初始化后的视图处理
		setupViews();
	}

	private void initViews() {
		submitButton = (Button) findViewById(R.id.publicpoi_comment_button);
		descEdit = (EditText) findViewById(R.id.publicpoi_comment_desc);
		backButton = (Button) findViewById(R.id.publicpoi_comment_backButton);
		verygoodIcon = (ImageView) findViewById(R.id.report_comm_verygood);
		goodIcon = (ImageView) findViewById(R.id.report_comm_good);
		badIcon = (ImageView) findViewById(R.id.report_comm_bad);
		
		ratingIcons.add(verygoodIcon);
		ratingIcons.add(goodIcon);
		ratingIcons.add(badIcon);
	}

	private void loadReport() {
		Intent intent = getIntent();
		reportBO = (PublicReportBO) intent.getSerializableExtra("reportBO");
		if (reportBO == null) {
			Toast.makeText(ReportSatisfyActivity.this, "传入数据错误~",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void setupViews() {
		backButton.setOnClickListener(this);
		// A stored satisfy ID above zero means a rating already exists, and it is shown as icon
		// index ID-1, so ID 2 checks the good icon. The submit and icon listeners are attached
		// only in the else branch, so here only the back button responds.
		if (reportBO.getSatisfyID() > 0) {
			// 已评论的，无法再评论
			disableInputs();

			updateRatingSelection(reportBO.getSatisfyID()-1);
			descEdit.setText(reportBO.getSatisfyContent());
		} else {
			submitButton.setOnClickListener(this);
			verygoodIcon.setOnClickListener(this);
			goodIcon.setOnClickListener(this);
			badIcon.setOnClickListener(this);
		}
	}

	private void disableInputs() {
		submitButton.setEnabled(false);
		submitButton.setClickable(false);
		verygoodIcon.setClickable(false);
		goodIcon.setClickable(false);
		badIcon.setClickable(false);
		// With no key listener the text set below stays visible but cannot be edited.
		descEdit.setKeyListener(null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.publicpoi_comment_backButton: {
				finish();
			} break;
			case R.id.publicpoi_comment_button: {
				submitComment();
			} break;
			case R.id.report_comm_verygood: {
				updateRatingSelection(0);
			} break;
			case R.id.report_comm_good: {
				updateRatingSelection(1);
			} break;
			case R.id.report_comm_bad: {
				updateRatingSelection(2);
			} break;
		}
	}
	
	/**
	 * Turns every other icon off and toggles the chosen one. Clicking the checked icon again
	 * unchecks it and resets selectedRating to -1; otherwise the icon is checked and recorded. For
	 * example, with selectedRating 1, a click on bad (2) checks bad and stores 2, while a second
	 * click on good (1) leaves all three off. An index not below the icon count is ignored.
	 */
	private void updateRatingSelection(int rating) {
		if (ratingIcons != null && ratingIcons.size() > rating) {
			for (int i=0; i<ratingIcons.size(); i++) {
				if (i == rating) {
					if (selectedRating == rating && selectedRating != -1) {
						ratingIcons.get(i).setImageResource(R.drawable.btn_check_off);
						selectedRating = -1;
					}
					else {
						ratingIcons.get(i).setImageResource(R.drawable.btn_check_on);
						selectedRating = rating;
					}
				}
				else {
					ratingIcons.get(i).setImageResource(R.drawable.btn_check_off);
				}
			}
		}
	}

	private void submitComment() {
		if (selectedRating < 0) {
			Toast.makeText(ReportSatisfyActivity.this, "请先选择评价！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		else {
			// Converts the 0-based index to the 1-based ID the report stores, so very good sends
			// "1" and bad sends "3".
			satisfyId = String.valueOf(selectedRating+1);
			String strDesc = descEdit.getText().toString();
			if (strDesc == null || strDesc.equals("")) {
				Toast.makeText(ReportSatisfyActivity.this, "请输出反馈意见",
						Toast.LENGTH_SHORT).show();
				return;
			}
			else {
				// The task is started with no parameters; everything it sends comes through its
				// constructor.
				new UpdateReportComment(ReportSatisfyActivity.this,
						reportBO.getReportID(), satisfyId, strDesc).execute();
			}
		}
	}

	/**
	 * Shows a cancelable progress dialog, then sends the rating and text through
	 * ReportDAO.updateSatisfy on a background thread. Afterwards it dismisses the dialog and
	 * reports the outcome with a toast, finishing the activity only when the error code equals
	 * CODE_SUCCESS.
	 */
	public class UpdateReportComment
			extends
				AsyncTask<Object, Object, CommonResult> {

		private Activity			activity;
		private XProgressDialog		progressDialog;
		
		private int		reportId;
		private String	satisfyId;
		private String	content;

		public UpdateReportComment(Activity activity) {
			this.activity = activity;
		}
		
		public UpdateReportComment(Activity activity, int reportId,
				String satisfyId, String content) {
			this.activity = activity;
			this.reportId = reportId;
			this.satisfyId = satisfyId;
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new XProgressDialog(activity, R.style.xprogressdialog);
			progressDialog.setMessage("正在发送反馈");
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancels with interruption and toasts only while the task is neither
							// already cancelled nor finished, so a late cancel is not announced.
							if (!UpdateReportComment.this.isCancelled()
									&& UpdateReportComment.this.getStatus() != Status.FINISHED) {
								UpdateReportComment.this.cancel(true);
								Toast.makeText(activity, "已取消反馈",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected CommonResult doInBackground(Object... params) {
			return ReportDAO.updateSatisfy(reportId, satisfyId, content);
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			// Dismissal is wrapped so that a failure there is only logged and the result is still
			// reported.
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception exp) {
				Log.w("UpdatePOIComment", exp.getMessage());
			}

			if (result.getErrorCode() == CommonResult.CODE_SUCCESS) {
				Toast.makeText(activity, "反馈发送成功",
						Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				Toast.makeText(activity, "反馈发送失败，" + result.getErrorDesc(),
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

}

/*
 * Shows a survey one question per page, lets the user answer, and submits the answers. onCreate
 * wires the views and listeners, and after the login callback a worker thread fetches and sorts
 * the questions. It then sends a message to the static handler, which either turns on edit mode or
 * rebuilds the pages read-only through enterIntoResPage. Pages are built on demand for currentPage
 * and cached in viewCache. submitSurvey gathers the chosen item ids and values into comma-joined
 * strings and checks that every question is answered. reportSurvey then sends them on another
 * thread, and the handler reports the outcome.
 */
package cn.com.pelrara.publicinspect.vote;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserTools;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.IDone;
import cn.com.pelrara.publicinspect.survey.SurveyDAO;
import cn.com.pelrara.publicinspect.survey.SurveyItemBO;
import cn.com.pelrara.publicinspect.survey.SurveyQuestionBO;
import cn.com.pelrara.publicinspect.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;

public class VoteActivity extends BaseActivity {
	FrameLayout contentFrame = null;
	/**
	 * Page views keyed by page index; cleared whenever editMode changes, because each cached view
	 * was built with the edit flag of its time.
	 */
	SparseArray<View> viewCache = new SparseArray<View>(10);
	private List<SurveyQuestionBO> questionList = null;
	/**
	 * Stays -1 until a fetch sets it; 1 means the survey can be answered, 0 means the user already
	 * took part, and enterIntoResPage sets 5. confirmExit asks for confirmation only while it is
	 * 1.
	 */
	private int takePartStatus = -1;
	/**
	 * Overwritten by fetchSurveyInfo from the "surveyID" extra, which becomes 0 when the intent
	 * lacks it.
	 */
	public int SURVEY_ID = 1;
	private Button backButton;
	private TextView titleView;
	private Button rightButton;
	private String telPhone;
	private Button beforePageButton;
	private Button nextPageButton;
	private View pageSwitchParent;
	private int questionCount = 0;
	/**
	 * -1 means nothing is loaded yet; showCurrentPage draws nothing in that state.
	 */
	private int currentPage = -1;
	private boolean editMode = false;
	private int reserved = 0;
	private ProgressDialog progressDialog;
	private OnClickListener clickListener;
	/**
	 * Static, so all instances share one handler; each onCreate replaces it with one bound to the
	 * newest activity, and worker threads post their results through it.
	 */
	private static Handler messageHandler = null;
	private static int notProgressColor = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote);
		backButton = (Button) findViewById(R.id.vote_back);
		contentFrame = (FrameLayout) findViewById(R.id.vote_content_frame);
		pageSwitchParent = findViewById(R.id.vote_page_switch_parent);
		titleView = (TextView) findViewById(R.id.vote_title);
		titleView.setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.vote_title_right_btn);
		beforePageButton = (Button) findViewById(R.id.vote_before_page);
		nextPageButton = (Button) findViewById(R.id.vote_next_page);
		// Resolved once per process; 0 marks the color as not yet read.
		if (notProgressColor == 0) {
			notProgressColor = getResources().getColor(
					R.color.vote_progress_slip_not);
		}
		initClickListeners();
		initMessageHandler();

		// Loading starts only inside this callback, so telPhone is read from the stored personal
		// info before fetchSurveyInfo sends it.
		UserTools.isShowLogin(VoteActivity.this, new IDone() {
			@Override
			public void doCallBack() {
				VoteActivity.this.telPhone = new InfoPersonalDAO()
						.queryCurinfoPersonal().getTelPhone();
				loadSurveyDetails();
			}
		});

	}

	private void initClickListeners() {
		clickListener = new OnClickListener() {
			@Override
			public void onClick(View source) {
				switch (source.getId()) {
				case R.id.vote_back:
					confirmExit();
					break;
				case R.id.vote_title_right_btn:
					submitSurvey();
					break;
				case R.id.vote_before_page:
					// Paging moves currentPage and redraws; updatePageButtons then disables the
					// button at either end, so later clicks stay inside the question range.
					currentPage--;
					showCurrentPage();
					updatePageButtons();
					break;
				case R.id.vote_next_page:
					currentPage++;
					showCurrentPage();
					updatePageButtons();
					break;
				default:
					break;
				}
			}
		};
		backButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		beforePageButton.setOnClickListener(clickListener);
		nextPageButton.setOnClickListener(clickListener);
	}

	/**
	 * Clamps currentPage into 0..questionCount-1 and enables each button only when a page lies
	 * that way. With 3 questions on index 2, "before" is enabled and "next" is disabled. With
	 * questionCount 0, the second check leaves currentPage at -1.
	 */
	private void updatePageButtons() {
		if (currentPage <= 0) {
			currentPage = 0;
			beforePageButton.setEnabled(false);
		} else
			beforePageButton.setEnabled(true);
		if (currentPage >= (questionCount - 1)) {
			currentPage = (questionCount - 1);
			nextPageButton.setEnabled(false);
		} else
			nextPageButton.setEnabled(true);
	}

	private void initMessageHandler() {
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// arg1 carries a VoteStatus code. On failure, arg2 carries the flag returned by
				// SurveyDAO.reportSurveyData.
				switch (msg.arg1) {
				case VoteStatus.MSG_ALREADY_IN:
					makeToast("您已经参与过此项调查，可以查看结果");
					enterIntoResPage();
					break;
				case VoteStatus.MSG_LOAD:
					VoteActivity.this.loadSurveyDetails();
					break;
				case VoteStatus.MSG_REPORT_FALI:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Known failure flags map to toasts; any other flag only dismisses the
					// progress dialog.
					switch (msg.arg2) {
					case -10:
						VoteActivity.this.makeToast("对不起，手机号码不能为空");
						break;
					case -3:
						VoteActivity.this.makeToast("对不起，您已经参与过此项调查");
						break;
					case -4:
					case -5:
					case -400:
						VoteActivity.this.makeToast("对不起，数据非法，请退出后再试");
						break;
					case -2:
					case -1:
						VoteActivity.this.makeToast("对不起，没有对应调查或者调查已结束");
						break;
					case CommonResult.CODE_NET_ERROR:
						VoteActivity.this.makeToast("网络连接错误，请检查您的网络连接是否正常");
						break;
					default:
						break;
					}
					break;
				case VoteStatus.MSG_REPORT_SUCCESS:
					VoteActivity.this.makeToast("投票成功,感谢您的参与和支持");
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					enterIntoResPage();
					break;
				// The user may answer, so the adapters get edit mode and the submit button appears
				// before the first page is drawn.
				case VoteStatus.MSG_VALIDATE:
					editMode = true;
					rightButton.setVisibility(View.VISIBLE);
					showCurrentPage();
					break;
				case VoteStatus.MSG_UNKNOWN_EX:
					VoteActivity.this.makeToast("对不起，未知异常，只可以查看结果");
					enterIntoResPage();
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Switches to read-only viewing: status 5 and page 0. The cache is cleared so every page is
	 * rebuilt with editMode false, and the submit button is hidden.
	 */
	protected void enterIntoResPage() {
		takePartStatus = 5;
		currentPage = 0;
		updatePageButtons();
		editMode = false;
		viewCache.clear();
		rightButton.setVisibility(View.GONE);
		showCurrentPage();
	}

	/**
	 * Reuses the cached view for currentPage, or builds a VoteWidget with an adapter chosen by
	 * question type and caches it.
	 */
	private void showCurrentPage() {
		if (questionCount == 0 || currentPage == -1)
			return;
		// 显示的内容view 是全屏的,需要设置好layoutParams
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.TOP;
		View currentView = viewCache.get(currentPage);
		// 如果缓存中存在view 则使用
		if (currentView != null) {
			contentFrame.removeAllViews();
			currentView.setLayoutParams(params);
			contentFrame.addView(currentView);
		} else {
			// 获取到一道问题
			SurveyQuestionBO question = questionList.get(currentPage);
			// 获取该问题的所有选项
			ArrayList<SurveyItemBO> itemList = question.getItemList();
			// 根据问题的类型使用不同的adapter
			VoteAdaptor.BaseVoteAdaptor voteAdaptor = null;
			switch (question.getQuestionType()) {
			// 单选
			case 0:
			// Type 0 is handled the same as a single-select question.
			case SurveyQuestionBO.TYPE_SINGLE_SELECT:
				voteAdaptor = new VoteAdaptor.SingleChoiceAdapter(this,
						itemList);
				break;
			// 多选
			case SurveyQuestionBO.TYPE_MULTI_SELECT:
				voteAdaptor = new VoteAdaptor.MutiVoteAdaptor(this, itemList);
				break;
			// 填空
			case SurveyQuestionBO.TYPE_CONTENT:
				voteAdaptor = new VoteAdaptor.FillInBlankAdapter(this,
						itemList);
				break;
			default:
				break;
			}
			// 设置是否编辑状态
			voteAdaptor.setEdit(editMode);
			// 如果问题类型在0-3之间
			if (question.getQuestionType() >= 0
					&& question.getQuestionType() <= 3) {
				// Only question types 0 to 3 get a widget; for other types nothing is added or
				// cached.
				contentFrame.removeAllViews();
				// 投票控件:包括标题,列表和过度效果
				VoteWidget voteWidget = new VoteWidget(this);
				voteWidget.getTitle().setText(question.getQuestionName());
				voteWidget.getContentList().setAdapter(voteAdaptor);
				// The progress bar has one equal-weight slip per question, with a 2px gap after
				// every slip but the last. Slips up to the current page use the drawable. With 4
				// questions on index 1, slips 0 and 1 are filled and the text reads "2/4".
				if (questionCount > 1) {
					// 拿到过渡背景view
					LinearLayout processView = voteWidget.getVoteProcessBg();
					for (int i = 0; i < questionCount; i++) {
						View progressView = new View(this);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								0, -1);// width 0 height -1
						layoutParams.weight = 1;
						if (i != questionCount - 1) {
							layoutParams.setMargins(0, 0, 2, 0);
						}
						if (i <= currentPage) {
							progressView
									.setBackgroundResource(R.drawable.vote_progress_slip);
						} else {
							progressView.setBackgroundColor(notProgressColor);
						}
						progressView.setLayoutParams(layoutParams);
						processView.addView(progressView);
					}

					voteWidget.setProgressText(currentPage + 1 + "/"
							+ questionCount);
				} else {
					voteWidget.setVoteProgressVisibility(View.GONE);
				}
				voteWidget.getLayout().setLayoutParams(params);
				// Caching by page index lets later visits to this page skip the rebuild.
				viewCache.put(currentPage, voteWidget.getLayout());
				contentFrame.addView(voteWidget.getLayout());
			}
		}
	}

	/**
	 * 加载调查信息（问题内容和选项内容）
	 */
	private void loadSurveyDetails() {
		// The fetch runs off the UI thread, and takePartStatus selects the message. 1 gives
		// MSG_VALIDATE and 0 gives MSG_ALREADY_IN. Anything else, including -1 left by an empty
		// result, gives MSG_UNKNOWN_EX.
		new Thread(new Runnable() {
			@SuppressLint("HandlerLeak")
			public void run() {
				fetchSurveyInfo();
				Message message = new Message();
				if (takePartStatus == 1)
					message.arg1 = VoteStatus.MSG_VALIDATE;
				else if (takePartStatus == 0)
					message.arg1 = VoteStatus.MSG_ALREADY_IN;
				else
					message.arg1 = VoteStatus.MSG_UNKNOWN_EX;
				messageHandler.sendMessage(message);
			}
		}, "query Survey Details").start();
	}

	/**
	 * Runs on the worker thread. It reads "quesList" and "isTakePartIn" from the DAO result map,
	 * and the UI thread later reads the fields set here through the handler.
	 */
	private void fetchSurveyInfo() {
		Intent intent = getIntent();
		SURVEY_ID = intent.getIntExtra("surveyID", 0);
		Map<String, Object> result = SurveyDAO.getPublicSurveyInfo(telPhone,
				SURVEY_ID, null);
		if (result != null && result.size() > 0) {
			questionList = (List<SurveyQuestionBO>) result.get("quesList");
			takePartStatus = (Integer) result.get("isTakePartIn");
			if (questionList != null && questionList.size() > 0) {
				questionCount = questionList.size();
				currentPage = 0;
				// Sorts ascending by questionOrder so page indexes follow that order;
				// Collections.sort is stable, so equal orders keep their received order.
				Collections.sort(questionList,
						new Comparator<SurveyQuestionBO>() {

							@Override
							public int compare(SurveyQuestionBO lhs,
									SurveyQuestionBO rhs) {
								return (lhs.getQuestionOrder() < rhs
										.getQuestionOrder()) ? -1
										: (lhs.getQuestionOrder() > rhs
												.getQuestionOrder()) ? 1 : 0;
							}

						});
				// Button and visibility changes are posted to the handler's thread because this
				// method runs on the worker thread.
				messageHandler.post(new Runnable() {

					@Override
					public void run() {
						beforePageButton.setEnabled(false);
						if ((questionCount == 1) || (questionCount == 0)) {
							nextPageButton.setEnabled(false);
						}
						if (questionList != null && questionList.size() > 1) {
							pageSwitchParent.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	private void confirmExit() {
		// Only an unsubmitted answering session asks before leaving; read-only and unloaded states
		// finish at once.
		if (takePartStatus == 1) {
			// 未提交作答时，弹出对话框确定用户是否要退出
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_title)
					.setMessage("您确定放弃此次作答？")
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									VoteActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();

		} else
			finish();
	}

	/**
	 * Rejects an empty phone or an empty question list first. It then builds comma-joined item ids
	 * and values, and a list of answered question indexes used to name the missing ones.
	 */
	private void submitSurvey() {
		if (telPhone == null || telPhone.equals("")) {
			makeToast("对不起，您的电话号码为空，不能参与调查");
			return;
		}
		if (questionList == null || questionList.size() == 0) {
			makeToast("对不起，问题列表为空");
			return;
		}
		StringBuilder itemIds = new StringBuilder();
		StringBuilder itemValues = new StringBuilder();
		StringBuilder answeredQuestionIndex = new StringBuilder();
		int totalQuestionCount = 0;
		int answeredCount = 0;
		for (int i = 0; i < questionList.size(); i++) {
			SurveyQuestionBO questionBO = questionList.get(i);
			// Questions with no items are skipped and do not count toward totalQuestionCount.
			if (questionBO == null || questionBO.getItemList() == null
					|| questionBO.getItemList().size() == 0) {
				Logger.warn(
						"[VoteActivity]",
						questionBO.getQuestionName() + "问题选项个数为0 ，id 为 ："
								+ questionBO.getQuestionID());
				continue;
			}
			List<SurveyItemBO> itemList = questionBO.getItemList();
			switch (questionBO.getQuestionType()) {
			case 0:
			// A single-select question counts once; only the first chosen item is recorded, with
			// value "1".
			case SurveyQuestionBO.TYPE_SINGLE_SELECT:
				totalQuestionCount++;
				for (int j = 0; j < itemList.size(); j++) {
					SurveyItemBO item = itemList.get(j);
					if (item != null && item.getIsChoosed() == 1) {
						answeredQuestionIndex.append(i).append(",");
						itemIds.append(item.getItemID() + ",");
						itemValues.append("1,");
						answeredCount++;
						break;
					}
				}
				break;
			// Every chosen item is recorded, but hasCount makes the question count as answered
			// only once.
			case SurveyQuestionBO.TYPE_MULTI_SELECT:
				totalQuestionCount++;
				boolean hasCount = true;
				for (int j = 0; j < itemList.size(); j++) {
					SurveyItemBO item = itemList.get(j);
					if (item != null && item.getIsChoosed() == 1) {
						itemIds.append(item.getItemID() + ",");
						itemValues.append("1,");
						if (hasCount) {
							answeredCount++;
							answeredQuestionIndex.append(i).append(",");
							hasCount = false;
						}
					}
				}
				break;
			case SurveyQuestionBO.TYPE_CONTENT:
				// Each blank counts toward the total and toward answeredCount separately. The
				// question index is recorded only when all its blanks are filled. One
				// single-select question plus one question with 2 blanks gives a total of 3.
				int filledBlankCount = 0;
				for (int j = 0; j < itemList.size(); j++) {
					SurveyItemBO item = itemList.get(j);
					totalQuestionCount++;
					if (item != null && item.getContent() != null
							&& !"".equalsIgnoreCase(item.getContent())) {
						itemIds.append(item.getItemID() + ",");
						// The values go comma-joined, so a comma typed in an answer goes full-width.
						itemValues.append(item.getContent().replace(",", "，") + ",");
						answeredCount++;
						filledBlankCount++;
					}
				}
				if (filledBlankCount == itemList.size()) {
					answeredQuestionIndex.append(i).append(",");
				}
				break;
			default:
				break;
			}
		}
		// Nothing at all was answered, so no report is attempted.
		if (answeredCount == 0) {
			makeToast("对不起，您没有填写任何选项");
			return;
		}
		// Removes the trailing comma from both strings; they are appended in pairs, so itemValues
		// is never empty when itemIds is not.
		if (itemIds.length() > 0) {
			itemIds.deleteCharAt(itemIds.length() - 1);
			itemValues.deleteCharAt(itemValues.length() - 1);
		}

		// Finds the unanswered questions by searching ",i," in the index list with a comma
		// prepended, so "1," cannot match inside "11,". With answered indexes ",0,2," and 3
		// questions, only index 1 is missing, giving "2、". The substring drops the final
		// separator, so the toast names question 2.
		if (answeredCount < totalQuestionCount) {
			String lackQuestions = "";
			String tempAnsweredQuestionIndex = "," + answeredQuestionIndex
					.toString();
			for (int i = 0; i < questionList.size(); i++) {
				String tempI = "," + i + ",";
				if (!tempAnsweredQuestionIndex.contains(tempI)) {
					lackQuestions += (i + 1) + "、";
				}
			}
			Toast.makeText(
					this,
					"您还有第"
							+ lackQuestions.substring(0, lackQuestions
									.lastIndexOf("、")) + "题没有作答，不能提交...",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			reportSurvey(itemIds.toString(), itemValues.toString());
		}

	}

	/**
	 * The progress dialog is created once and reused. The upload runs on a worker thread, and its
	 * flag becomes MSG_REPORT_SUCCESS or MSG_REPORT_FALI with the flag in arg2.
	 */
	private void reportSurvey(final String ids, final String values) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("请稍候");
			progressDialog.setMessage("正在上报中，请稍候...");
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				String phone = telPhone;
				SimpleDateFormat sdfReportTime = new SimpleDateFormat(
						"yyMMddHHmmss");
				String reportTime = sdfReportTime.format(new Date());

				Random random = new Random();
				int x = random.nextInt(10000);
				// The tag sent as rt is phone + yyMMddHHmmss time + a zero-padded 4-digit random
				// number; 42 becomes "0042", so the suffix always has 4 digits from 0000 to 9999.
				String randomTime = String.format("%04d", x);
				String rt = phone + reportTime + randomTime;
				int flag = SurveyDAO.reportSurveyData(phone, SURVEY_ID, ids,
						values, null, rt, null);
				Message msg = new Message();
				if (flag == CommonResult.CODE_SUCCESS) {
					msg.arg1 = VoteStatus.MSG_REPORT_SUCCESS;
				} else {
					msg.arg1 = VoteStatus.MSG_REPORT_FALI;
					msg.arg2 = flag;
				}
				messageHandler.sendMessage(msg);
			}
		}, " report public survey" + SURVEY_ID).start();
	}

	/**
	 * Message codes placed in Message.arg1 and dispatched by the handler built in
	 * initMessageHandler.
	 */
	public static class VoteStatus {
		public static final int MSG_TOAST = 0;
		public static final int MSG_VALIDATE = 1;
		public static final int MSG_LOAD = 2;
		public static final int MSG_REPORT_SUCCESS = 3;
		public static final int MSG_REPORT_FALI = 4;
		public static final int MSG_ALREADY_IN = 5;
		public static final int MSG_UNKNOWN_EX = 6;
	}

	/**
	 * Delegates unchanged, so the default key handling still routes the back key to onBackPressed
	 * and confirmExit.
	 */
	@Override
	public boolean onKeyDown(int keyValue, KeyEvent keyEvent) {

		return super.onKeyDown(keyValue, keyEvent);
	}
}

/*
 * Sends user feedback as a suggestion report: send trims and checks the text, fills a
 * PublicReportBO from the current personal info, and runs ReportDAO.report through a BaseAsyn
 * task. The result map decides between a success toast that closes the screen and a failure toast
 * that keeps it open for another try. A send still in progress is cancelled when the activity is
 * destroyed.
 */
package cn.com.pelrara.publicinspect.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.report.ReportDAO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

/**
 * 意见反馈: the logged-in user writes an opinion, which is sent to the city server as a
 * suggestion (report type 3, the type of the "建议" entry) through the public report call.
 */
public class FeedbackActivity extends BaseActivity {

	/** Report type of suggestions. */
	private static final int TYPE_SUGGEST = 3;

	private EditText contentEdit;
	/**
	 * Kept in a field only so onDestroy can cancel it.
	 */
	private BaseAsyn sendTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		buildTitle("意见反馈", true, (ViewGroup) findViewById(android.R.id.content), R.id.feedback_title, R.id.feedback_back);
		setTitleBackgroundColor();
		contentEdit = (EditText) findViewById(R.id.feedback_content);
		((Button) findViewById(R.id.feedback_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// Trimmed first, so text of only spaces counts as empty.
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
			return;
		}
		InfoPersonalBO person = InfoPersonalDAO.queryCurinfoPersonal();
		final PublicReportBO report = new PublicReportBO();
		report.setTypeID(TYPE_SUGGEST);
		report.setContent(content);
		report.setPersonName(person.getName());
		report.setCellPhone(person.getTelPhone());
		// The id is the phone, a 12-digit timestamp to the second and a 4-digit random number;
		// nextInt giving 42 adds "0042", so two sends in the same second collide only if the
		// random parts match.
		report.setUniqueID(person.getTelPhone() + new SimpleDateFormat("yyMMddHHmmss").format(new Date())
				+ String.format("%04d", new Random().nextInt(10000)));
		sendTask = new BaseAsyn(this);
		sendTask.setPreExecuteMsg("正在发送反馈，请稍候...");
		sendTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				return new ReportDAO().report(FeedbackActivity.this, report);
			}

			@Override
			public void onPostExecute(Object result) {
				// Succeeds only when KEY_PASS maps to Boolean.TRUE; a null map, a missing key or
				// any other value counts as failure, and KEY_REASON, when present, is appended
				// after a Chinese comma.
				Hashtable<String, Object> map = (Hashtable<String, Object>) result;
				if (map != null && Boolean.TRUE.equals(map.get(ReportDAO.KEY_PASS))) {
					Toast.makeText(FeedbackActivity.this, "反馈发送成功", Toast.LENGTH_SHORT).show();
					// Closes only on success; on failure the typed text stays for a retry.
					finish();
				} else {
					Object reason = map == null ? null : map.get(ReportDAO.KEY_REASON);
					Toast.makeText(FeedbackActivity.this, "反馈发送失败" + (reason == null ? "" : "，" + reason),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		sendTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Skips tasks already cancelled, and runs before super.onDestroy.
		if (sendTask != null && !sendTask.isCancelled()) {
			sendTask.cancel(true);
		}
		super.onDestroy();
	}
}

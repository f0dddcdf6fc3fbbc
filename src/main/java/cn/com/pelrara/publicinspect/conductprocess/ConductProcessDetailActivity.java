/*
 * Shows the full details of one process guide entry. It starts from the ConductProcessBO passed in
 * the Intent, then fetches a fresh copy by id on a background task and fills eleven text fields
 * from it. While loading, or after a failure, a message line is shown in place of the content, and
 * tapping that line retries. The click handler and the task callbacks share the loading flag and
 * the task field, and back cancels any running task before the screen closes.
 */
package cn.com.pelrara.publicinspect.conductprocess;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;

import java.io.Serializable;

/**
 * 办事流程详情
 */
public class ConductProcessDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static String TAG = "[ConductProcessDetailActivity]";
	/**
	 * Starts as an empty object so that bo.getId() works even when no entry was passed; it is
	 * replaced first by the Intent extra and later by the fetched copy.
	 */
	private ConductProcessBO bo = new ConductProcessBO();
	/**
	 * Stays true from the start of a task until onPostExecute, so taps on the message line during
	 * a fetch start nothing.
	 */
	private boolean loading = false;
	private BaseAsyn task;

	private Button backButton;
	private TextView processMsg; 

	private TextView newsText; 

	private TextView conductObjView;
	private TextView conductConditionView;
	private TextView conductEvidenceView;
	private TextView conductNeedMaterialView;
	private TextView winConductProcessView;
	private TextView netConductProcessView;
	private TextView legalTimeLimitView;
	private TextView promiseTimeLimitView;
	private TextView feeStandardView;
	private TextView conductWinView;
	private TextView inspectTelView; 
	private ScrollView content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conductprocess_detail);
		// The order matters: views must exist before setupViews and the task callback use them,
		// and the Intent must be read before loadDetail takes the id.
		initViews();
		loadIntent();
		setupViews();
		loadDetail();
	}

	private void loadIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Serializable obj = intent
					.getSerializableExtra("ConductProcessBO");
			if (obj != null)
				bo = (ConductProcessBO) obj;
		}
	}

	private void setupViews() {
		backButton.setOnClickListener(this); 
		processMsg.setVisibility(View.VISIBLE);
		processMsg.setText("正在获取详细信息，请稍后...");
		processMsg.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		newsText = (TextView) this.findViewById(R.id.news_edit_text); 
		processMsg = (TextView) this.findViewById(R.id.process_msg);
		backButton = (Button) this.findViewById(R.id.back);
		content = (ScrollView)this.findViewById(R.id.content);
		conductObjView = (TextView)this.findViewById(R.id.conductObj); 
		conductConditionView = (TextView)this.findViewById(R.id.conductCondition);
		conductEvidenceView = (TextView)this.findViewById(R.id.conductEvidence); 
		conductNeedMaterialView = (TextView)this.findViewById(R.id.conductNeedMaterial); 
		winConductProcessView = (TextView)this.findViewById(R.id.winConductProcess); 
		netConductProcessView = (TextView)this.findViewById(R.id.netConductProcess); 
		legalTimeLimitView = (TextView)this.findViewById(R.id.legalTimeLimit); 
		promiseTimeLimitView = (TextView)this.findViewById(R.id.promiseTimeLimit); 
		feeStandardView = (TextView)this.findViewById(R.id.feeStandard); 
		conductWinView = (TextView)this.findViewById(R.id.conductWin); 
		inspectTelView = (TextView)this.findViewById(R.id.inspectTel); 
	}

	private void fillData() {
		if (bo != null) {
			conductObjView.setText(formatText(bo.getConductObj()));
			conductConditionView.setText(formatText(bo.getConductCondition()));
			conductEvidenceView.setText(formatText(bo.getConductEvidence()));
			conductNeedMaterialView.setText(formatText(bo.getConductNeedMaterial()));
			winConductProcessView.setText(formatText(bo.getWinConductProcess()));
			netConductProcessView.setText(formatText(bo.getNetConductProcess()));
			legalTimeLimitView.setText(formatText(bo.getLegalTimeLimit()));
			promiseTimeLimitView.setText(formatText(bo.getPromiseTimeLimit()));
			feeStandardView.setText(formatText(bo.getFeeStandard()));
			conductWinView.setText(formatText(bo.getConductWin()));
			inspectTelView.setText(formatText(bo.getInspectTel()));
		}
	}
	
	/**
	 * Null or empty values get a placeholder text; Html.fromHtml interprets any markup in the
	 * server text, and toString keeps only the plain text.
	 */
	private String formatText(String str){
		String s = str;
		if (s == null || "".equals(s))
			s = "暂无内容";
		Spanned sp = Html.fromHtml(s);
		return sp.toString();
	}

	@Override
	public void onClick(View arg0) {
		try {
			switch (arg0.getId()) {
			case R.id.back:
				goBack();
				break;
			case R.id.process_msg:
				if (!loading) {
					processMsg.setText("正在获取详细信息，请稍后...");
					loadDetail();
				}

				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	private void goBack() {
		cancelTask();
		finish();  
	}
 
	private void cancelTask() {
		// A task that is already cancelled is left alone; otherwise it is interrupted and the
		// field is cleared.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
			task = null;
		}
	}

	private void loadDetail() {
		// Any earlier fetch is cancelled first, so only one result can reach the views.
		cancelTask();
		task = new BaseAsyn(this);
		task.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				ConductProcessBO newBo = ConductProcessDAO
						.getConductProcessDetail(bo.getId());
				// On success the fetched object replaces bo, and a bare Object is returned purely
				// as a success marker; null tells onPostExecute that the fetch failed.
				if (newBo != null) {
					bo = newBo;
					return new Object();
				} else {
					return null;
				}
			}

			@Override
			public void onPostExecute(Object obj) {
				// On failure the content is hidden and the message line invites a retry; on
				// success the message is hidden and the fields are filled from the new bo.
				if (obj == null) {
					content.setVisibility(View.GONE);
					processMsg.setVisibility(View.VISIBLE);
					processMsg.setText("获取信息失败，请点击重试!");
				} else {
					processMsg.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					fillData();
				}
				loading = false;
			}
		});
		loading = true;
		task.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// The back key is consumed here, since result stays true, and closes the screen through
		// goBack so the task is cancelled first.
		case KeyEvent.KEYCODE_BACK: {
			goBack();
			break;
		}
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}

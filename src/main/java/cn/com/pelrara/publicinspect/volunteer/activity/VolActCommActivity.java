/*
 * Lets the user write a comment on a volunteer activity whose id arrives in the "volActID" intent
 * extra. onCreate looks up the views, reads the id and then fills the views; the id must be read
 * first because setupViews uses it to load a saved draft from CacheUtil.volCommDraftCache. The
 * back button and the back key both store non-empty text as a draft under that id and close the
 * screen. Submitting at least five characters runs UpdateVolActComment, which posts through
 * VolActDAO.commentVolActivity off the main thread. On success it drops the draft, flags the
 * comment list for refresh and closes the screen.
 */
package cn.com.pelrara.publicinspect.volunteer.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.cache.CacheUtil;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import com.tencent.mm.sdk.platformtools.Log;

public class VolActCommActivity extends BaseActivity implements View.OnClickListener {

	private Button submitButton;
	private Button backButton;

	private TextView detailText;// 界面上显示的内容
	private int actId;
	private EditText commentEdit;//评论输入框

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_comment);
		initViews();
		initActId();//初始化
		setupViews();
	}
	
	/**
	 * 界面中的信息
	 */
	private void initViews() {
		submitButton = (Button)findViewById(R.id.publicpoi_comment_button);
		//提交批复按钮
		detailText = (TextView) findViewById(R.id.publicpoi_detail_edit_text);
		commentEdit = (EditText) findViewById(R.id.publicpoi_comment_desc);
		backButton = (Button) findViewById(R.id.publicpoi_comment_backButton);
		// The ll_report_comm section of the report_comment layout is hidden on this screen.
		findViewById(R.id.ll_report_comm).setVisibility(View.GONE);
	}
	
	private void initActId(){
		actId = getIntent().getIntExtra("volActID", -1);
		// A missing extra yields -1; any id of zero or below is rejected with a toast and finish.
		if (actId <= 0) {
			Toast.makeText(this, "传入数据错误~", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private void setupViews() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		detailText.setText("评论");
		commentEdit.setHint("请输入评论信息，至少5字~");
	
		String draft = CacheUtil.volCommDraftCache.get(actId);
		// A draft is restored only when it is non-null and non-empty.
		if (draft != null && !"".equals(draft)) 
			commentEdit.setText(draft);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publicpoi_comment_backButton:
			saveDraftAndExit();
			break;
		case R.id.publicpoi_comment_button://提交批复按钮点击事件
			submitComment();
			break;
		default:
			break;
		}
	}
	
	private void submitComment() {
		String content = commentEdit.getText().toString();
		// Length counts UTF-16 chars, so five Chinese characters pass while four are rejected.
		if (content.equals("") || content.length() < 5) {
			Toast.makeText(this, "请至少输入5字~",Toast.LENGTH_SHORT).show();
		} else {
			new UpdateVolActComment(this,actId,content).execute();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling does not close the screen
		// before the draft is saved; saveDraftAndExit calls finish itself.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			saveDraftAndExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void saveDraftAndExit() {
		String content = commentEdit.getText().toString();
		// Empty text neither overwrites nor clears an existing draft.
		if (content != null && content.length() > 0)
			CacheUtil.volCommDraftCache.put(actId, content);

		finish();
	}
	
	public class UpdateVolActComment extends AsyncTask<Object, Object, CommonResult> {
		private Activity activity;
		private XProgressDialog progressDialog;
		private int actId;
		private String comment;

		public UpdateVolActComment(Activity activity) {
			this.activity = activity;
		}

		public UpdateVolActComment(Activity activity, int actId, String comment) {
			this.activity = activity;
			this.actId = actId;
			this.comment = comment;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new XProgressDialog(activity,R.style.xprogressdialog);
			progressDialog.setMessage("正在发送反馈");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog interrupts the request, and AsyncTask then skips
					// onPostExecute, so the screen and the draft stay in place.
					if (!isCancelled()&& getStatus() != AsyncTask.Status.FINISHED) {
						cancel(true);
						Toast.makeText(activity, "已取消反馈", Toast.LENGTH_SHORT).show();
					}
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected CommonResult doInBackground(Object... args) {
			return VolActDAO.commentVolActivity(actId, comment);
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			// A failure to dismiss is only logged, so the result is still handled.
			try {
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception exp) {
				Log.w("UpdatePOIComment", exp.getMessage());
			}

			if (result.getErrorCode() == CommonResult.CODE_SUCCESS) {
				Toast.makeText(activity, "反馈发送成功", Toast.LENGTH_SHORT).show();
				// The key is boxed the same way as actId in the put, so the draft stored for this
				// activity is removed.
				CacheUtil.volCommDraftCache.remove(Integer.valueOf(actId));
				// Shared flag that tells other code to reload the activity's comments.
				CacheUtil.isNeedRefreshActComm = true;
				activity.finish();

			} else {
				Toast.makeText(activity,"反馈发送失败，" + result.getErrorDesc(), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}

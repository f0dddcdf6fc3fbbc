/*
 * Screen for posting a star rating and a text comment on the POI whose id arrives as the "poiID"
 * string extra. Tapping submit checks the rating and the text, then runs the inner
 * UpdatePOIComment task. That task calls PublicPOIDAO.updatePublicPOIComment off the UI thread
 * while a cancelable progress dialog is shown. On success the activity finishes; otherwise a toast
 * shows the server's error description.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.widget.StarRatingView;

import com.tencent.mm.sdk.platformtools.Log;

/**
 * 发表POI评论界面
 *
 */
public class PublicPOICommentActivity extends BaseActivity implements View.OnClickListener
{
    private Button backButton;
    private Button submitButton;
    private StarRatingView ratingView;
    private EditText descEdit;

    /**
     * 当前页面要发表评论的资料ID
     */
    private int poiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicpoi_comment);
        initViews();
        readIntentData();
    }

    private void initViews() {
        ratingView = (StarRatingView) findViewById(R.id.publicpoi_comment_level);
        submitButton = (Button) findViewById(R.id.publicpoi_comment_button);
        descEdit = (EditText) findViewById(R.id.publicpoi_comment_desc);
        backButton=(Button) findViewById(R.id.publicpoi_comment_backButton);
        //监听事件
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        //设置星级可操作
        ratingView.setRateable(true);
    }

    private void readIntentData() {
        Intent intent = getIntent();
        // The id is read as a string and converted with -1 as the fallback argument. submitComment
        // sends poiId as it is, with no range check.
        poiId = TypeConvert.parseInt(intent.getStringExtra("poiID"), -1);
    }

    public void onClick(View v) {
        // Only the back and submit buttons register this activity as their listener.
        switch (v.getId()) {
            case R.id.publicpoi_comment_backButton:
                finish();
                break;
            case R.id.publicpoi_comment_button:
                submitComment();
                break;
        }
    }

    private void submitComment() {
        // A rating below 1 means no star was picked, so nothing is sent.
        int level = ratingView.getRating();
        if (level < 1) {
            Toast.makeText(PublicPOICommentActivity.this, "请先选择星级评价！", Toast.LENGTH_SHORT).show();
            return;
        }

        String desc = descEdit.getText().toString();
        // Any text shorter than 5 characters is rejected, so "abcd" fails and "abcde" passes.
        // Spaces count toward the length.
        if (desc.equals("") || desc.length() < 5) {
            Toast.makeText(PublicPOICommentActivity.this, "请先正确填写评价内容！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each valid tap starts a new task. execute() gets no arguments because the values travel
        // through the constructor.
        new UpdatePOIComment(PublicPOICommentActivity.this, poiId, level, desc).execute();
    }

    /**
     * Inner class, so it can use PublicPOICommentActivity.this for the dialog, while the passed
     * activity is used for the toasts and for finish.
     */
    public class UpdatePOIComment extends AsyncTask<Object, Object, CommonResult>
    {
        private ProgressDialog progressDialog;
        private Activity activity;
        private int poiId;
        private int level;
        private String commentDesc;

        /**
         * With this constructor poiId and level stay 0 and commentDesc stays null.
         */
        public UpdatePOIComment(Activity activity) {
            this.activity = activity;
        }

        public UpdatePOIComment(Activity activity, int poiId, int level, String commentDesc) {
            this.activity = activity;
            this.poiId = poiId;
            this.level = level;
            this.commentDesc = commentDesc;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PublicPOICommentActivity.this,
                    activity.getText(R.string.title_wait).toString(), "正在发送...",
                    true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface arg0) {
                    // Cancels only a task that is still running and not already cancelled.
                    // cancel(true) may interrupt the worker thread, and a cancelled task gets
                    // onCancelled instead of onPostExecute, so no result toast follows.
                    if (!UpdatePOIComment.this.isCancelled()
                            && UpdatePOIComment.this.getStatus() != Status.FINISHED) {
                        UpdatePOIComment.this.cancel(true);
                        Toast.makeText(activity, "已取消评论", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected CommonResult doInBackground(Object... arg0) {
            // Runs on a worker thread, where the blocking network request is made.
            return PublicPOIDAO.updatePublicPOIComment(this.poiId, this.level, this.commentDesc);
        }

        @Override
        protected void onPostExecute(CommonResult result) {
            try {
                // dismiss can throw if the dialog's window is no longer attached, for example
                // after the activity is destroyed. The exception is only logged so the result is
                // still handled.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.w("UpdatePOIComment", e.getMessage());
            }
            // A null result and any non-success code both take the failure branch. For a null
            // result the toast text simply ends after the comma.
            if (result != null && result.getErrorCode() == CommonResult.CODE_SUCCESS) {
                Toast.makeText(activity, "评论发送成功", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
            else {
                Toast.makeText(activity, "评论发送失败，" + (result != null ? result.getErrorDesc() : ""), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}

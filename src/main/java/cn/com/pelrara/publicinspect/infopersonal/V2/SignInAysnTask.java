/*
 * Performs a sign-in request for a phone number on a background thread, shows the outcome as a
 * toast and then notifies an optional IDone callback. The number either comes from the locally
 * stored current person, read once in the constructor, or is passed in directly. doInBackground
 * calls InfoPersonalDAO.signIn, and onPostExecute turns the CommonResult into a message.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.IDone;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

public class SignInAysnTask extends AsyncTask<Void, Void, CommonResult> {
    private Activity activity;
    private IDone callback;
    private String telPhone;
    private XProgressDialog progressDialog;

    public SignInAysnTask(Activity activity) {
        this.activity = activity;
        InfoPersonalBO bo = InfoPersonalDAO.queryCurinfoPersonal();
        if (bo == null) {
            telPhone = null;
        } else {
            telPhone = bo.getTelPhone();
        }
    }

    public SignInAysnTask(Activity activity, IDone callback) {
        this(activity);
        this.callback = callback;
    }

    /**
     * Skips the local lookup; a null telPhone here makes the task report the missing-number error.
     */
    public SignInAysnTask(Activity activity, String telPhone) {
        this.activity = activity;
        this.telPhone = telPhone;
    }

    public void setIDone(IDone callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new XProgressDialog(activity, R.style.xprogressdialog);
        progressDialog.setMessage("正在签到，请稍后...");
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected CommonResult doInBackground(Void... params) {
        // No number means no request: a result with code -1 carries the login prompt straight to
        // onPostExecute.
        if (telPhone == null) {
            return new CommonResult(-1, "手机号码为空，请登录~", "");
        }
        return InfoPersonalDAO.signIn(telPhone);
    }

    @Override
    protected void onPostExecute(CommonResult result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // The default failure text covers a null result; otherwise the success text or the
        // server's error description is shown.
        String str = "签到失败";
        if (result != null) {
            if (result.getErrorCode() == CommonResult.CODE_SUCCESS) {
                str = "签到成功";
            } else {
                str = result.getErrorDesc();
            }
        }
        // The toast is skipped when the activity is null or already finishing, but the callback
        // below still runs.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
        }
        // Called whatever the outcome, so the callback itself cannot tell success from failure.
        if (callback != null) {
            callback.doCallBack();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }
}

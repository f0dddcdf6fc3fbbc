/*
 * Sends the person record held in bo to the server on a background thread while a progress dialog
 * is shown, then reports the outcome and closes the activity. onPreExecute shows the dialog,
 * doInBackground calls InfoPersonalDAO.setNewUserToServer, and onPostExecute dismisses the dialog,
 * picks the message by type and showToast, and on a non-null result also saves bo locally through
 * InfoPersonalDAO. setType and setShowToast only take effect if called before execute.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

public class MySendPersonDataAsyncTask extends AsyncTask<Object, Object, Object> {
    private Activity activity;
    private InfoPersonalBO bo;
    private XProgressDialog progressDialog;
    private String logTag = "[MySendPersonDataAsyncTask]";
    /**
     * 0 selects the registration wording; any other value selects the modification wording.
     */
    private int type = 0;
    /**
     * When false, success is only logged and failure shows no toast, though the error log is still
     * written.
     */
    private boolean showToast = true;

    public MySendPersonDataAsyncTask(Activity activity) {
        this.activity = activity;
        bo = new InfoPersonalBO();
    }

    public MySendPersonDataAsyncTask(Activity activity, InfoPersonalBO bo) {
        this.activity = activity;
        this.bo = bo;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setShowToast(boolean showToast)
    {
        this.showToast = showToast;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new XProgressDialog(activity, R.style.xprogressdialog);
        progressDialog.setMessage("正在请求...");
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object... objs) {
        // A null bo or an empty phone number skips the server call, and the null result is then
        // reported as a failure.
        if (bo == null || bo.getTelPhone().equals("")) {
            return null;
        }
        return InfoPersonalDAO.setNewUserToServer(bo);
    }

    @Override
    protected void onPostExecute(Object obj) {
        progressDialog.dismiss();
        if (isCancelled() == true) {
            return;
        }
        if (obj != null) {
            String showStr = null;
            if (type == 0)
            {
                showStr = "注册完成";
            }
            else
            {
                showStr = "修改完成";
            }
            if (showToast == true)
            {
                Toast.makeText(activity, showStr, Toast.LENGTH_SHORT).show();
            }
            else {
                Logger.info(logTag, "[MySendPersonDataAsyncTask]" + showStr);
            }
            // The local copy is written only after a non-null server result, so a failed send
            // writes nothing locally.
            InfoPersonalDAO dao = new InfoPersonalDAO();
            dao.saveInfoPerson(bo);
        } else {
            String msg = null;
            if (showToast == true) {
                if (type == 0) {
                    msg = "注册失败";
                }
                else {
                    msg = "修改失败";
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
            Logger.error(logTag, "创建新用户失败");
        }
        // The activity closes on success and on failure alike.
        activity.finish();
    }

    @Override
    protected void onCancelled() {
        progressDialog.dismiss();
    }
}

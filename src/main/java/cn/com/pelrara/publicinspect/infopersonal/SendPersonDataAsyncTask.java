/*
 * Runs the personal-information upload off the UI thread and records the outcome back on it.
 * doInBackground hands the object to InfoPersonalDAO.setNewUserToServer. onPostExecute treats any
 * non-null reply as success and saves that same object locally before showing a toast or writing a
 * log line.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.util.Logger;

/**
 * 后台把个人信息提交到服务器（publicNewUser）。服务器有返回（新注册，或 "already" 表示手机号已注册）
 * 时把个人信息保存到本地，作为当前用户；不关闭调用的页面。
 */
public class SendPersonDataAsyncTask extends AsyncTask<Object, Object, Object> {
	private static final String TAG = "[SendPersonDataAsyncTask]";
	private Activity activity;
	private InfoPersonalBO bo;
	/**
	 * 为 false 时不提示，结果只写日志
	 */
	private boolean showToast = true;

	public SendPersonDataAsyncTask(Activity activity, InfoPersonalBO bo) {
		this.activity = activity;
		this.bo = bo;
	}

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// 没有个人信息或手机号时不提交
		if (bo == null || bo.getTelPhone() == null || "".equals(bo.getTelPhone())) {
			// A null return reaches onPostExecute as a failure, so a missing phone number also
			// shows the failure toast.
			return null;
		}
		return InfoPersonalDAO.setNewUserToServer(bo);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (isCancelled()) {
			return;
		}
		if (result != null) {
			new InfoPersonalDAO().saveInfoPerson(bo);
			if (showToast) {
				Toast.makeText(activity, "用户信息提交成功", Toast.LENGTH_SHORT).show();
			} else {
				Logger.info(TAG, "用户信息提交成功:" + result);
			}
		} else {
			if (showToast) {
				Toast.makeText(activity, "用户信息提交失败", Toast.LENGTH_SHORT).show();
			}
			Logger.error(TAG, "用户信息提交失败");
		}
	}
}

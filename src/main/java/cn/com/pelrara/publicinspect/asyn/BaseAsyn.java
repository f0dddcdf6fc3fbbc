/*
 * Runs a listener's work on AsyncTask's background thread and hands the result back on the UI
 * thread. An indeterminate progress dialog can be shown between onPreExecute and onPostExecute.
 * The listener must be set before execute because doInBackground reads it, and the execute params
 * are ignored.
 */
package cn.com.pelrara.publicinspect.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class BaseAsyn extends AsyncTask<Object, Object, Object>
{

	private ProgressDialog progressDialog;
	private Context context;
	private String preExecuteMsg = "";
	private OnAysnListener listener;

	public BaseAsyn(Context context)
	{
		this.context = context;
	}

	public void setPreExecuteMsg(String preExecuteMsg)
	{
		this.preExecuteMsg = preExecuteMsg;
	}

	@Override
	protected void onPreExecute()
	{
		// The dialog appears only for a non-null, non-empty message, so the default empty string
		// shows none.
		if (!(preExecuteMsg == null || "".equals(preExecuteMsg)))
		{

			progressDialog = ProgressDialog.show(context, "请稍候...", preExecuteMsg, true);
		}
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		if (listener != null)
			return listener.doInBackground();
		else
			return new Object();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// The dialog is null when onPreExecute skipped it, and it is dismissed before the result
		// is delivered.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		if (listener != null)
		{
			listener.onPostExecute(result);
		}
	}

	public void setOnAysnListener(OnAysnListener listener)
	{
		this.listener = listener;
	}

	public interface OnAysnListener
	{
		public Object doInBackground();

		public void onPostExecute(Object result);
	}
}

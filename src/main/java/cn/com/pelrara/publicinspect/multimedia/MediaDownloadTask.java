/*
 * Downloads one media file in the background, unless the target file already exists, optionally
 * behind a cancellable progress dialog, and then calls the success or the fail listener. execute
 * takes two strings, the download request parameter then the local save path. The dialog flag,
 * title and listeners must be set before execute. download is static so other code can call it
 * without a task.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.io.File;

public class MediaDownloadTask extends AsyncTask<String, Void, Boolean> {

	ProgressDialog progressDialog;
	private Context context;
	private OnDownloadSuccessListener successListener;
	private OnDownloadFailListener failListener;

	private String dialogTitle="正在下载多媒体";
	private boolean showDialog = true;
	public void setShowDialog(boolean showDialog){
		this.showDialog=showDialog;
	}
	public void setPreViewTitle(String  title){
		this.dialogTitle=title;
	}
	public MediaDownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is cancelable; cancelling it cancels the task with interruption. AsyncTask
		// then skips onPostExecute, so neither listener is called.
		if(showDialog){
			progressDialog = ProgressDialog.show(context, dialogTitle, "请稍候...",
					true, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							MediaDownloadTask.this.cancel(true);
						}
					});
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File media = new File(params[1]);
		boolean success = true;
		// A file already on disk counts as success and nothing is fetched.
		if (!media.exists()) {
			success = download(params[0], params[1]);
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean results) {
		if (showDialog) {
			progressDialog.dismiss();
		} 

		if (results) {
			if (successListener != null) {
				successListener.doWhenDownloadSuccess();
			}
		} else {
			if (failListener != null) {
				failListener.doWhenDownloadFail();
			}
		}
	}

	public void setOnDownloadSuccessListener(OnDownloadSuccessListener l) {
		successListener = l;
	}

	public void setOnDownloadFailListener(OnDownloadFailListener l) {
		failListener = l;
	}

	 final static String LOGTAG = "[MultimediaListDAO]";
	 
	 /**
	  * Returns false for a null or empty response, a one-byte response, or any exception;
	  * otherwise it returns what FileUtil.save2File reports.
	  */
	 public static  boolean download(String param, String path) {
		 final String METHOD_NAME = "[download]";
		 boolean success = true;
		 Logger.debug(LOGTAG, METHOD_NAME + "httpParam=" +param);
		 byte[] data = null;
		 try {
			 data = DataAccessFacade.getInstance().getData(param);
			 if (data != null && data.length > 0) {
				 //服务端下载失败时也会有长度为1的字节数组返回
				 if (data.length == 1 ) {
					 Logger.warn(LOGTAG, "下载多媒体失败, 服务端错误.");
					 success = false;
				 } else {
					 Log.i(LOGTAG,"文件下载HTTP:" + param +"文件存储" +path);
					 success = FileUtil.save2File(data, path);
				 }
			 } else {
				 Logger.warn(LOGTAG, "因网络问题, 下载多媒体失败.");
				 success = false;
			 }
		 } catch (Exception ex) {
			 Logger.error(LOGTAG,METHOD_NAME + "下载多媒体时异常，" + ex.getMessage());
			 success = false;
		 }
		 return success;
	}
	public interface OnDownloadSuccessListener {
		void doWhenDownloadSuccess();
	}

	public interface OnDownloadFailListener {
		void doWhenDownloadFail();
	}
}

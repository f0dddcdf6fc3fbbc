/*
 * Exchanges the current user's credit points under a rule. The constructors load the user's phone
 * and marks and prepare a progress dialog, which onPreExecute shows. doInBackground builds a
 * serial number and sends the exchange. On a non-null reply, onPostExecute subtracts the rule's
 * points from the current marks, adds them to the exchanged marks and stores both in shared
 * preferences. With the one-argument constructor the rule is null, so no request is sent.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

//积分转换
public class CreditConvertAsynTask extends AsyncTask<Object, Object, Object> {

	private Context context;
	private InfoPersonalBO info;
	private String phone;
	// 已兑换积分与当前积分
	int excMark, curMark;

	private CreditGuiZeBO rule;
	private int type;// 兑换方式
	private XProgressDialog progressDialog;

	// 初始化信息
	public CreditConvertAsynTask(Context context) {
		this.context = context;
		type = 0;
		loadCurInfo();
		initProgress();
	}

	// 初始化信息，并设置兑换方式与规则
	public CreditConvertAsynTask(Context context, int type, CreditGuiZeBO rule) {
		this.context = context;
		this.type = type;
		this.rule = rule;
		loadCurInfo();
		initProgress();
	}

	// 加载用户信息
	private void loadCurInfo() {
		// With no current user, the phone is empty and both marks stay 0, and the empty phone
		// blocks the request.
		info = InfoPersonalDAO.queryCurinfoPersonal();
		if (info != null) {
			phone = info.getTelPhone();
			curMark = info.getCurMark();
			excMark = info.getExcMark();
		} else {
			phone = "";
		}
	}

	// 初始化进度条
	private void initProgress() {
		progressDialog = new XProgressDialog(context,R.style.xprogressdialog);
		progressDialog.setMessage("\u6b63\u5728\u5151\u6362\uff0c\u8bf7\u7a0d\u540e...");
		progressDialog.setCancelable(true);
		// Cancelling the dialog cancels the task, so onPostExecute is skipped and no toast
		// appears.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// 取消进度条显示
			@Override
			public void onCancel(DialogInterface dialog) {
				CreditConvertAsynTask.this.cancel(true);
			}
		});
	}

	@Override
	protected Object doInBackground(Object... params) {
		String result = null;
		// A request is sent only when there is a non-empty phone and a rule; otherwise the result
		// stays null.
		if (phone != null && !phone.equals("") && rule != null) {
			// 生成流水号
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");// 设置日期格式
			String strDate = sdf.format(new Date());
			Random rdm = new Random();
			int randow = rdm.nextInt(10000);
			String tempCode = String.format("%04d", randow);
			String serial = phone + strDate + tempCode;

			// 兑换过程
			result = CreditGuiZeDAO.sendExchangedToServer(rule.getGuiZeId(),
					type, rule.getNeedMark(), phone, serial);
		}
		return result;
	}

	// 在AsyncTask没有取消的情况下，进行后续处理
	@Override
	protected void onPostExecute(Object result) {
		// The dialog is dismissed only on this path.
		if (!this.isCancelled()) {
			if(progressDialog!=null)
				progressDialog.dismiss();
			// Any non-null reply counts as success; its content is not checked.
			if (result != null) {
				// 积分发生变化,修改用户信息
				curMark = curMark - rule.getNeedMark();
				excMark = excMark + rule.getNeedMark();

				SharedPrefTool.setValue("SP_USER_INFO",
						"USER_INFO_CURMARK", curMark + "");
				SharedPrefTool.setValue("SP_USER_INFO",
						"USER_INFO_EXCMARK", excMark + "");
				Toast.makeText(context, "\u5151\u6362\u6210\u529f", Toast.LENGTH_SHORT)
								.show();
			} else {
				Toast.makeText(context, "\u5151\u6362\u5931\u8d25", Toast.LENGTH_SHORT)
								.show();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null)
			progressDialog.show();
	}
}

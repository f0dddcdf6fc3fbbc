/*
 * Resets an account password through an SMS verification code, using the SharedPreferences group
 * "SP_USER_INFO" as the state shared between two steps. The send-code button checks the phone
 * number and runs requestIdentifyAsyncTask, which asks InfoPersonalDAO for a code and, on success,
 * stores the code, the phone it went to and the send time. The complete button checks the input
 * against those stored values and requires the send time to be within the last 30 minutes. It then
 * puts the new password on the current personal record and hands it to sendPersonDataAsyncTask,
 * whose result closes the screen. A code therefore has to be requested before completion can pass.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.RegularExpression;
import cn.com.pelrara.publicinspect.util.TimeCount;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.im.basetlibrary.util.TypeConvert;

import com.tencent.mm.sdk.platformtools.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 设置密码
 */
public class InfoPersonalSetPwdActivity extends BaseActivity {
	/**
	 * Tag passed to both Log and Logger in the async tasks.
	 */
	private static String logTag = "[InfoPersonalSetPwdActivity]";
	private Button backButton;
	private Button completeButton;
    private TextView titleText;
	private EditText phoneEdit;
	private Button sendCodeButton;
	private EditText codeEdit;
	private EditText password1Edit;
	private EditText password2Edit;
	private LinearLayout pwdLayout;
	private ImageView pwdHideIcon;
	private TextView  tipRegister;

	/**
	 * Kept in a field so its onPostExecute can check that it was not cancelled, and so onDestroy
	 * can cancel it.
	 */
	private sendPersonDataAsyncTask pwdTask;
	/**
	 * Replaced on completion by the record from InfoPersonalDAO.queryCurinfoPersonal, so this
	 * initial empty object is not what gets sent.
	 */
	private InfoPersonalBO personalBO = new InfoPersonalBO();
	private TimeCount timeCount; // 获取验证码用时统计器
	
	private String phone;
	private String phoneSpKey;
	/**
	 * Starts true to match the masked fields; each tap on the eye icon flips it.
	 */
	private boolean pwdHidden = true; // 密码是否隐藏
	private String password;
	private String confirmPassword;
	/**
	 * Written into the title view by initViews.
	 */
	String title = "重设密码";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infopersonal_set_pwd);
		
		backButton = (Button) findViewById(R.id.info_person_backButton);
		completeButton = (Button) findViewById(R.id.completeButton);
        titleText=(TextView)findViewById(R.id.infoperson_edit_text);
		phoneEdit = (EditText) findViewById(R.id.infoperson_edit);
		sendCodeButton = (Button) findViewById(R.id.infoperson_sendRadom);
		codeEdit = (EditText) findViewById(R.id.infoperson_radom);
		password1Edit = (EditText) findViewById(R.id.infoperson_password1);
		password2Edit = (EditText) findViewById(R.id.infoperson_password2);
		pwdLayout = (LinearLayout) findViewById(R.id.infoperson_pwd);
		pwdHideIcon = (ImageView) findViewById(R.id.infoperson_pwdhide);
		tipRegister = (TextView) findViewById(R.id.tip_register);
		tipRegister.setVisibility(View.GONE);

		// 定义获取验证码用时统计器
		timeCount = new TimeCount(sendCodeButton, "重新发送", "已发送", 60 * 1000L, 1000L);

		pwdHideIcon.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// While hidden, both fields switch to the visible-password variation and the icon
				// to eye_close. Otherwise they go back to text plus password variation with
				// eye_open, so the two fields always change together.
				if (pwdHidden) {
					password1Edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					password2Edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					pwdHideIcon.setBackgroundResource(R.drawable.eye_close);
					pwdHidden = !pwdHidden;
				} else {
					password1Edit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					password2Edit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pwdHideIcon.setBackgroundResource(R.drawable.eye_open);
					pwdHidden = !pwdHidden;
				}
				
			}
		});

		// 清空电话框
		phoneEdit.setText("");

		backButton.setVisibility(View.VISIBLE);
		// Back simply finishes the screen; any running request task is handled in onDestroy.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InfoPersonalSetPwdActivity.this.finish();
			}
		});
		completeButton.setText("完成");
		// Checks run in a fixed order, and only the first failure is reported, with a shake and a
		// toast: phone, code present, code matches, passwords, then code age.
		completeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Animation shake = AnimationUtils.loadAnimation(InfoPersonalSetPwdActivity.this, R.anim.shake);				
				phone = phoneEdit.getText().toString();

				// The send time is read up front but only used in the final expiry branch.
				String timestr = SharedPrefTool.getValue("SP_USER_INFO","USER_INFO_IDENTIFY_TIME", "");
				String identifyCode = SharedPrefTool.getValue("SP_USER_INFO",
						"USER_INFO_IDENTIFY_NUM", "");
				password = password1Edit.getText().toString();
				confirmPassword = password2Edit.getText().toString();


				// 电话号码判断
				if (("").equals(phone) || phone == null) {
					phoneEdit.startAnimation(shake);
					Toast.makeText(InfoPersonalSetPwdActivity.this, "电话不能为空！",
							Toast.LENGTH_LONG).show();
				} else if (!RegularExpression.isTeleNo(phone)) {
					phoneEdit.startAnimation(shake);
					Toast.makeText(InfoPersonalSetPwdActivity.this,
							"请填写正确的电话号码！", Toast.LENGTH_LONG).show();
				}
				// 验证码判断
				else if (codeEdit.getText().toString() == null
						|| ("").equals(codeEdit.getText().toString())) {
					codeEdit.startAnimation(shake);
					Toast.makeText(InfoPersonalSetPwdActivity.this, "请填写验证码！",
							Toast.LENGTH_LONG).show();
				}else if (identifyCode == null || "".equals(identifyCode)
						|| !identifyCode.equals(codeEdit.getText().toString())
						|| !phone.equals(SharedPrefTool.getValue("SP_USER_INFO",
								"USER_INFO_IDENTIFY_PHONE", ""))) {
					codeEdit.startAnimation(shake);
					Toast.makeText(InfoPersonalSetPwdActivity.this, "验证码不正确！",
							Toast.LENGTH_LONG).show();
				} else {
                    // 密码判断
					if(("").equals(password) || password == null ) {
						password1Edit.startAnimation(shake);
						Toast.makeText(InfoPersonalSetPwdActivity.this, "请输入密码！",
								Toast.LENGTH_LONG).show();
					}
					else if(("").equals(confirmPassword) || confirmPassword == null ){
						password2Edit.startAnimation(shake);
						Toast.makeText(InfoPersonalSetPwdActivity.this, "请确认密码！",
								Toast.LENGTH_LONG).show();
					}
					else if(!password.equals(confirmPassword) ){
						password2Edit.startAnimation(shake);
						Toast.makeText(InfoPersonalSetPwdActivity.this, "确认密码有误，请检查！",
								Toast.LENGTH_LONG).show();
					}
					// 验证码是否过期
					else {
                        // The stored time uses the same pattern it was written with in
                        // requestIdentifyAsyncTask. If it is empty or unparseable, the
                        // ParseException is only printed, and the user sees no message.
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyyMMddHHmmss");
                        Date d;
                        try {
                            d = dateFormat.parse(timestr);
                            // 默认半小时以内验证码有效
                            d.setMinutes(d.getMinutes() + 30);
                            if (d.before(new Date())) {
                                codeEdit.startAnimation(shake);
                                Toast.makeText(InfoPersonalSetPwdActivity.this, "验证码已过期，请重新获取验证码！",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // 确定密码
                                personalBO = new InfoPersonalDAO()
                                        .queryCurinfoPersonal();
                                personalBO.setTelPhone(phone);
                                personalBO.setName(personalBO.getName());
                                personalBO.setPassword(confirmPassword);
                                pwdTask = new sendPersonDataAsyncTask(
                                        personalBO);
                                // Zero is also the constructor default.
                                pwdTask.setType(0);
                                pwdTask.execute();
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
				}
			}
		});
		// 点击发送验证码功能
		sendCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Animation shake = AnimationUtils.loadAnimation(
						InfoPersonalSetPwdActivity.this, R.anim.shake);
				phone = phoneEdit.getText().toString();

				if (("").equals(phone) || phone == null) {
					phoneEdit.startAnimation(shake);
					Toast.makeText(InfoPersonalSetPwdActivity.this, "电话不能为空！",
							Toast.LENGTH_LONG).show();
				} else if (!RegularExpression.isTeleNo(phone)) {
					phoneEdit.startAnimation(shake);
					Toast.makeText(InfoPersonalSetPwdActivity.this,
							"请填写正确的电话号码！", Toast.LENGTH_LONG).show();
				} else {
                    new requestIdentifyAsyncTask(InfoPersonalSetPwdActivity.this).execute();
                }

			}
		});
		
		initViews();
	}
	
	/**
	 * Limits the phone to 11 characters and the code to 6 characters, both with a phone keypad. It
	 * also shows the tip hidden earlier in onCreate, so this must run after the views are found.
	 */
	private void initViews(){
		phoneSpKey = "USER_INFO_PHONE";
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		phoneEdit.setHint(R.string.infoperson_input_phonenum_hint);
		sendCodeButton.setText("发送验证码"); 
		
		codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		codeEdit.setHint("请输入验证码");
		password1Edit.setHint(R.string.infoperson_input_pwd_hint1);
		password2Edit.setHint(R.string.infoperson_input_pwd_hint2);
		tipRegister.setVisibility(View.VISIBLE);
		titleText.setText(title);
	}

	/**
	 * Requests a verification code for the phone and, on success, records everything completion
	 * later checks against.
	 */
	public class requestIdentifyAsyncTask extends
			AsyncTask<Object, Object, CommonResult> {
		private ProgressDialog progressDialog;
		private Context context;
		private String sentPhone;

		public requestIdentifyAsyncTask(Context context) {
			this.context = context;
			// The phone is captured on the UI thread when the task is built, so the stored phone
			// is the one actually sent even if the field is edited during the request.
			this.sentPhone = phoneEdit.getText().toString();
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog cancels the task with interrupt and shows a toast. The guard
			// skips this if the task has already finished or been cancelled.
			progressDialog = ProgressDialog.show(
					InfoPersonalSetPwdActivity.this, context
							.getText(R.string.title_wait).toString(), "正在发送...",
					true);
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (!isCancelled()
									&& getStatus() != AsyncTask.Status.FINISHED) {
								cancel(true);
								Toast.makeText(context, "已取消发送",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			super.onPreExecute();
		}

		@Override
		protected CommonResult doInBackground(Object... params) {
			// Runs off the UI thread; only this call touches the network.
			return InfoPersonalDAO.requestIdentify(sentPhone);
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				Log.w(logTag, e.getMessage());
			}
			String identify = "";
			// Under the ZY configuration, the code comes from the "identifyCode" entry of the
			// result data, converted to an int with default 0. A value of 0 or less stores an
			// empty code, which the completion check rejects. Otherwise the result string is
			// stored as the code.
			if (result.getErrorCode() == CommonResult.CODE_SUCCESS) {
				if (SysConfig.isZY()) {
					int temp = TypeConvert.parseInt(
							result.getData().get("identifyCode"), 0);
					if (temp > 0) {
						identify = String.valueOf(temp);
					} else {
						identify = "";
					}
				} else {
					identify = result.getResultStr();
				}

				// All three values are overwritten together, so a new request replaces the old
				// code, its phone and its 30-minute window.
				SharedPrefTool.setValue("SP_USER_INFO",
						"USER_INFO_IDENTIFY_NUM", identify);
				SharedPrefTool.setValue("SP_USER_INFO",
						"USER_INFO_IDENTIFY_PHONE", sentPhone);
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				SharedPrefTool.setValue("SP_USER_INFO", "USER_INFO_IDENTIFY_TIME", dateFormat.format(new Date()));
				// The send-button timer starts only here, after a successful send.
				timeCount.start();
				Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
			} else {
				// On failure, any previously stored code, phone and time stay in place.
				Toast.makeText(context, "验证码发送失败，请重新发送！", Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	}
	
	// 异步发送人员信息
		public class sendPersonDataAsyncTask extends
				AsyncTask<Object, Object, Object> {

			private boolean showToast;
			private int type;
			private InfoPersonalBO personalBO;

			public sendPersonDataAsyncTask() {
				this.type = 0;
				this.showToast = true;
				this.personalBO = new InfoPersonalBO();
			}

			public sendPersonDataAsyncTask(InfoPersonalBO personalBO) {
				this.type = 0;
				this.showToast = true;
				this.personalBO = personalBO;
			}

			public void setType(int type) {
				this.type = type;
			}

			/**
			 * When false, outcomes go to the log instead of toasts.
			 */
			public void setShowToast(boolean showToast) {
				this.showToast = showToast;
			}

			@Override
			protected Object doInBackground(Object... params) {

				String str = null;
				// A null record or empty phone skips the call and returns null, which
				// onPostExecute treats as failure.
				if (personalBO != null
						&& !personalBO.getTelPhone().equals("")) {
					str = InfoPersonalDAO.setPwd(personalBO);
				}
				return str;
			}

			@Override
			protected void onPostExecute(Object str) {
				// Results are handled only while pwdTask exists and is not cancelled. "none" means
				// the number is unknown and "sucess" means the password was changed. Any other
				// non-null string shows nothing. Null shows the failure toast and an error log.
				if (pwdTask != null && !pwdTask.isCancelled()) {
					if (str != null) {
						if (str != null) {
							if (str.equals("none")) {
								if (showToast) {
									Toast.makeText(
											InfoPersonalSetPwdActivity.this,
											"该号码不存在", Toast.LENGTH_SHORT).show();
								} else {
									Logger.info(logTag,
											"[sendPersonDataAsyncTask]");
								}
							}else if (str.equals("sucess")) {
								if (showToast) {
									Toast.makeText(
											InfoPersonalSetPwdActivity.this,
											"密码修改成功，请登录",
											Toast.LENGTH_SHORT).show();
								} else {
									Logger.info(logTag,
											"[sendPersonDataAsyncTask]"+"密码修改成功，请登录");
								}
							}
						}
					} else {
						if (showToast) {
							Toast.makeText(InfoPersonalSetPwdActivity.this,
									"注册失败", Toast.LENGTH_SHORT).show();
						}
						Logger.error(logTag, "重设密码失败");
					}

				}
				// Runs on every outcome, including failure and cancellation, so the user must
				// reopen the screen to retry.
				InfoPersonalSetPwdActivity.this.finish();
				
			}

		}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels an unfinished password task and drops the reference, so its onPostExecute null
		// check skips the result handling.
		if (pwdTask != null && !pwdTask.isCancelled()) {
			pwdTask.cancel(true);
			pwdTask = null;
		}

		super.onDestroy();
	}
	
	
}

/*
 * Lets the user edit one personal-info field (name, phone, age or sex) or register a new account
 * by phone, verification code and password. onCreate reads the intent extra "个人信息", sets
 * userInfoType and shows only the widgets for that mode. The next button, or a tap on a sex row,
 * validates the input, loads the stored record through InfoPersonalDAO, changes one field and
 * submits it with sendPersonDataAsyncTask. The send-code button runs requestIdentifyAsyncTask,
 * which saves the returned code and target phone under "SP_USER_INFO"; registration validation
 * later compares against those. Both tasks read the shared fields userInfoType and inputText, so
 * these hold the values from the most recent click.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.LoginDao;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.V2.RegisterConfirmActivity;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.RegularExpression;
import cn.com.pelrara.publicinspect.util.TimeCount;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.XAlertDialog;
import cn.com.im.basetlibrary.util.TypeConvert;

import com.tencent.mm.sdk.platformtools.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InfoPersonalEditActivity extends BaseActivity {
	/**
	 * Prefix passed to Logger and Log by both inner tasks.
	 */
	private static String LOG_TAG = "[InfoPersonalEditActivity]";
	/**
	 * Starts as an empty record, but each submit replaces it with a fresh InfoPersonalDAO query,
	 * so unsaved changes from an earlier attempt are not carried over.
	 */
	private InfoPersonalBO personInfo = new InfoPersonalBO();
	/**
	 * Built in onCreate around sendRandomButton with a 60000 ms span and a 1000 ms step; started
	 * only after a code request succeeds.
	 */
	private TimeCount timeCount;
	private Button backButton, nextButton;
	private TextView titleText, clearText,randomFirstText;
	private EditText inputEdit, randomEdit, password1Edit, password2Edit,recommendPhoneEdit;
	private Animation shakeAnimation;
	private RelativeLayout editLayout,randomLayout,recommendLayout;
	private LinearLayout pwdLayout,volunteerLayout;
	private ImageView pwdHideImage;
	private boolean passwordVisible = false; // 密码查看状态：隐藏0或查看1
	private Button sendRandomButton;
	/**
	 * Set only in the recognised branches of onCreate. It also serves as the shared-preference key
	 * under which the edited text is saved, for example "USER_INFO_NAME" for a name edit.
	 */
	private String userInfoType;
	/**
	 * Re-read from inputEdit on each next or send-code click. The send task reads it in the
	 * background and after it finishes, so it reflects the latest click.
	 */
	private String inputText;
	private String password1, password2;
	private RelativeLayout manLayout, womanLayout;
	private ImageView manCheckImage, womanCheckImage,divideImage;//性别选择的男女两个
	private TextView tipText;
	private CheckBox cityManagerCheckBox,womenFederationCheckBox;
	/**
	 * Mirrors the two volunteer check boxes through the listener in onCreate; combined into the
	 * volunteer-type string only at registration.
	 */
	private boolean cityManagerChecked,womenFederationChecked;
	private String recommendPhone;
	/**
	 * Most recent submit task. Its onPostExecute checks this field, not itself, and onDestroy
	 * cancels it and sets it to null.
	 */
	private sendPersonDataAsyncTask sendTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infopersonaleditfragment);
		backButton = (Button) findViewById(R.id.info_person_backButton);
		nextButton = (Button) findViewById(R.id.v2_register_next);
		titleText = (TextView) findViewById(R.id.infoperson_edit_text);
		inputEdit = (EditText) findViewById(R.id.infoperson_edit);
		tipText = (TextView) findViewById(R.id.tip_register);
		editLayout = (RelativeLayout) findViewById(R.id.edit_layout);
		clearText = (TextView) findViewById(R.id.infoperson_clear);
		randomFirstText=(TextView) findViewById(R.id.infoperson_radom_first);
		randomLayout = (RelativeLayout) findViewById(R.id.infoperson_radom_layout);
		sendRandomButton = (Button) findViewById(R.id.infoperson_sendRadom);
		randomEdit = (EditText) findViewById(R.id.infoperson_radom);
		password1Edit = (EditText) findViewById(R.id.infoperson_password1);
		password2Edit = (EditText) findViewById(R.id.infoperson_password2);
		recommendPhoneEdit =(EditText) findViewById(R.id.recommond_phone);
		pwdLayout = (LinearLayout) findViewById(R.id.infoperson_pwd);
		pwdHideImage = (ImageView) findViewById(R.id.infoperson_pwdhide);
		manLayout = (RelativeLayout) findViewById(R.id.man_layout);
		manCheckImage = (ImageView) findViewById(R.id.man_yes);
		womanLayout = (RelativeLayout) findViewById(R.id.woman_layout);
		womanCheckImage = (ImageView) findViewById(R.id.woman_yes);
		divideImage =(ImageView) findViewById(R.id.divide_image);
		recommendLayout = (RelativeLayout) findViewById(R.id.recommondrl);
		volunteerLayout = (LinearLayout) findViewById(R.id.ll_volunteer);
		cityManagerCheckBox = (CheckBox) findViewById(R.id.cbxVolCityManager);
		womenFederationCheckBox = (CheckBox) findViewById(R.id.cbxVolWomenFederation);
		
		// One listener serves both check boxes and routes on the view id, so each flag follows
		// only its own box.
		CompoundButton.OnCheckedChangeListener ccl=new CompoundButton.OnCheckedChangeListener()  
		   {  
		       @Override  
		       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
		 
		           switch(buttonView.getId()){  
		           case(R.id.cbxVolCityManager):  
		               cityManagerChecked =isChecked;
		               break;  
		           case(R.id.cbxVolWomenFederation):  
		        	   womenFederationChecked	   =isChecked;
		        	   break;
		           }  
		       }  
		   };  
		cityManagerCheckBox.setOnCheckedChangeListener(ccl);
		womenFederationCheckBox.setOnCheckedChangeListener(ccl);

		inputEdit.setText("");
		backButton.setVisibility(View.VISIBLE);
		timeCount = new TimeCount(sendRandomButton, "重新发送", "已发送", 60000L, 1000L);
		//查看密码
		pwdHideImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The branch depends on the flag before the click, and both branches
						// invert it at the end, so clicks alternate between the two input types
						// and icons. Because the flag starts false, the first click applies
						// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD with the eye_open icon.
						if (passwordVisible) {
							password1Edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							password2Edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							pwdHideImage
									.setBackgroundResource(R.drawable.eye_close);
							passwordVisible = passwordVisible ? false : true;
						} else {
							password1Edit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							password2Edit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							pwdHideImage
									.setBackgroundResource(R.drawable.eye_open);
							passwordVisible = passwordVisible ? false : true;
						}
					}
				});
		inputEdit.setText("");
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		// The label is set to register text in every mode. In sex mode the button is hidden later
		// in onCreate.
		nextButton.setText("注册");
		
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				inputText = inputEdit.getText().toString();
				// No USER_INFO_SEX branch is needed here because sex mode hides this button and
				// submits through selectSex.
				if (userInfoType.equals("USER_INFO_NAME")) 
				{
					if ("".equals(inputText) || inputText == null) 
					{
						inputEdit.startAnimation(shakeAnimation);
						Toast.makeText(InfoPersonalEditActivity.this, "姓名不能为空！", Toast.LENGTH_LONG)
								.show();
					} else 
					{
						// Only the name changes. The other stored fields go to the server
						// unchanged.
						personInfo = new InfoPersonalDAO().queryCurinfoPersonal();
						personInfo.setName(inputText);
						SharedPrefTool.setValue("SP_USER_INFO",
								userInfoType, inputText);
						// With no phone on the stored record, the name is kept only in preferences
						// and the screen closes without a server call. Otherwise a type 1 task
						// sends it, because doInBackground needs a non-empty phone.
						if (null == personInfo.getTelPhone()|| personInfo.getTelPhone().equals("")) 
						{
							finish();
						} else 
						{
							sendTask = new sendPersonDataAsyncTask(personInfo);
							sendTask.setType(1);
							sendTask.execute();
						}
					}
				}
				else if (userInfoType.equals("USER_INFO_PHONE")) 
				{
					SharedPrefTool.getValue("SP_USER_INFO",
							"USER_INFO_IDENTIFY_TIME", "");
					// The code saved by requestIdentifyAsyncTask after the last successful send,
					// or "" if none was sent.
					String identifyNum = SharedPrefTool.getValue("SP_USER_INFO",
							"USER_INFO_IDENTIFY_NUM", "");
					password1 = password1Edit.getText().toString();
					password2 = password2Edit.getText().toString();
					recommendPhone = recommendPhoneEdit.getText().toString();

					// The checks run in order and stop at the first failure, which shakes the
					// offending field and shows a toast. Nothing is submitted until phone, code,
					// both passwords and the optional referrer phone all pass.
					if ("".equals(inputText) || inputText == null) 
					{
						inputEdit.startAnimation(shakeAnimation);
						Toast.makeText(InfoPersonalEditActivity.this, "电话不能为空！", Toast.LENGTH_LONG)
								.show();
					}else if (!RegularExpression.isTeleNo(inputText)) 
					{
						inputEdit.startAnimation(shakeAnimation);
						Toast.makeText(InfoPersonalEditActivity.this, "请填写正确的电话号码！", Toast.LENGTH_LONG)
								.show();
					}else if (randomEdit.getText().toString() == null|| "".equals(randomEdit.getText().toString())){
						randomEdit.startAnimation(shakeAnimation);
						Toast.makeText(InfoPersonalEditActivity.this, "请填写验证码！", Toast.LENGTH_LONG)
								.show();
					}else if (null == identifyNum || ("").equals(identifyNum)|| !identifyNum.equals(randomEdit.getText().toString())
							|| !inputText.equals(SharedPrefTool.getValue("SP_USER_INFO", "USER_INFO_IDENTIFY_PHONE", ""))) 
					{
						// Shown when no code is stored, the typed code differs from the stored
						// one, or the phone differs from USER_INFO_IDENTIFY_PHONE. For example, if
						// a code is sent to one number and the field is then changed to another,
						// this check fails even when the code is right.
						randomEdit.startAnimation(shakeAnimation);
						Toast.makeText(InfoPersonalEditActivity.this, "验证码不正确！", Toast.LENGTH_LONG)
								.show();
					}else if ("".equals(password1) || password1 == null) 
					{
						password1Edit.startAnimation(shakeAnimation);
						Toast.makeText(InfoPersonalEditActivity.this, "请输入密码！", Toast.LENGTH_LONG)
								.show();
					} else if ("".equals(password2) || password2 == null) 
					{
						password2Edit.startAnimation(shakeAnimation);
						Toast.makeText(InfoPersonalEditActivity.this, "请确认密码！", Toast.LENGTH_LONG)
								.show();
					} 
					else if (!password1.equals(password2)) 
					{
						password2Edit.startAnimation(shakeAnimation);
						Toast.makeText(InfoPersonalEditActivity.this, "确认密码有误，请检查！", Toast.LENGTH_LONG)
								.show();
					}
					else if (recommendPhone != null&& !("").equals(recommendPhone)
							&& !RegularExpression.isTeleNo(recommendPhone))
					{
						// The referrer phone is optional: an empty field passes, and a non-empty
						// one must pass isTeleNo.
						recommendPhoneEdit.startAnimation(shakeAnimation);
						Toast.makeText(InfoPersonalEditActivity.this, "推荐人号码格式不正确", Toast.LENGTH_LONG)
								.show();
					}

					else 
					{
						// For registration, the name is cleared and password2 is stored; it equals
						// password1 at this point.
						personInfo = new InfoPersonalDAO().queryCurinfoPersonal();
						personInfo.setTelPhone(inputText);
						personInfo.setName("");
						personInfo.setPassword(password2);
						personInfo.setCommondPhone(recommendPhone);
						//判断志愿者类型，用逗号分隔志愿者id   1.城管志愿者   2.妇联志愿者
						if (cityManagerChecked&&!womenFederationChecked) {
							personInfo.setVolTypes("1");
						}else if(!cityManagerChecked&&womenFederationChecked){
							personInfo.setVolTypes("2");
						}else if (cityManagerChecked&&womenFederationChecked) {
							personInfo.setVolTypes("1,2");
						}
						sendTask = new sendPersonDataAsyncTask(personInfo);
						// Type 0 marks a registration, which selects the registration messages and
						// the follow-up screen in onPostExecute.
						sendTask.setType(0);
						sendTask.execute();
					}
				} 
				else if (userInfoType.equals("USER_INFO_AGE")) 
				{
					if ("".equals(inputText) || inputText == null) 
					{
						inputEdit.startAnimation(shakeAnimation);
						Toast.makeText(InfoPersonalEditActivity.this, "年龄不能为空！", Toast.LENGTH_LONG)
								.show();
					} else if (!RegularExpression.isNumeric(inputText)) 
					{// 传入的不是数字
						int ageInt = TypeConvert.parseInt(inputText, -1);
						if (ageInt < 0 || ageInt > 120) {
							inputEdit.startAnimation(shakeAnimation);
							Toast.makeText(InfoPersonalEditActivity.this, "请填写正确的年龄！",
									Toast.LENGTH_LONG).show();
						}
					} else 
					{
						// Type 2 submits the age as the typed string.
						personInfo = new InfoPersonalDAO().queryCurinfoPersonal();
						personInfo.setAge(inputText);
						sendTask = new sendPersonDataAsyncTask(personInfo);
						sendTask.setType(2);
						sendTask.execute();
					}
				}
				
			}
		});
		
		// The man row passes 1 and the woman row passes 0; selectSex stores these as "1" and "0".
		manLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectSex(1);
			}
		});
		womanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectSex(0);
			}
		});
		// The extra picks the mode, and the title is set to the item name. When the extra is
		// missing or empty, no mode is configured and userInfoType stays unset.
		Intent intent = this.getIntent();
		String itemName = intent.getStringExtra("个人信息");
		if (itemName != null && !("").equalsIgnoreCase(itemName)) {
			if ("姓名".equals(itemName)) 
			{
				sendRandomButton.setVisibility(View.GONE);
				randomEdit.setVisibility(View.GONE);
				pwdLayout.setVisibility(View.GONE);
				randomLayout.setVisibility(View.GONE);
				inputEdit.setHint("请输入姓名");
				tipText.setVisibility(View.VISIBLE);
				tipText.setText("修改用户名后请点击完成！");
				userInfoType = "USER_INFO_NAME";
			} else if ("电话".equals(itemName)) {
				tipText.setVisibility(View.VISIBLE);
				tipText.setText("切换账号后请点击完成！");
				userInfoType = "USER_INFO_PHONE";
				
				inputEdit.setHint("请输入电话号码");
				inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				// Limits the phone field to 11 characters.
				inputEdit.setFilters(new InputFilter[] { //设置可输入字符长度 
						new InputFilter.LengthFilter(11) });
				
				inputEdit.setHint(R.string.infoperson_input_phonenum_hint);
			} 
			else if("注册".equals(itemName)){
				// Registration reuses USER_INFO_PHONE, so it follows the same validation and
				// submit path as a phone edit. It differs only in labels and the visible referrer
				// row.
				userInfoType = "USER_INFO_PHONE";
				inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				inputEdit.setFilters(new InputFilter[] { //设置可输入字符长度 
						new InputFilter.LengthFilter(11) });
				
				inputEdit.setHint(R.string.infoperson_input_phonenum_hint);
				sendRandomButton.setText("发送验证码");
				
				randomEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				// Limits the code field to 6 characters.
				randomEdit.setFilters(new InputFilter[] { //设置可输入字符长度 
						new InputFilter.LengthFilter(6) });
				randomEdit.setHint("请输入验证码");
				
				password1Edit.setHint(R.string.infoperson_input_pwd_hint1);
				password2Edit.setHint(R.string.infoperson_input_pwd_hint2);
				tipText.setVisibility(View.VISIBLE);
				recommendLayout.setVisibility(View.VISIBLE);
			}
			else if ("年龄".equals(itemName)) {
				sendRandomButton.setVisibility(View.GONE);
				randomEdit.setVisibility(View.GONE);
				pwdLayout.setVisibility(View.GONE);
				clearText.setVisibility(View.GONE);
				randomLayout.setVisibility(View.GONE);
				inputEdit.setHint("请输入年龄");
				tipText.setVisibility(View.VISIBLE);
				tipText.setText("填写年龄后请点击完成！");
				userInfoType = "USER_INFO_AGE";
			} else if ("性别".equals(itemName)) {
				sendRandomButton.setVisibility(View.GONE);
				randomEdit.setVisibility(View.GONE);
				pwdLayout.setVisibility(View.GONE);
				randomLayout.setVisibility(View.GONE);
				tipText.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.GONE);
				manLayout.setVisibility(View.VISIBLE);
				womanLayout.setVisibility(View.VISIBLE);
				divideImage.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
				tipText.setText("选择性别后请点击完成！");
				userInfoType = "USER_INFO_SEX";
			} 
			else {
				// An unrecognised item only hides the tip; userInfoType is not assigned.
				tipText.setVisibility(View.GONE);
			}
			titleText.setText(itemName);
		}
		sendRandomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Animation shakeAnimation = AnimationUtils.loadAnimation(
						InfoPersonalEditActivity.this, R.anim.shake);
				inputText = inputEdit.getText().toString();
				// The phone must pass the same two checks as registration before a code is
				// requested.
				if ("".equals(inputText) || inputText == null) {
					inputEdit.startAnimation(shakeAnimation);
					Toast.makeText(InfoPersonalEditActivity.this, "电话不能为空！", Toast.LENGTH_LONG)
							.show();
				} else if (!RegularExpression.isTeleNo(inputText)) {
					inputEdit.startAnimation(shakeAnimation);
					Toast.makeText(InfoPersonalEditActivity.this, "请填写正确的电话号码！",
							Toast.LENGTH_LONG).show();
				} else {
					// The task captures the phone number when it is constructed, before it runs.
					new requestIdentifyAsyncTask(InfoPersonalEditActivity.this)
							.execute();
				}

			}
		});
	}
	/**
	 * Always moves the check mark to the chosen row. Only in sex mode does it also load the stored
	 * record and submit it at once as type 3, because that mode has no next button.
	 */
	private void selectSex(int iSex) {
		if (iSex == 0) {
			womanCheckImage.setVisibility(View.VISIBLE);
			manCheckImage.setVisibility(View.GONE);
		} else {
			manCheckImage.setVisibility(View.VISIBLE);
			womanCheckImage.setVisibility(View.GONE);
		}
		if (userInfoType.equals("USER_INFO_SEX")) {
			personInfo = new InfoPersonalDAO().queryCurinfoPersonal();
			personInfo.setSex("" + iSex);
			sendTask = new sendPersonDataAsyncTask(personInfo);
			sendTask.setType(3);
			sendTask.execute();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		Intent intent = this.getIntent();
		String itemName = intent.getStringExtra("个人信息内容");
		if (null != itemName && !("").equalsIgnoreCase(itemName)) {
			if (userInfoType.equals("USER_INFO_SEX")) {
				if ("女".equals(itemName)) {
					womanCheckImage.setVisibility(View.VISIBLE);
					manCheckImage.setVisibility(View.GONE);
				} else {
					manCheckImage.setVisibility(View.VISIBLE);
					womanCheckImage.setVisibility(View.GONE);
				}

			} else {
				if ("未填写".equals(itemName))
					inputEdit.setText("");
				else
					inputEdit.setText(itemName);
			}
		}
	}	
	
	
	/**
	 * Sends one record to the server and applies the outcome. From the call sites, type 0 is
	 * registration and types 1, 2 and 3 are name, age and sex edits. showToast decides between a
	 * toast and a log entry for the success message.
	 */
	public class sendPersonDataAsyncTask extends
	AsyncTask<Object, Object, Object> {
	private ProgressDialog progressDialog;
	//0注册，其他为个人信息修改
	private int type = 0;
	private boolean showToast = true;
	private InfoPersonalBO personInfo;
	
	public sendPersonDataAsyncTask() {
		// A record built here has no phone, so doInBackground returns null and onPostExecute takes
		// the failure branch.
		this.personInfo = new InfoPersonalBO();
	}

	public sendPersonDataAsyncTask(InfoPersonalBO personInfo) {
		this.personInfo = personInfo;
	}

	public void setType(int iType) {
		this.type = iType;
	}

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	@Override
	protected void onPreExecute() {
		// The same progress message is shown for every type. It is dismissed first thing in
		// onPostExecute.
		progressDialog = new ProgressDialog(InfoPersonalEditActivity.this);
		progressDialog.setMessage("正在注册...");
		progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		// A record without a non-empty phone is not sent. result stays null, which onPostExecute
		// treats as a failure.
		if (personInfo != null && personInfo.getTelPhone() != null && !personInfo.getTelPhone().equals("")) 
		{
			String phoneString = SharedPrefTool.getValue("SP_USER_INFO",
					"USER_INFO_PHONE", "");
			// When the phone being submitted differs from the stored USER_INFO_PHONE, the name is
			// cleared so the new account does not inherit the old name. Other modes skip this
			// because userInfoType is not the phone key.
			if (userInfoType.equalsIgnoreCase("USER_INFO_PHONE")&&
					!phoneString.equalsIgnoreCase(inputText)) 
			{//如果修改的是手机号，并且和以前的手机号码不一样，清空姓名
				personInfo.setName("");
			}
			result = InfoPersonalDAO.setNewUserToServer(personInfo);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) 
	{
		progressDialog.dismiss();
		// Tests the activity's field rather than this task. After onDestroy has set it to null, a
		// late result only closes the dialog.
		if (sendTask == null || sendTask.isCancelled()) 
		{
			return;
		}
		// "already" is handled apart from other non-null results. Preferences and the local record
		// are updated, then a dialog asks whether to continue to volunteer registration.
		// Confirming opens RegisterConfirmActivity and cancelling just closes this screen.
		if (result != null && result.equals("already")) 
		{
			// Saves the typed text under the mode's key, such as USER_INFO_PHONE after
			// registration.
			SharedPrefTool.setValue("SP_USER_INFO", userInfoType, inputText);
			SharedPrefTool.setValue("SP_USER_INFO",
					"USER_INFO_AGE", personInfo.getAge());
			SharedPrefTool
					.setValue("SP_USER_INFO", "USER_INFO_SEX", personInfo.getSex());
			if (userInfoType.equalsIgnoreCase("USER_INFO_PHONE")) 
			{
				SharedPrefTool.setValue("SP_USER_INFO",
						"USER_INFO_NAME", personInfo.getName());
			}
			if (showToast) {
				Toast.makeText(InfoPersonalEditActivity.this, "注册成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Logger.info(LOG_TAG, "[sendPersonDataAsyncTask]" + "注册成功");
			}
			new InfoPersonalDAO().saveInfoPerson(personInfo);
			new XAlertDialog.Builder(InfoPersonalEditActivity.this)
					.setTitle(R.string.alert_dialog_title)
					.setMessage("注册成功，是否继续注册成为志愿者？")
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											InfoPersonalEditActivity.this,
											RegisterConfirmActivity.class);
									startActivity(intent);
									InfoPersonalEditActivity.this.finish();
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									InfoPersonalEditActivity.this.finish();
								}
							}).create().show();
		} 
		else if (result != null) 
		{
			// Any other non-null result counts as success: the edited text is saved, the message
			// depends on type, the record is stored locally and LoginDao.login runs before the
			// screen closes.
			SharedPrefTool.setValue("SP_USER_INFO", userInfoType, inputText);
			String str = "";
			if (type == 0) {
				str = "该手机号注册成功！";
			} else {
				str = "修改成功！";
			}
			if (showToast) {
				Toast.makeText(InfoPersonalEditActivity.this, str,
						Toast.LENGTH_SHORT).show();
			} else {
				Logger.info(LOG_TAG, "[sendPersonDataAsyncTask]" + str);
			}
			new InfoPersonalDAO().saveInfoPerson(personInfo);
			LoginDao.login(InfoPersonalEditActivity.this);
			// Only a new registration goes on to the registration form; an edit returns.
			if (type == 0) {
				Intent intent = new Intent(InfoPersonalEditActivity.this,
						RegisterConfirmActivity.class);	
				// CLEAR_TOP with "pagetype" 0 opens the registration form. This screen finishes
				// right after.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("pagetype", 0);
				InfoPersonalEditActivity.this.startActivity(intent);
			}
			InfoPersonalEditActivity.this.finish();
		} 
		else 
		{
			String str = "";
			// On failure the toast appears only when showToast is set, but the error is always
			// logged.
			if (showToast) {
				if (type == 0) {
					str = "该手机号注册失败！";
				} else {
					str = "修改失败！";
				}
				Toast.makeText(InfoPersonalEditActivity.this, str,
						Toast.LENGTH_SHORT).show();
			}
			Logger.error(LOG_TAG, "创建新用户失败");
		}
	}
}

	
	/**
	 * Requests a verification code for one phone number. It stores the code and number for the
	 * registration check and starts the resend countdown.
	 */
	public class requestIdentifyAsyncTask extends
	AsyncTask<Object, Object, CommonResult> {
   private ProgressDialog progressDialog;
   private Context context;
   private String sentPhone;

   public requestIdentifyAsyncTask(Context context) {
       this.context = context;
       // Capturing the number here means edits made while the request runs do not change which
       // number is recorded as USER_INFO_IDENTIFY_PHONE.
       this.sentPhone = inputEdit.getText().toString();
   }

   @Override
   protected void onPreExecute() {
       progressDialog = ProgressDialog.show(
               InfoPersonalEditActivity.this, context.getText(
                       R.string.title_wait).toString(), "正在发送...", true);
       // Cancelling the dialog cancels a task that is still running. AsyncTask then skips
       // onPostExecute, so no code is stored and the countdown does not start.
       progressDialog.setCancelable(true);
       progressDialog
               .setOnCancelListener(new DialogInterface.OnCancelListener() {

                   @Override
                   public void onCancel(DialogInterface dialog) {
                       if (!isCancelled()
                               && getStatus() != AsyncTask.Status.FINISHED) {
                           cancel(true);
                           Toast.makeText(context, "已取消发送", Toast.LENGTH_SHORT)
                                   .show();
                       }
                   }
               });
       super.onPreExecute();
   }

   @Override
   protected CommonResult doInBackground(Object... params) {
       return InfoPersonalDAO
               .requestIdentify(sentPhone);
   }

   @Override
   protected void onPostExecute(CommonResult result) {
       // A failure while dismissing is only logged as a warning so the result is still processed.
       try {
           if (null != progressDialog) {
               progressDialog.dismiss();
           }
       } catch (Exception e) {
           Log.w(LOG_TAG, e.getMessage());
       }
       if (result.getErrorCode() == CommonResult.CODE_SUCCESS) {
    	   String identifyNum="";
    	   // In this configuration the code comes from the "identifyCode" entry, parsed with a
    	   // default of 0. Only a positive value is kept. For example "482913" becomes "482913",
    	   // while unparseable text leaves identifyNum empty, which registration rejects.
    	   if(SysConfig.isZY()){
    		   int code= TypeConvert.parseInt(result.getData().get("identifyCode"),0);
    		   if(code>0)
    			   identifyNum=String.valueOf(code);		   
    	   }else{
    		   identifyNum = result.getResultStr();
    	   }
           // The code and the phone are saved together; registration requires both to match the
           // current input.
           SharedPrefTool.setValue("SP_USER_INFO", "USER_INFO_IDENTIFY_NUM",
           		identifyNum);
           SharedPrefTool.setValue("SP_USER_INFO", "USER_INFO_IDENTIFY_PHONE", sentPhone);
           // Records the send time as a 14-digit yyyyMMddHHmmss local timestamp. The register
           // branch reads this key but discards the value.
           SharedPrefTool.setValue(
           		"SP_USER_INFO",
           		"USER_INFO_IDENTIFY_TIME",
                   new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
           // The countdown starts only on success, so after a failed send the button can be used
           // again at once.
           timeCount.start();
           Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
       } else {
           Toast.makeText(context, "验证码发送失败，请重新发送！", Toast.LENGTH_SHORT)
                   .show();
       }
       super.onPostExecute(result);
   }
}

	@Override
	protected void onDestroy() {
		// Only the submit task is tracked and cancelled here. A pending code request is not
		// touched.
		if (sendTask != null && !sendTask.isCancelled()) {
			sendTask.cancel(true);
			sendTask = null;
		}
		super.onDestroy();
	}
}

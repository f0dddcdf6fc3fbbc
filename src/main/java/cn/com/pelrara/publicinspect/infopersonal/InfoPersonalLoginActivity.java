/*
 * Runs the phone-and-password login screen. initViews wires the back, login, register and
 * forgot-password controls to one click listener, and a login press checks the two fields and
 * starts a background task. That task calls InfoPersonalDAO.userLogin off the main thread, then
 * back on the main thread compares the returned user's password with the typed one. On a match it
 * sets an OK result, broadcasts HomeActivity.LOGIN_SUCCESS, copies the user into the stored
 * personal record, calls LoginDao.login and closes the screen. onDestroy cancels the outstanding
 * task and dismisses its dialog.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.LoginDao;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;

public class InfoPersonalLoginActivity extends BaseActivity
{
    /**
     * Prefix for Logger messages written by the nested task.
     */
    private static String TAG = "[InfoPersonalLoginActivity]";
    
    private Button       backButton;
    private TextView     titleView;
    private EditText     phoneEdit;
    private EditText     passwordEdit;
    private Button       loginButton;
    private TextView     registerView; 
    private TextView     findPwdView;
    private View.OnClickListener clickListener;
    
    /**
     * Most recent login task; onDestroy cancels it, and onPostExecute checks it before acting on a
     * result.
     */
    private sendPersonDataAsyncTask loginTask;
    /**
     * Reused for every attempt: submitLogin overwrites its phone and password each time instead of
     * building a new object.
     */
    private InfoPersonalBO   infoBO = new InfoPersonalBO();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infoperson_login);
        initViews();
    }
    
    /**
     * Looks up views from infoperson_login, so it must run after setContentView in onCreate.
     */
    private void initViews()
    {
        backButton   = (Button) findViewById(R.id.infoperson_login_back);
        titleView    = (TextView) findViewById(R.id.infoperson_login_title);
        phoneEdit    = (EditText) findViewById(R.id.login_phone);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        loginButton  = (Button) findViewById(R.id.login_login_btn);
        registerView = (TextView) findViewById(R.id.v2_login_register);
        findPwdView  = (TextView) findViewById(R.id.login_findpwd_btn);
        // Phone-style keyboard, and a LengthFilter caps the text at 11 characters, truncating
        // longer pasted input.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(11);
        phoneEdit.setFilters(filters);
        phoneEdit.setHint(R.string.infoperson_input_phonenum_hint);
        // One listener serves all four controls by switching on the view id; an id without a case
        // does nothing.
        clickListener = new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                switch(v.getId())
                {
                    case R.id.infoperson_login_back:
                        finish();
                        break;
                    case R.id.login_login_btn:
                        submitLogin();
                        break;
                    case R.id.login_findpwd_btn:
                        goToSetPwd();
                        break;   
                    case R.id.v2_login_register:
                        goToRegister();
                        break;
                }
            }
       };
        backButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        registerView.setOnClickListener(clickListener);
        findPwdView.setOnClickListener(clickListener);
        // An optional "title" extra replaces the layout's title text; a null or empty extra leaves
        // it unchanged.
        Intent intent = getIntent();
        if(intent != null)
        {
            String canReturn = intent.getStringExtra("title");
            if(canReturn != null && !canReturn.equals(""))
            {
                titleView.setText(canReturn);
            }
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        // cancel(true) interrupts the background call where possible and makes AsyncTask deliver
        // onCancelled instead of onPostExecute, so the dialog must be dismissed here while it is
        // still showing.
        if (loginTask != null)
        {
            loginTask.cancel(true);
            if (loginTask.progressDialog != null && loginTask.progressDialog.isShowing())
            {
                loginTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }
    
    private void submitLogin()
    {
        // The checks below only test for empty text, so a value made of spaces passes and is sent.
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // The phone is checked first, so with both fields empty only the phone toast appears and
        // no task starts.
        if(phone == null || "".equals(phone))
        {
            Toast.makeText(InfoPersonalLoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT ).show();
            return;
        }
        if(password == null || "".equals(password))
        {
            Toast.makeText(InfoPersonalLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT ).show();
            return;
        }
        infoBO.setTelPhone(phone);
        infoBO.setPassword(password);
        // Type 0 selects the login-success wording in onPostExecute.
        loginTask = new sendPersonDataAsyncTask(infoBO);
        loginTask.setType(0);
        loginTask.execute();
    }
    
    /**
     * Hands the typed phone, possibly empty, to the edit screen and finishes this one, so backing
     * out of registration skips this screen.
     */
    private void goToRegister()
    {
        Intent intent = new Intent();
        intent = new Intent(InfoPersonalLoginActivity.this, InfoPersonalEditActivity.class);
        intent.putExtra("个人信息","注册");
        intent.putExtra("个人信息内容",phoneEdit.getText().toString());
        startActivity(intent);
        finish();
    }
    
    /**
     * Unlike registration, this screen stays on the back stack beneath the password screen.
     */
    private void goToSetPwd()
    {
        Intent intent = new Intent();
        intent = new Intent(InfoPersonalLoginActivity.this, InfoPersonalSetPwdActivity.class);
        startActivity(intent);
    }
    
    
    /**
     * Takes no params; the result is whatever userLogin returns, which onPostExecute casts to
     * UserBO.
     */
    public class sendPersonDataAsyncTask extends AsyncTask<Object,Object,Object>
    {
        private ProgressDialog progressDialog;
        /**
         * Only the success message depends on this: 0 gives the login wording, any other value the
         * modify wording.
         */
        private int type = 0;//0：登录，其它：修改
        /**
         * When false, the success message goes to the log instead of a toast, and the
         * not-registered toast for a null result is suppressed.
         */
        private boolean showToast = true;
        private InfoPersonalBO infoBO;  
        private String info;
        
        public sendPersonDataAsyncTask()
        {
            infoBO = new InfoPersonalBO();
        }
        
        public sendPersonDataAsyncTask(InfoPersonalBO infoBO)
        {
            this.infoBO = infoBO;
        }
        
        public sendPersonDataAsyncTask(InfoPersonalBO infoBO, String info)
        {
            this.infoBO = infoBO;
            this.info = info;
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
        protected void onPreExecute()
        {
            // Created on the main thread before doInBackground runs; onPostExecute dismisses it
            // first thing.
            this.progressDialog = new ProgressDialog(InfoPersonalLoginActivity.this);
            this.progressDialog.setMessage("正在登录...");
            this.progressDialog.show();
        }
        
        @Override
        protected Object doInBackground(Object... params)
        {
            // A null infoBO gives a null result, which onPostExecute handles like an unregistered
            // user.
            return (this.infoBO == null ? null : InfoPersonalDAO.userLogin(this.infoBO));
        }
        
        @Override
        protected void onPostExecute(Object object)
        {
            // Dismissed before the early return so the dialog closes on every path.
            this.progressDialog.dismiss();
            // Checks the activity's loginTask field, not this instance, before touching the UI.
            if ((loginTask == null) || (loginTask.isCancelled())) {
                return;
            }

            // Three outcomes: a null result or a user with an empty password shows not-registered;
            // a password different from the field shows wrong credentials; an equal one logs in.
            // The comparison reads the field at completion time, so text edited during the request
            // is what counts.
            if (object != null)
            {
                UserBO userBO = (UserBO) object;
                if ((userBO.getPassword() == null) || ("".equals(userBO.getPassword())))
                {
                    Toast.makeText(InfoPersonalLoginActivity.this, "该用户未注册", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (!userBO.getPassword().equals(InfoPersonalLoginActivity.this.passwordEdit.getText().toString()))
                    {
                        Toast.makeText(InfoPersonalLoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();      
                    }else{
                        // For example, type 0 yields the login message and type 1 the modify
                        // message.
                        String toastInfo = (type == 0) ? "登录成功" : "修改成功";
                        
                        Intent intent = new Intent(InfoPersonalLoginActivity.this, MainActivity.class);
                        // The intent goes back to the caller only as the result; nothing here
                        // starts MainActivity.
                        InfoPersonalLoginActivity.this.setResult(Activity.RESULT_OK, intent);
                        
                        Intent sendIntent = new Intent();  
                        sendIntent.setAction(HomeActivity.LOGIN_SUCCESS);  
                        InfoPersonalLoginActivity.this.sendBroadcast(sendIntent);
                        
                        new InfoPersonalDAO();
                        // Loads the current stored record and overwrites it with the server's
                        // user, so fields not set below keep their earlier stored values.
                        InfoPersonalBO infoBO = InfoPersonalDAO.queryCurinfoPersonal();
                        infoBO.setName(userBO.getUserName());
                        infoBO.setHumanName(userBO.getHumanname());
                        infoBO.setTelPhone(userBO.getCellPhone());
                        infoBO.setPassword(userBO.getPassword());
                        infoBO.setDistrictID(userBO.getDistrictID());
                        infoBO.setStreetID(userBO.getStreetID());
                        infoBO.setCommunityID(userBO.getCommunityID());
                        infoBO.setHeadImgPath(userBO.getHeadImgPath());
                        infoBO.setAge(userBO.getAge());
                        infoBO.setSex(userBO.getGender());
                        infoBO.setVolTypes(userBO.getVolTypes());
                        infoBO.setVolInfoStr(userBO.getVolInfoStr());
                        infoBO.setLevel(userBO.getLevel());
                        infoBO.setNativeID(userBO.getNativeID());
                        infoBO.setBirthday(userBO.getBirthday());
                        infoBO.setPolitycalID(userBO.getPolitycalID());
                        infoBO.setPostAddr(userBO.getPostAddr());
                        infoBO.setPostCode(userBO.getPostCode());
                        infoBO.setId(userBO.getUserID());
                        infoBO.setUnitName(userBO.getUnitName());
                        // Position arrives as text; -1 is the fallback passed to
                        // TypeConvert.parseInt.
                        infoBO.setJobTypeID(TypeConvert.parseInt(userBO.getPosition(), -1));
                        infoBO.setCertificateNo(userBO.getCertificateNo());
                        infoBO.setEmail(userBO.getEmail());
                        infoBO.setServiceItems(userBO.getServiceItems());
                        infoBO.setServiceIntents(userBO.getServiceIntents());
                        
                        // Saved only after every field is copied, so the record holds the complete
                        // server data.
                        new InfoPersonalDAO().saveInfoPerson(infoBO);
                        if (this.showToast) {
                            Toast.makeText(InfoPersonalLoginActivity.this,toastInfo,Toast.LENGTH_SHORT).show();
                        } else {
                            Logger.info(InfoPersonalLoginActivity.TAG, "[sendPersonDataAsyncTask]" + toastInfo);
                        }
                        // Called before finish while this activity is still usable as the context.
                        LoginDao.login(InfoPersonalLoginActivity.this);
                        finish();
                    }
                }
            }
            else
            {
                // On a null result the error is always logged, but the toast depends on showToast.
                if (this.showToast) {
                    Toast.makeText(InfoPersonalLoginActivity.this, "该用户未注册", Toast.LENGTH_SHORT).show();
                }
                Logger.error(InfoPersonalLoginActivity.TAG, "登录失败");
            }
        }
    }
}

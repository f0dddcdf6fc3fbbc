/*
 * Screen for changing the user's password. onCreate inflates the layout once, binds the fields and
 * installs the back and submit handlers, and onCreateView hands back that same view. On submit,
 * the inputs are read and cleared and then checked in order: allowed characters, match, non-empty.
 * Only if all pass does updatePassword run UpdatePasswordDAO in an AsyncTask behind a progress
 * dialog. onPostExecute calls update on the main thread, which reads the shared updateResult,
 * closes the dialog and shows a toast.
 */
package cn.com.pelrara.publicinspect.util.config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.RegularExpression;

import java.util.Hashtable;

/**
 * Name:UpdatePasswordFragment.java
 * 
 * <br> Description:
 * 修改密码界面
 */

public class UpdatePasswordFragment extends BaseFragment
{
    /**
     * Root view inflated in onCreate. Every findViewById in this class and the view returned by
     * onCreateView come from it.
     */
    private ViewGroup container;
    private Button submitButton;
    private EditText oldPasswordEdit;
    private EditText newPassword1Edit;
    private EditText newPassword2Edit;
    private String newPassword;
    private View.OnClickListener submitListener;
    private AsyncTask updateTask = null;
    private ProgressDialog progressDialog;
    /**
     * Written by the background task and read by update after onPostExecute; when the DAO gets no
     * server reply, it may be set to null.
     */
    private Hashtable updateResult = new Hashtable();
    
    /**
     * 可用于创建可视化界面的虚方法
     *<br> Description: 函数名称:onCreateView
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return 界面根视图
     */
    @Override
    public ViewGroup onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view from the superclass call is discarded; the layout already built in onCreate is
        // returned.
        return this.container;
    }
    
    /**
     * 重定义onCreate方法,控件、绑定监听及样式设置.
     *<br> Description: 函数名称:onCreate
     * @param savedInstanceState 
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the view is attached only when onCreateView returns it.
        container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                R.layout.password_update, null);
        Button button = (Button)container.findViewById(R.id.backButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                getMainActivity().popBackStack();
            }
        });
        // Registers a back entry labelled "关于" and shows the name it returns on the button; opened
        // as a tab of its own there is no entry before it, and the button keeps its 返回.
        MainActivity.BackButtonBO last = getMainActivity().addBackButton(new MainActivity.BackButtonBO("关于", null));
        if (last != null)
            button.setText(last.name);
        bindViews();

        // 设定监听
        submitListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.update_btnSubmit:
                    {
                        // The old password is sent as typed, untrimmed, while both new passwords
                        // are trimmed.
                        String oldPwd = oldPasswordEdit.getText().toString();
                        String newPwd1 = newPassword1Edit.getText().toString()
                                .trim();
                        String newPwd2 = newPassword2Edit.getText().toString()
                                .trim();
                        // All three fields are cleared before validation, so any rejection below
                        // requires retyping everything.
                        oldPasswordEdit.setText("");
                        newPassword1Edit.setText("");
                        newPassword2Edit.setText("");
                        // The character check runs only when both new passwords are non-empty. If
                        // exactly one is empty, the mismatch check below rejects it. If both are
                        // empty, the empty check below rejects them.
                        if (!(newPwd1.equals("") || newPwd2.equals("")))
                        {
                            // Both new passwords must pass RegularExpression.isUserName; the toast
                            // describes the allowed characters.
                            if (!(RegularExpression.isUserName(newPwd1) && RegularExpression
                                    .isUserName(newPwd2)))
                            {
                                Logger.warn("[UpdatePasswordFragment]",
                                        "invalid user name");
                                Toast.makeText(getActivity(),
                                        "密码只能由汉字、数字、字母、下划线组成",
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }

                        // A mismatch shows a modal alert whose OK button only dismisses it. For
                        // example, "abc" and "abd" stop here.
                        if (newPwd1.equals(newPwd2) == false)
                        {
                            new AlertDialog.Builder(container.getContext())
                                    .setIcon(R.drawable.alert_dialog_icon)
                                    .setTitle(R.string.alert_dialog_title)
                                    .setMessage("两次密码输入不一致，请重新输入！")
                                    .setPositiveButton(
                                            R.string.alert_dialog_ok,
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton)
                                                {
                                                    return;
                                                }
                                            }).show();
                            break;
                        }
                        // Reached only when both strings are equal, so this catches both fields
                        // being empty.
                        if (newPwd1.equals(""))
                        {
                            Toast.makeText(getActivity(), "新密码不能为空",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        newPassword = newPwd1;
                        // UserConfig.getPerson queries the current personal record on each call,
                        // and its id is sent with the request.
                        updatePassword(UserConfig.getPerson().getId(), oldPwd, newPassword);
                        break;
                    }
                    default:
                        break;
                }
            }
            
        };
        
        submitButton.setOnClickListener(submitListener);
    }
    
    /**
     * 绑定控件
     *<br> Description: 函数名称:bindViews 
     */
    private void bindViews()
    {
        oldPasswordEdit = (EditText) container.findViewById(R.id.txt_old_password);
        newPassword1Edit = (EditText) container.findViewById(R.id.txt_new_password1);
        newPassword2Edit = (EditText) container.findViewById(R.id.txt_new_password2);
        submitButton = (Button) container.findViewById(R.id.update_btnSubmit);
    }
    
    /**
     * 在后台提交密码修改请求
     *<br> Description: 函数名称:updatePassword 
     * @param userId 用户id
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public void updatePassword(final int userId,final String oldPassword,final String newPassword)
    {
    	final UpdatePasswordDAO dao = new UpdatePasswordDAO();
        // doInBackground runs off the main thread and only stores the DAO result; all UI work
        // happens in onPostExecute, on the main thread.
        updateTask = new AsyncTask<Object, Void, Object>(){
        	
			@Override
			protected Object doInBackground(Object... params)
			{
				updateResult = dao.getUpdateResult(userId, oldPassword, newPassword);
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result)
			{
				update();
			}        	
        };
        updateTask.execute();
		// The dialog is created after execute, but this is safe to rely on: onPostExecute cannot
		// run before this click handler returns on the main thread, so progressDialog is assigned
		// before update dismisses it.
		progressDialog = ProgressDialog.show(getActivity(), "请稍候...",
				"正在修改,请稍候...", true);
    }

    /**
     * 密码修改结果处理
     *<br> Description: 函数名称:update
     * @return 修改结果，修改成功或修改失败 
     */
    public Boolean update()
    {
    	// The dialog is dismissed first, before any outcome is handled, so it closes on success
    	// and failure alike.
    	progressDialog.dismiss();
        Boolean result;
        // A null table, or one without KEY_PASS, falls to the generic error toast. That covers a
        // request that got no reply and a reply code buildResult does not map.
        if (updateResult != null && updateResult.containsKey(UpdatePasswordDAO.KEY_PASS))
        {
            Boolean pass = (Boolean) updateResult
                    .get(UpdatePasswordDAO.KEY_PASS);
            if (pass)
            {
                result = true;
                Toast.makeText(getActivity(), "修改密码成功.", Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                // The DAO stores codes as boxed Integer values, so this cast unboxes them.
                int code = (Integer) updateResult.get(UpdatePasswordDAO.KEY_CODE);
                String reason = (String) updateResult.get(UpdatePasswordDAO.KEY_REASON);
                Logger.debug("[UpdatePasswordFragment]", "Error code:" + code);
                Logger.debug("[UpdatePasswordFragment]", "更新失败原因:" + reason);
                // Codes not listed, such as -999 for a network error, also show their reason.
                switch (code)
                {
                    case UpdatePasswordDAO.ERR_CODE_OLD_PASSWORD:
                    case UpdatePasswordDAO.ERR_CODE_UPDATE_FAIL:
                    case UpdatePasswordDAO.ERR_CODE_OTHER:
                        Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
                result = false;
            }
        }
        else
        {
            Toast.makeText(getActivity(), "解析登录结果错误,无法修改密码.", Toast.LENGTH_SHORT)
                    .show();
            Logger.error("[UpdatePasswordFragment]", "登录结果Hashtable不包含KEY_PASS.");
            result = false;
        }
        return result;
    }

}

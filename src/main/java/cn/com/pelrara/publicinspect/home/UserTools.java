/*
 * Static gate checks run before a feature opens. isShowLogin runs the callback only when the
 * personal record has a phone number. Otherwise it shows a login prompt, opens the login screen
 * and finishes the calling activity unless it is HomeActivity. isVolunteer runs the same login
 * test, then either runs the callback or explains the user's volunteer application status and
 * opens the registration-confirm screen.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalLoginActivity;
import cn.com.pelrara.publicinspect.infopersonal.V2.RegisterConfirmActivity;
import cn.com.pelrara.publicinspect.itf.IDone;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

public class UserTools {

/**
 * 权限检查，如果没有登录，则弹出登录界面
 * @param context
 * @param done
 */
	public static void isShowLogin(Activity context,IDone done) {
		// Passes the record from InfoPersonalDAO.queryCurinfoPersonal(); the overload calls
		// getTelPhone() on it directly.
		UserTools.isShowLogin(InfoPersonalDAO.queryCurinfoPersonal(),context,done);
	}
public static void isShowLogin(InfoPersonalBO personinfo,Activity context,IDone done) {
	if (personinfo.getTelPhone() == null
			|| "".equalsIgnoreCase(personinfo.getTelPhone())) {
		Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
		 // Started for a result with request code 3, which the caller's onActivityResult receives.
		 context.startActivityForResult(new Intent(context,InfoPersonalLoginActivity.class),3);
		 if(!(context instanceof HomeActivity)){
			 context.finish();
			}
	}else{
		if(done!=null)
			done.doCallBack();
	}
}
/**
 * 检查是否是志愿者，如果是，则执行回调；
 * 如果不是且未在审核中，则跳到注册确认页面
 * @param type
 * @param context
 * @param done
 */
	public static void isVolunteer(String type,Activity context,IDone done){
		new InfoPersonalDAO();
		InfoPersonalBO personinfo=InfoPersonalDAO.queryCurinfoPersonal();
		if (personinfo.getTelPhone() == null
				|| "".equalsIgnoreCase(personinfo.getTelPhone())) {
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
			// Unlike isShowLogin, this uses startActivity, so no result comes back to the caller.
			context.startActivity(new Intent(context,InfoPersonalLoginActivity.class));
			if(!(context instanceof HomeActivity))
				context.finish();
		}else{
			// The callback runs when the type is the city-manager type and the user is one, when
			// it is the women's-federation type and the user is one, or whenever the current city
			// code is anything but "153", in which case no volunteer check applies.
			if((InfoPersonalBO.VOLTYPE_CITYMANAGER.equals(type)&&
					personinfo.isCityManagerVol())||((InfoPersonalBO.VOLTYPE_WOMENFEDERATION.equals(type)
					&&personinfo.isWomenFederationVol())||!SysConfig.getNowcitycode().equals("153")))
			{
				if(done!=null)
					done.doCallBack();
			}else{
				// A pending application (STATUS_APPLY) only shows a wait message. A rejected one
				// (STATUS_NOPASS), any other status or no status shows a message and opens
				// RegisterConfirmActivity with pagetype 1.
				String volStatus=personinfo.getVolStatus(type);
				if(volStatus!=null&&InfoPersonalBO.STATUS_APPLY.equals(volStatus))
					Toast.makeText(context, "已申请，正在审核中，请稍后~", Toast.LENGTH_SHORT).show();
				else {
					if(volStatus!=null&&InfoPersonalBO.STATUS_NOPASS.equals(volStatus))
						Toast.makeText(context, "审核不通过，请重新提交信息~", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(context, "请先注册成为该类型志愿者！", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(context,RegisterConfirmActivity.class);
					intent.putExtra("pagetype", 1);
					context.startActivity(intent);
				}
			}
		}
	}
}

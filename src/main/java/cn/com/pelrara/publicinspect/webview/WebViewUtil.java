/*
 * Starts BaseWebViewActivity with int flag extras and a URL tagged with the current user's
 * identity, read through InfoPersonalDAO. goToVolunteerList builds a server page URL and calls
 * goToWebview with the action bar off and the spinner on.
 */
package cn.com.pelrara.publicinspect.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

/**
 * WebView工具类
 * 
 */
public class WebViewUtil {
	public static final String TAG = "WebViewUtil";
	public static final String URL = "url";

	/**
	 * 启用通用WebViewActivity
	 * @param context
	 * @param isShowActionbar 是否显示ActionBar
	 * @param title 标题
	 * @param isShowProgressDialog 是否显示progressDialog
	 * @param url 要显示的网址
	 */
	public static void goToWebview(Context context,int isShowActionbar,String title,int isShowProgressDialog,String url) {
		Intent intent = new Intent(context, BaseWebViewActivity.class);
		intent.putExtra(BaseWebViewActivity.KEY_IS_SHOW_ACTIONBAR,isShowActionbar);
		intent.putExtra(BaseWebViewActivity.KEY_TITLE,title);
		intent.putExtra(BaseWebViewActivity.KEY_IS_SHOW_PROGRESS_DIALOG,isShowProgressDialog);
		intent.putExtra(URL,addWebRequestParams(url));
		context.startActivity(intent);
	}
	
	/**
	 * 为网络请求增加参数
	 * @param url
	 * @return
	 */
	public static String addWebRequestParams(String url){
		// Uses the person ID when it is positive and the phone number otherwise. Only the name is
		// URI-encoded. A URL ending in "?" gets the parameters appended directly, one containing
		// "?" gets "&" first, and any other gets "?" first. For example, "a.html?isAll=1" becomes
		// "a.html?isAll=1&isMobileQuest=1&…".
		InfoPersonalDAO infoPersonalDao = new InfoPersonalDAO();
		InfoPersonalBO curInfoPersonal = infoPersonalDao.queryCurinfoPersonal();
		int humanID = curInfoPersonal.getId();
		String humanIDStr = humanID<=0?curInfoPersonal.getTelPhone():humanID+"";
		String params = "isMobileQuest=1&isJsonp=1&humanID="+humanIDStr+"&humanName="+Uri.encode(curInfoPersonal.getName())+"&clientType=android客户端&agent=";
		if(url.endsWith("?")){
			url +=params;
		}else if(url.contains("?")){
			url +="&"+params;
		}else{
			url +="?"+params;
		}
		return url;
	}
	
	/**
	 * 前往志愿者列表
	 * @param context
	 * @param isAll 是否查询全部
	 * @param volTypeID 志愿类型ID
	 */
	public static void goToVolunteerList(Context context,int isAll,int volTypeID){
		// isAll and volTypeID become query values, so addWebRequestParams later joins its
		// parameters with "&".
		String url = SysConfig.getServerURL()+"/view/plugin/voluteeractivity/index.html?isAll="+isAll+"&volTypeID="+volTypeID;
		goToWebview(context,0,"志愿活动",1,url);
	}
}

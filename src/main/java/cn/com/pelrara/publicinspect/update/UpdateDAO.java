/*
 * Queries the server for the update catalog and provides static lookups keyed by item type or
 * name. getUpdateItems joins name/version pairs into comma-separated lists, wraps them in an XML
 * request sent through DataAccessFacade, and parses the reply in one of two formats. A network
 * error clears isOnline. The static helpers map TYPE_APK and NAME_RULE to the shared downloaders
 * in UpdateService, to broadcast actions and to a title.
 */
package cn.com.pelrara.publicinspect.update;

import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspect.util.netaccess.HttpTransByBreakPoint;

import java.util.ArrayList;

/**
 * 更新数据查询操作
 */
public class UpdateDAO{
	/**
	 * Starts true and is only ever set to false here, on a network error code or a null result.
	 */
	public boolean isOnline  = true;
	/**
	 * 取全部更新目录（联系服务器获得）
	 * 输入参数 key1:name key2:version
	 * @param isExtended 为true时请求另一个更新项接口
	 * @return ArrayList<UpdateItemBO>
	 */
	public ArrayList<UpdateItemBO> getUpdateItems(ArrayList<NameValueBO> params,boolean isExtended){
		// Pairs are joined in order with the trailing comma trimmed, e.g. (Law,3) and (apk,7) give
		// names "Law,apk" and versions "3,7". An empty or null list leaves both tags empty.
		String versions = "";
		String names = "";
		
		//组装参数
		if(params!=null&&params.size()>0){
			for(int i=0;i<params.size();i++){
				NameValueBO bo = params.get(i);
				versions += bo.getValue()+",";
				names += bo.getName()+",";
			}
		}
		if(!"".equals(names)){
			names = names.substring(0,names.length()-1);
		}
		if(!"".equals(versions)){
			versions = versions.substring(0,versions.length()-1);
		}
		
		//开始请求
		String request = "<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='" +(isExtended?"getUpdateItemsPelrara":"getUpdateItems") +"'/><params>";
		request += "<names>"+names+"</names>";
		request += "<vers>"+versions+"</vers>";
		request += "</params></request>";
		Logger.debug("[UpdateDAO]",request);
		CommonResult cResult = DataAccessFacade.getInstance().requestServer(request);
		ArrayList<UpdateItemBO> updateList = null;
		if (cResult !=null) {
			if(cResult.getErrorCode() == CommonResult.CODE_SUCCESS){//0 表示成功
				Logger.debug("[UpdateDAO]","getUpdateItems result["+cResult.getResultStr()+"]");
				// Non-ZY builds with a non-blank result use the generic bo list; otherwise rows
				// are mapped by UpdateItemBO's map processor. Any error returns null.
				if(!SysConfig.isZY()&&!"".equalsIgnoreCase(cResult.getResultStr().trim()))
					updateList = (ArrayList<UpdateItemBO>)cResult.getBoList("UpdateItemBO");
				else
					updateList = (ArrayList<UpdateItemBO>)cResult.getDataList(UpdateItemBO.getMapProcessor());
			}else{
				if(CommonResult.CODE_NET_ERROR==cResult.getErrorCode())
					isOnline=false;
				Logger.warn("[UpdateDAO]","getUpdateItems resultCode["+cResult.getErrorCode()+"]");
			}
			
		}else{
			if(cResult==null||CommonResult.CODE_NET_ERROR==cResult.getErrorCode())
				isOnline=false;
			Logger.error("[UpdateDAO]","[getUpdateItems]返回CommonResult为null");
		}
		return updateList;
	}
	
	/**
	 * apk and Law return the shared UpdateService fields, which may still be null; any other name
	 * gets a new, unshared instance on each call.
	 */
	public static HttpTransByBreakPoint getUpdateObject(final String name){
		 HttpTransByBreakPoint result = new HttpTransByBreakPoint(); 
		if(UpdateItemBO.TYPE_APK.equals(name)){
			result = UpdateService.apkDownLoad;		
		}else if(UpdateItemBO.NAME_RULE.equals(name)){
			result = UpdateService.ruleDownLoad;
		}
		return result;
	}
	
	/**
	 * Replaces the shared downloader for apk or Law with a fresh one; other names change nothing.
	 */
	public static void setUpdateObject(final String name) {
		 if(UpdateItemBO.TYPE_APK.equals(name)){
			 UpdateService.apkDownLoad =new HttpTransByBreakPoint();			 
		 }else if(UpdateItemBO.NAME_RULE.equals(name)){
			 UpdateService.ruleDownLoad = new HttpTransByBreakPoint();
		 }
	}
	
	/**
	 * Gives the RULEITEM DONE or UNDONE action for the Law name and an empty string for any other
	 * name.
	 */
	public static String getBroadCastName(final String name, final boolean result) {
		String broadCastName = "";
		 if(UpdateItemBO.NAME_RULE.equals(name)){
			 if(result)
				 broadCastName = "cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE";
			 else
				 broadCastName = "cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE";
		 }
		 return broadCastName;
	}
	/**
	 * An action is returned only when over is true and the name is Law; otherwise the result is an
	 * empty string.
	 */
	public static String getBroadCastName(final String name, final boolean over, final boolean result) {
		String broadCastName = "";
		 if(UpdateItemBO.NAME_RULE.equals(name)){
			 if(over && result)
				 broadCastName = "cn.com.pelrara.publicinspect.law.UPDATE_RUlE_SUCCEED";
			 else if(over && !result)
				 broadCastName = "cn.com.pelrara.publicinspect.law.UPDATE_RUlE_FAILED";			 
		 }
		 return broadCastName;
	}
	public static String getUpdateTitle(final String name){
		return UpdateItemBO.NAME_RULE.equals(name)?"法律法规":"";
	}
	

}

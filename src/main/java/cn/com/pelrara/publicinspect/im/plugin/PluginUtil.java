package cn.com.pelrara.publicinspect.im.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBHelper;
import cn.com.im.basetlibrary.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: PluginUtil</p>
 * <p>Description: 插件调用与点监消息工具类</p>
 *
 */
public class PluginUtil {

	private static PluginUtil instance = null;

	/**
	 * 获取PluginUtil实例
	 */
	public static PluginUtil getInstance(){
		// Created on first call; every other member is static.
		if (instance == null)
			instance = new PluginUtil();

		return instance;
	}

	/**
	 * 调用其他程序的Activity(无参数)
	 */
	public static void startActivity(Context context, String activityAction) {
		startActivity(context, activityAction, null);
	}
	
	/**
	 * 调用其他程序的Activity(带参数)
	 */
	public static void startActivity(Context context, String activityAction, Bundle para) {
		// A missing handler for the action is caught here: logged and shown as a toast, never
		// rethrown.
		try {
			Intent intent = new Intent(activityAction);
			if (para != null)
				intent.putExtras(para);
			context.startActivity(intent);
		} catch (Exception ex) {
			Log.e("[PluginUtil]","启动功能异常!",ex);
			Toast.makeText(context, R.string.g_nofunction, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 调用其他程序的Activity并取回值（不带参数）
	 */
	public static void startActivityForResult(Activity activity, String activityAction, int requestCode) {
		startActivityForResult(activity, activityAction, requestCode, null);
	}
	
	/**
	 * 调用其他程序的Activity并取回值（带参数）
	 */
	public static void startActivityForResult(Activity activity, String activityAction, int requestCode, Bundle para) {
		try {
			Intent intent = new Intent(activityAction);
			if (para != null)
				intent.putExtras(para);
			// The request code is also passed in the extras so the started activity can read it.
			intent.putExtra("Request_Code",requestCode);
			
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception ex) {
			Log.e("[PluginUtil]","启动插件异常!",ex);
			Toast.makeText(activity, "无对应功能,请先接入...", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 添加点监消息
	 * @param context 上下文
	 * @param msg 点监消息
	 */
	public static void addPelraraMsg(Context context, PelraraMsg msg){
		saveMessage(context, msg, false);
	}

	/**
	 * 添加点监消息列表(全部已读时作为消息记录保存)
	 * @param context 上下文
	 * @param msgList 点监消息列表
	 */
	public static void addPelraraMsg(Context context, List<PelraraMsg> msgList){
		// The list goes to the history path only when no message has ReadFlag 0; one unread sends
		// all down the unread path. An empty list counts as all read.
		boolean readFlag = true;
		for(PelraraMsg msg : msgList){
			if(msg.getReadFlag() == 0){
				readFlag = false;
				break;
			}
		}
		saveMessages(context, msgList, readFlag);
	}

	/**
	 * 添加消息提示(消息类型设为提示)
	 * @param context 上下文
	 * @param msg 点监消息
	 */
	public static void addPelraraMsgTip(Context context, PelraraMsg msg){
		// Changes the caller's object: MsgType becomes 2 before saving.
		msg.setMsgType(2);
		saveMessage(context, msg, false);
	}
	
	/**
	 * 添加到点监消息记录(点监消息标记为已读)
	 * @param context 上下文
	 * @param msg 点监消息
	 */
	public static void addPelraraMsgRecord(Context context, PelraraMsg msg){
		saveMessage(context, msg, true);
	}

	private static void saveMessage(Context context, PelraraMsg msg,boolean saveToHistory){
		List<PelraraMsg> msgList = new ArrayList<PelraraMsg>();
		msgList.add(msg);
		saveMessages(context, msgList, saveToHistory);
	}

	private static void saveMessages(Context context,List<PelraraMsg> msgList,boolean saveToHistory){
		// 获取当前用户
		InfoPersonalBO currentUser = InfoPersonalDAO.queryCurinfoPersonal();
		try {
			for(PelraraMsg msg : msgList){
				// 设置接收者信息(接收者信息为当前用户)
				if(msg.getReceiveID() == null){
					// Filled only when null; an empty ReceiveID is kept.
					msg.setReceiveID(currentUser.getId() + "");
					msg.setReceiveName(currentUser.getName());
				}
				if(saveToHistory){
					// The history path marks the message read and writes no PelraraMsgHistory row.
					msg.setReadFlag(1);
				}else {
					if(msg.isSaveToHistory()){
						// 写入消息记录表
						PelraraMsgHistory msgHistory =new PelraraMsgHistory(msg);
						// The history copy is stored unread.
						msgHistory.setReadFlag(0);
						msgHistory.save();
					}
				}
				// 写入消息表
				msg.save();
			}

			// One broadcast per call, after all saves.
			if(!saveToHistory){
				// 消息接收广播
				context.sendBroadcast(new Intent("cn.com.pelrara.publicinspect.RECEIVE_PELRARA_MSG"));
			}else{
				// 刷新界面广播
				context.sendBroadcast(new Intent("cn.com.pelrara.publicinspect.REFRESH_PELRARA_MSG"));
			}

		} catch (Exception ex) {
			Log.e("[PluginUtil]", "添加消息异常!", ex);
		}
	}

	/**
	 * 发送消息(使用消息中的接收方)
	 * @param context 上下文
	 * @param msg 点监消息
	 */
	public static void sendPelraraMsg(Context context, PelraraMsg msg){
		sendPelraraMsg(context, msg, msg.getReceiveID());
	}

	/**
	 * 发送消息
	 * @param context 上下文
	 * @param msg 点监消息
	 * @param receiveID 接收方ID
	 */
	public static void sendPelraraMsg(Context context, PelraraMsg msg, String receiveID){
		List<String> receiveIDList = new ArrayList<String>();
		receiveIDList.add(receiveID);
		sendPelraraMsg(context, msg, receiveIDList);
	}

	/**
	 * 发送消息
	 * @param context 上下文
	 * @param msg 点监消息
	 * @param receiveIDList 接收方ID列表
	 */
	public static void sendPelraraMsg(Context context, PelraraMsg msg, List<String> receiveIDList){
		List<PelraraMsg>msgList = new ArrayList<PelraraMsg>();
		msgList.add(msg);
		sendPelraraMsg(context, msgList, receiveIDList);
	}

	/**
	 * 发送消息(使用接收方)
	 * @param context 上下文
	 * @param msgList 点监消息列表
	 */
	public static void sendPelraraMsg(Context context, List<PelraraMsg>msgList){
		List<String> receiveIDList = new ArrayList<String>();
		for(PelraraMsg msg:msgList){
			receiveIDList.add(msg.getReceiveID());
		}
		sendPelraraMsg(context, msgList, receiveIDList);
	}

	/**
	 * 发送消息(设置接收方)
	 * @param context 上下文
	 * @param msgList 点监消息列表
	 * @param receiveIDList 接收方ID列表
	 */
	public static void sendPelraraMsg(Context context, List<PelraraMsg>msgList, List<String> receiveIDList){
		StringBuilder receiveIDs = new StringBuilder();
		// 接收方以英文逗号拼接
		for (int i=0,len=receiveIDList==null ? 0 : receiveIDList.size(); i<len; i++) {
			receiveIDs.append(receiveIDList.get(i));
			if(i!=len-1){
				receiveIDs.append(",");
			}
		}
		for(PelraraMsg msg:msgList){
			msg.setReceiveID(receiveIDs.toString());
		}
		// 发送消息
		sendPelraraMsg(context, msgList, 1);
	}

	/**
	 * 发送消息
	 * @param context 上下文组件
	 * @param msg 点监消息
	 * @param msgType 消息类型
	 */
	public static void sendPelraraMsg(Context context, PelraraMsg msg, int msgType){
		List<PelraraMsg> msgList = new ArrayList<PelraraMsg>();
		msgList.add(msg);
		sendPelraraMsg(context, msgList, msgType);
	}

	/**
	 * 发送消息
	 * @param context 上下文组件
	 * @param msgList 点监消息
	 * @param msgType 消息类型
	 */
	public static void sendPelraraMsg(Context context, List<PelraraMsg> msgList, int msgType) {
		try {
			List<PelraraMsg> sendMsgList = new ArrayList<PelraraMsg>();
			for(PelraraMsg msg : msgList){
				String sendID = msg.getSendID();
				String receiveID = msg.getReceiveID();
				// Set on every message, including ones filtered out below.
				msg.setMsgType(msgType);
				// 只发送由当前用户发给他人的消息
				if (sendID != null && receiveID !=null && !sendID.equals(receiveID) && sendID.equals(InfoPersonalDAO.getIDStr())) {
					sendMsgList.add(msg);
				}
			}
			if(sendMsgList.size() > 0){
				// All qualifying messages go as one JSON array under "PELRARA_MSG" in a single
				// broadcast; nothing is sent when none qualify.
				Intent intent = new Intent("cn.com.pelrara.publicinspect.SEND_PELRARA_MSG");
				Bundle data=new Bundle();
				String pelraraMsgJsonStr = JsonUtil.toJson(sendMsgList);
				data.putString("PELRARA_MSG", pelraraMsgJsonStr);
				intent.putExtras(data);
	
				context.sendBroadcast(intent);
				Logger.debug("[PluginUtil][sendPelraraMsg]", sendMsgList.toString());
			}
		} catch (Exception ex) {
			Log.e("[PluginUtil]", "发送消息异常!", ex);
		}
	}
	
	/**
	 * 获取其他应用的图标
	 * @param noSkinContext 上下文
	 * @param packageName 其他应用的包名
	 * @param resId 图标资源编号
	 * @return 图标，获取失败时为null
	 */
	public static Drawable getPluginIcon(Context noSkinContext,String packageName,int resId){
		Drawable icon = null;
		try{
			// Loads the other package's resources; a missing package or resource id returns null.
			Context c = noSkinContext.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			icon = c.getResources().getDrawable(resId);
		}catch(Exception ex){
			Log.e("[PluginUtil]","获取其他插件的Icon异常",ex);
		}
		
		return icon;
	}

	/**
	 * 从点监消息记录表中获取点监消息历史记录
	 *
	 * @param whereStr 条件字符串
	 * @param orderByStr 排序字符串
	 * @param pageNo 页码
	 * @param limitByStr 限制条数字符串
	 */
	public static List<PelraraMsgHistory> getMsgHistoryListFromDB(String whereStr, String orderByStr,int pageNo,
																		 String limitByStr) {
		PelraraMsgHistory msgHistory = new PelraraMsgHistory();
		String msgWhereStr = getMsgWhereStr(whereStr);
		// Rows from the history table are read through the history cursor processor and each is
		// wrapped in a new PelraraMsgHistory.
		List<PelraraMsg> msgList = DBHelper.queryPage(msgHistory.getTableName(), msgHistory.getQueryColumns(), msgWhereStr, null,
				msgHistory.getCursorProcessor(), orderByStr, limitByStr, pageNo);
		List<PelraraMsgHistory> msgHistoryList = new ArrayList<PelraraMsgHistory>();
		for(PelraraMsg msg : msgList){
			msgHistoryList.add(new PelraraMsgHistory(msg));
		}
		return msgHistoryList;
	}

	/**
	 * 获取点监消息WHERE条件字符串
	 * @param whereStr 额外的where条件字符串
	 * @return WHERE条件字符串
	 */
	public static String getMsgWhereStr(String whereStr){
		String str = "";
		// The extra condition is parenthesized and ANDed after the user filter. Example with user
		// ID 7 and "MsgType=3": ReceiveID = '7'  And (MsgType=3).
		if (whereStr != null && !"".equals(whereStr))
			str = " And (" + whereStr+")";

		str = "ReceiveID = '" + InfoPersonalDAO.getIDStr() +"' " + str;
		return str;
	}

	/**
	 * 获取点监消息历史记录列表
	 * @param whereStr 条件字符串
	 * @return 点监消息历史记录列表
	 */
	public static List<PelraraMsgHistory> getMsgHistoryListFromDB(String whereStr) {
		return getMsgHistoryListFromDB(whereStr,PelraraMsg.MSG_ORDER_BY );
	}

	/**
	 * 根据消息ID获取点监消息历史记录
	 * @param msgId 消息ID
	 * @return 点监消息历史记录
	 */
	public static PelraraMsgHistory getMsgHistoryFromDB(String msgId){
		// Quotes in msgId are doubled; returns the first row by MSG_ORDER_BY, or null when none
		// match.
		List<PelraraMsgHistory> msgHistoryList = getMsgHistoryListFromDB("UniqueID='" + (msgId == null ? null : msgId.replace("'", "''")) + "'", PelraraMsg.MSG_ORDER_BY);
		return (msgHistoryList != null && msgHistoryList.size() > 0) ? msgHistoryList.get(0) : null;
	}
	
	/**
	 * 获取点监消息历史记录列表
	 * @param whereStr 条件字符串
	 * @param orderByStr 排序字符串
	 * @return 点监消息历史记录列表
	 */
	public static List<PelraraMsgHistory> getMsgHistoryListFromDB(String whereStr, String orderByStr) {
		return getMsgHistoryListFromDB(whereStr, orderByStr,null);
	}

	/**
	 * 获取点监消息历史记录列表
	 * @param whereStr 条件字符串
	 * @param orderByStr 排序字符串
	 * @param limitByStr 限制条数字符串
	 * @return 点监消息历史记录列表
	 */
	public static List<PelraraMsgHistory> getMsgHistoryListFromDB(String whereStr, String orderByStr,String limitByStr) {
		// Always page 0.
		return getMsgHistoryListFromDB(whereStr, orderByStr, 0, limitByStr);
	}
	/**
	 * 获取点监消息历史记录数
	 */
	public static int getMsgHistoryAllCount(String whereStr) {
		PelraraMsgHistory msgHistory = new PelraraMsgHistory();
		// Counts with the same current-user filter as the list queries.
		return DBHelper.count(msgHistory.getTableName(), getMsgWhereStr(whereStr));
	}
	
}

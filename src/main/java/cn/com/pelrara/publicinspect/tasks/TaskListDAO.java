/*
 * Fetches the check tasks assigned to one inspector from the server and returns them as
 * PublicReportBO objects. getTaskListData builds a getPublicDataList XML request and sends it
 * through DataAccessFacade. It parses the reply either row by row with getMapProcessor or by the
 * "PublicReportBO" element name, depending on SysConfig.isZY(). Every parsed task is then stamped
 * by toCheckTask, so it carries the check type and an unchosen verification state.
 */
package cn.com.pelrara.publicinspect.tasks;

import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 核查任务列表：取分派给某监督员（按身份证号）的待核查任务。
 * 每个任务是一条类型为核查（CHECK_TYPEID）的 PublicReportBO，交给 CheckTaskActivity 核查后由
 * CheckDAO 提交（checkReport，patrolTaskID 为任务的 reportID，taskNum 为任务号）。
 */
public class TaskListDAO {
	private static final String TAG = "[TaskListDAO]";

	/**
	 * getPublicDataList 中核查任务列表的数据类型
	 */
	public static final int TYPE_CHECK_TASK = 27;

	/**
	 * 获取核查任务列表
	 * 
	 * @param certificateNo 监督员身份证号
	 * @return 任务列表，请求失败返回 null
	 */
	public static List<PublicReportBO> getTaskListData(String certificateNo) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?><request>");
		sb.append("<product name='11'/>");
		sb.append("<function name='getPublicDataList'/><params>");
		sb.append("<typeID>").append(TYPE_CHECK_TASK).append("</typeID>");
		// The ID number goes into element text, so &, < and > are escaped; a null number yields an
		// empty extends element.
		sb.append("<extends>").append(escapeXml(certificateNo)).append("</extends>");
		sb.append("</params></request>");
		CommonResult result = DataAccessFacade.getInstance().requestServer(sb.toString());
		// A missing or failed reply returns null, which callers can tell apart from a successful
		// reply with no tasks.
		if (result == null || result.getErrorCode() != CommonResult.CODE_SUCCESS) {
			Logger.error(TAG, "获取核查任务失败:" + result);
			return null;
		}
		List<PublicReportBO> tasks;
		if (SysConfig.isZY()) {
			tasks = result.getDataList(getMapProcessor());
		} else {
			tasks = result.getBoList("PublicReportBO");
		}
		// A reply that parses to nothing becomes an empty list, not null.
		if (tasks == null) {
			return new ArrayList<PublicReportBO>();
		}
		for (PublicReportBO task : tasks) {
			toCheckTask(task);
		}
		return tasks;
	}

	/**
	 * 一行任务数据转为 PublicReportBO：公共字段同 PublicReportBO 的转换，另取任务号和事件分类。
	 */
	public static IMapProcessor<PublicReportBO> getMapProcessor() {
		return new IMapProcessor<PublicReportBO>() {
			@SuppressWarnings("unchecked")
			@Override
			public PublicReportBO convert(Object obj) {
				Map<String, String> map = (Map<String, String>) obj;
				// Common fields come from the base converter; the extra fields are read by
				// upper-case column keys.
				PublicReportBO bo = PublicReportBO.getMapProcessor().convert(map);
				bo.setTaskNum(map.get("TASKNUM"));
				bo.setEventTypeID(map.get("EVENTTYPEID"));
				bo.setMainTypeID(map.get("MAINTYPEID"));
				bo.setSubTypeID(map.get("SUBTYPEID"));
				return bo;
			}
		};
	}

	/**
	 * 标为核查任务：类型为核查，是否核实尚未选择（-1）
	 */
	private static void toCheckTask(PublicReportBO task) {
		// Overwrites whatever type the server sent.
		task.setTypeID(PublicReportBO.CHECK_TYPEID);
		task.setVerifyID(-1);
	}

	private static String escapeXml(String text) {
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

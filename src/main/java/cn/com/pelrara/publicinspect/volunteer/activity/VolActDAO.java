/*
 * Static helpers for the volunteer-activity server calls. Each method writes an XML request
 * carrying the current user's id from InfoPersonalDAO and sends it with
 * DataAccessFacade.requestServer; it then returns the CommonResult as is or reshapes it. The two
 * list queries page by a start index and an end index equal to start plus rows, and return a
 * Hashtable with keys bPass, nCode and result. On success they store the server's total count in
 * the static totalNum or totalCommNum. Those totals are shared by all callers and reflect the last
 * successful list query, so getTotalNum and getTotalCommNum are meaningful only after one.
 */
package cn.com.pelrara.publicinspect.volunteer.activity;

import cn.com.pelrara.publicinspect.home.HomeNewsBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.Hashtable;

public class VolActDAO {

	/**
	 * Total activity count from the last successful getActListFromServivce call; 0 until then.
	 */
	private static int totalNum = 0;
	/**
	 * Total comment count from the last successful getActCommListFromServivce call; 0 until then.
	 */
	private static int totalCommNum = 0;

	/**
	 * 从服务端获取活动列表数据
	 * 
	 * @return 执行结果
	 */
	public static Hashtable<String, Object> getActListFromServivce(
			int startNum, int rows, int eventCount, String eventGps) {

		String humanID = InfoPersonalDAO.getIDStr();
		// Example: startNum 20 and rows 10 request endNum 30.
		int endNum = startNum + rows;

		String extends_ = eventCount + "";
		// A null, empty or literal "null" location sends just the count. Otherwise the count and
		// the location are joined by an underscore, so eventCount 5 and eventGps "g" send "5_g".
		if (eventGps == null || "".equals(eventGps)
				|| "null".equalsIgnoreCase(eventGps)) {
			extends_ = eventCount + "";
		} else {
			extends_ = eventCount + "_" + eventGps;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request>");
		sb.append("<product name='11'/>");
		sb.append("<function name='getPublicDataList'/>");
		sb.append("<params>");
		sb.append("<typeID>3</typeID>");
		sb.append("<humanID>").append(humanID).append("</humanID>");
		sb.append("<extends>").append(extends_).append("</extends>"); // 传入台数
		sb.append("<startNum>").append(startNum).append("</startNum>");
		sb.append("<endNum>").append(endNum).append("</endNum>");
		sb.append("</params></request>");

		CommonResult result = DataAccessFacade.getInstance().requestServer(
				sb.toString());
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		ArrayList<VolActBO> infoList = new ArrayList<VolActBO>();
		if (result.getErrorCode() == CommonResult.CODE_SUCCESS) {
			// 结果正常
			ArrayList<VolActBO> boList = (ArrayList<VolActBO>) result
					.getBoList("VolActBO");
			// On success, errorDesc carries comma-separated remarks. The first field is the total
			// count and, when there are exactly two fields, the second becomes
			// HomeNewsBO.SERVER_DATE. Example: "120,T" sets totalNum to 120 and SERVER_DATE to
			// "T", while "120" sets only totalNum.
			String remarkInfo = result.getErrorDesc();
			String[] dataArry = remarkInfo.split(",");
			// 给总条数字段赋值
			if (dataArry == null || dataArry.length != 2) {
				totalNum = TypeConvert.parseInt(dataArry[0], 0);
			} else {
				totalNum = TypeConvert.parseInt(dataArry[0], 0);
				HomeNewsBO.SERVER_DATE = dataArry[1];
			}

			hashtable.put("bPass", true);
			hashtable.put("nCode", CommonResult.CODE_SUCCESS);
			// The result key holds a list in every branch, empty when the server returned none or
			// the call failed, so callers can iterate without a null check. nCode separates
			// network errors from other failures.
			hashtable.put("result", boList == null ? new ArrayList<VolActBO>()
					: boList);
		} else if (result.getErrorCode() == CommonResult.CODE_NET_ERROR) {
			hashtable.put("bPass", false);
			hashtable.put("nCode", CommonResult.CODE_NET_ERROR);
			hashtable.put("result", infoList);
		} else {
			hashtable.put("bPass", false);
			hashtable.put("nCode", result.getErrorCode());
			hashtable.put("result", infoList);
		}
		return hashtable;
	}

	/**
	 * 从服务端获取活动详情
	 * 
	 * @return 执行结果
	 */
	public static VolActBO getActDetailFromServivce(int actID) {

		String humanID = InfoPersonalDAO.getIDStr();
		String extends_ = actID + "";
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request>");
		sb.append("<product name='11'/>");
		sb.append("<function name='getPublicDataList'/>");
		sb.append("<params>");
		sb.append("<typeID>4</typeID>");
		sb.append("<humanID>").append(humanID).append("</humanID>");
		sb.append("<extends>").append(extends_).append("</extends>");
		sb.append("</params></request>");

		CommonResult result = DataAccessFacade.getInstance().requestServer(
				sb.toString());
		VolActBO volActBO = null;
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		ArrayList<VolActBO> infoList = new ArrayList<VolActBO>();
		// A failed call or an empty list yields null, so callers must check for it. When several
		// activities come back, the first one is used.
		if (result.getErrorCode() == CommonResult.CODE_SUCCESS) {
			// 结果正常
			ArrayList<VolActBO> boList = (ArrayList<VolActBO>) result
					.getBoList("VolActBO");
			if (boList == null || boList.size() == 0) {
				volActBO = null;
			} else {
				volActBO = boList.get(0);
			}
		}
		return volActBO;
	}

	/**
	 * 从服务端获取活动评论
	 * 
	 * @return 执行结果
	 */
	public static Hashtable<String, Object> getActCommListFromServivce(
			int startNum, int rows, int actID) {
		String humanID = InfoPersonalDAO.getIDStr();
		int endNum = startNum + rows;
		String extends_ = actID + "";
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request>");
		sb.append("<product name='11'/>");
		sb.append("<function name='getPublicDataList'/>");
		sb.append("<params>");
		sb.append("<typeID>9</typeID>");
		sb.append("<humanID>").append(humanID).append("</humanID>");
		sb.append("<extends>").append(extends_).append("</extends>");
		sb.append("<startNum>").append(startNum).append("</startNum>");
		sb.append("<endNum>").append(endNum).append("</endNum>");
		sb.append("</params></request>");

		CommonResult result = DataAccessFacade.getInstance().requestServer(
				sb.toString());
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		ArrayList infoList = new ArrayList();
		if (result.getErrorCode() == CommonResult.CODE_SUCCESS) {
			// 结果正常
			ArrayList boList = (ArrayList) result
					.getBoList("VolActCommBO");
			// Comment rows are assembled under the VolActCommBO name. Only the first comma field
			// of errorDesc is used, as the total comment count.
			String remarkInfo = result.getErrorDesc();
			String[] dataArry = remarkInfo.split(",");
			// 给总条数字段赋值
			if (dataArry == null || dataArry.length != 2) {
				totalCommNum = TypeConvert.parseInt(dataArry[0], 0);
			} else {
				totalCommNum = TypeConvert.parseInt(dataArry[0], 0);
			}

			hashtable.put("bPass", true);
			hashtable.put("nCode", CommonResult.CODE_SUCCESS);
			hashtable
					.put("result", boList == null ? new ArrayList()
							: boList);
		} else if (result.getErrorCode() == CommonResult.CODE_NET_ERROR) {
			hashtable.put("bPass", false);
			hashtable.put("nCode", CommonResult.CODE_NET_ERROR);
			hashtable.put("result", infoList);
		} else {
			hashtable.put("bPass", false);
			hashtable.put("nCode", result.getErrorCode());
			hashtable.put("result", infoList);
		}

		return hashtable;
	}

	/**
	 * 参与活动
	 */
	public static CommonResult partInVolActivity(int actID, int typeID) {
		String humanID = InfoPersonalDAO.getIDStr();
		StringBuilder XML = new StringBuilder();
		// partInType carries the typeID argument as given, and refCommentID is fixed at 0.
		XML.append("<?xml version='1.0' encoding='gb2312'?>")
				.append("<request>")
				.append("<product name='11'/>")
				.append("<function name='partInActivity'/>")
				.append("<params>")
				.append("<activityID>").append(actID)
				.append("</activityID>")
				.append("<humanID>").append(humanID).append("</humanID>")
				.append("<partInType>").append(typeID).append("</partInType>")
				.append("<refCommentID>0</refCommentID>")
				.append("</params></request>");
		return DataAccessFacade.getInstance().requestServer(XML.toString());
	}

	/**
	 * 发表活动评论
	 * 
	 * @param activityID 活动ID
	 * @param commContent 评论内容
	 * @return 执行结果
	 */
	public static CommonResult commentVolActivity(int activityID,
			String commContent) {
		// & is escaped before < and > so that the entities added by the later replacements are not
		// escaped again; "a<b&c" becomes "a&lt;b&amp;c". A null comment is left as null.
		String humanID = InfoPersonalDAO.getIDStr();
		// 转义评论中的XML特殊字符
		String safeContent = commContent == null ? null : commContent
				.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		StringBuilder XML = new StringBuilder();
		XML.append("<?xml version='1.0' encoding='gb2312'?>")
				.append("<request>").append("<product name='11'/>")
				.append("<function name='commentActivity'/>")
				.append("<params>").append("<activityID>")
				.append(activityID).append("</activityID>")
				.append("<humanID>").append(humanID).append("</humanID>")
				.append("<comment>").append(safeContent).append("</comment>")
				.append("<refCommentID>0</refCommentID>")
				.append("</params></request>");
		return DataAccessFacade.getInstance().requestServer(XML.toString());
	}

	/**
	 * 修改点赞数
	 * 
	 * @param operID
	 * @param likeAdd
	 * @return CommonResult
	 */
	public static CommonResult modifyLikeNum(int operID, int likeAdd) {
		// The likeAdd argument is sent in the typeID element, and operID identifies the target.
		String humanID = InfoPersonalDAO.getIDStr();
		StringBuilder XML = new StringBuilder();
		XML.append("<?xml version='1.0' encoding='gb2312'?>")
				.append("<request>")
				.append("<product name='11'/>")
				.append("<function name='modifyLike'/>")
				.append("<params>").append("<operID>")
				.append(operID).append("</operID>")
				.append("<humanID>").append(humanID).append("</humanID>")
				.append("<typeID>").append(likeAdd).append("</typeID>")
				.append("<refCommentID>0</refCommentID>")
				.append("</params></request>");
		return DataAccessFacade.getInstance().requestServer(XML.toString());
	}

	public static int getTotalNum() {
		return totalNum;
	}

	public static int getTotalCommNum() {
		return totalCommNum;
	}

}

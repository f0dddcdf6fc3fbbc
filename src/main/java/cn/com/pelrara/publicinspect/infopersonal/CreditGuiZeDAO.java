/*
 * Builds gb2312-declared XML requests for product 11 and sends them through DataAccessFacade. One
 * function fetches the credit conversion rules, the other submits a credit exchange. Each logs the
 * outcome and returns null when the response is missing or its error code is not CODE_SUCCESS.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;

public class CreditGuiZeDAO {
	public static ArrayList<CreditGuiZeBO> getCreditGuiZe() {
		ArrayList<CreditGuiZeBO> list = null;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request>");
		sb.append("<product name='11'/>");
		sb.append("<function name='getPublicMarkConvert'/>");
		sb.append("<params>");
		// The request always asks for type 2 rules; callers cannot choose another type.
		sb.append("<type>").append(2).append("</type>");
		sb.append("</params>");
		sb.append("</request>");

		CommonResult result = DataAccessFacade.getInstance().requestServer(sb.toString());
		if (result == null || result.getErrorCode() != CommonResult.CODE_SUCCESS) {
			Logger.error("[CreditGuiZeDAO]", "CreditGuiZe获取失败:" + result);
		}
		else {
			// The response's business objects are read under the "CreditGuiZeBO" key and cast to a
			// list of CreditGuiZeBO.
			list = (ArrayList<CreditGuiZeBO>) result.getBoList("CreditGuiZeBO");
		}

		return list;
	}

	/**
	 * Returns the server's raw result string on success and null on any failure, so callers must
	 * check for null.
	 */
	public static String sendExchangedToServer(int pid, int count, int mark, String telPhone, String imiNum) {
		String result = null;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request>");
		sb.append("<product name='11'/>");
		sb.append("<function name='markConvert'/>");
		sb.append("<params>");
		sb.append("<convertType>").append(pid).append("</convertType>");
		sb.append("<convertNum>").append(count).append("</convertNum>");
		sb.append("<mark>").append(mark).append("</mark>");
		// The numbers and strings are appended as they are, so a null telPhone or imiNum is sent
		// as the text "null".
		sb.append("<human>").append(telPhone).append("</human>");
		sb.append("<uniqueID>").append(imiNum).append("</uniqueID>");
		sb.append("</params>");
		sb.append("</request>");

		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(sb.toString());
		if (commonResult == null || commonResult.getErrorCode() != CommonResult.CODE_SUCCESS) {
			Logger.error("[CreditGuiZeDAO]", "sendExchangedToServer失败:" + commonResult);
		}
		else {
			result = commonResult.getResultStr();
		}

		return result;
	}
}

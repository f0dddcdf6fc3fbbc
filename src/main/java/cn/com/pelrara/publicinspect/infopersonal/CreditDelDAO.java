/*
 * Fetches one page of credit-decrease records for a phone number, filtered by a type value. It
 * builds an XML request, sends it through DataAccessFacade and returns the BO list registered
 * under "CreditDelBO". The total record count goes into the static totalnum for callers to read
 * after the call.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;

public class CreditDelDAO
{
	/**
	 * Shared by all callers. Each successful fetch overwrites it, and a failed one leaves it
	 * unchanged.
	 */
	public static int	totalnum	= 0;

	/**
	 * 根据手机号获取积分减少记录
	 * 
	 * @param page
	 * @param pageNum
	 * @param rankId
	 * @param strFixPhone
	 *            手机号
	 * @return 积分减少BO：CreditDelBO
	 */
	public static ArrayList<CreditDelBO> getCreditDelFromServivce(int page, int pageNum,int rankId,String strFixPhone)
	{
		ArrayList<CreditDelBO> creditDelBoList = null;

		StringBuilder strRequestXml = new StringBuilder();
		strRequestXml
				.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='getPublicMarkConvert'/><params>");
		// rankId is sent as the <type> element of the request.
		strRequestXml.append("<type>" + rankId + "</type>");
		strRequestXml.append("<cellPhone>" + strFixPhone + "</cellPhone>");
		strRequestXml.append("<pageNo>" + page + "</pageNo>");
		strRequestXml.append("<pageRecCount>" + pageNum + "</pageRecCount>");
		strRequestXml.append("</params></request>");

		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(strRequestXml.toString());
		if (commonResult != null && commonResult.getErrorCode() == CommonResult.CODE_SUCCESS)
		{
			creditDelBoList = (ArrayList<CreditDelBO>) commonResult.getBoList("CreditDelBO");
			// On success the total count arrives in the error description field, with 0 as the
			// fallback.
			totalnum = TypeConvert.parseInt(commonResult.getErrorDesc(), 0);
		}
		else
			Logger.error("[CreditDelDAO]", "CreditDel \u83b7\u53d6\u5931\u8d25:" + String.valueOf(commonResult));

		// Null means the request failed or the server returned an error code.
		return creditDelBoList;
	}
}

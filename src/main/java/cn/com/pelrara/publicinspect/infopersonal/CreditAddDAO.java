/*
 * Fetches one page of credit-increase records for a phone number. It builds an XML request, sends
 * it through DataAccessFacade and converts a successful result into CreditAddBO objects. As a side
 * effect it stores the total record count in the static totalnum, so callers read that field after
 * the call returns.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;

public class CreditAddDAO {
	/**
	 * Shared by all callers. Each successful fetch overwrites it, and a failed one leaves it
	 * unchanged.
	 */
	public static int totalnum = 0;

	/**
	 * 根据手机号获取积分增加记录
	 * 
	 * @param page
	 * @param pageNum
	 * @param strFixPhone
	 *            手机号
	 * @return 积分增加BO：CreditAddBO
	 */
	public static ArrayList<CreditAddBO> getCreditAddFromServivce(int page,
			int pageNum, String strFixPhone) {
		ArrayList<CreditAddBO> CreditAddBoList = null;

		StringBuilder strRequestXml = new StringBuilder();
		strRequestXml
				.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='getPublicUserMark'/><params>");

		strRequestXml
				.append("<cellPhone>" + strFixPhone + "</cellPhone>");
		// Page values are written as decimal text: page 2 with pageNum 10 gives
		// <pageNo>2</pageNo><pageRecCount>10</pageRecCount>.
		strRequestXml.append("<pageNo>" + page + "</pageNo>");
		strRequestXml.append("<pageRecCount>" + pageNum + "</pageRecCount>");
		strRequestXml.append("</params></request>");
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(strRequestXml.toString());
		if (commonResult != null && commonResult.getErrorCode() == CommonResult.CODE_SUCCESS) {
			// The conversion path depends on SysConfig.isZY(): either the map processor on raw
			// data maps, or the BO list registered under the name "CreditAddBO".
			if(SysConfig.isZY()){
				CreditAddBoList = (ArrayList<CreditAddBO>) commonResult.getDataList(CreditAddBO.getMapProcessor());
			}else {
				CreditAddBoList = (ArrayList<CreditAddBO>) commonResult
						.getBoList("CreditAddBO");
			}
			// On success the total count arrives in the error description field, with 0 as the
			// fallback.
			totalnum = TypeConvert.parseInt(commonResult
					.getErrorDesc(), 0);
		} else {
			Logger.error("[CreditAddDAO]", "CreditAdd \u83b7\u53d6\u5931\u8d25:" + String.valueOf(commonResult));
		}
		// Null means the request failed or the server returned an error code.
		return CreditAddBoList;
	}
}

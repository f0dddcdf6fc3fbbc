/*
 * Fetches the current user's submitted reports with their processing steps. It sends a
 * getPublicDataList request with typeID 16, the current person's ID and the caller's extends
 * value. On success it decodes the reply as a row map list or a named BO list, depending on the
 * deployment flag.
 */
package cn.com.pelrara.publicinspect.report;

import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;

public class RecordProcessesDAO {

	/**
	 * 获取我提交的问政历程
	 * @param extendsValue 
	 * @return
	 */
	public static ArrayList<RecordProcessBO> getPublicProcessList(int extendsValue) {
	    InfoPersonalBO personalBO = InfoPersonalDAO.queryCurinfoPersonal();
		StringBuilder strBuffer = new StringBuilder();
		strBuffer.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/>")
				.append("<function name='getPublicDataList'/>").append("<params>").append("<typeID>16</typeID>")
				.append("<humanID>").append(personalBO.getId()).append("</humanID>")
				.append("<extends>").append(extendsValue).append("</extends>")
				.append("</params>").append("</request>");
		
		CommonResult value = DataAccessFacade.getInstance().requestServer(strBuffer.toString());
		// Any error code other than success returns null rather than an empty list.
		if (value.getErrorCode() == CommonResult.CODE_SUCCESS){
		    // The isZY branch converts row maps through RecordProcessBO's map processor; the other
		    // branch asks the result for a list registered under "PublicProcessBO".
		    if (SysConfig.isZY()) 
		        return (ArrayList<RecordProcessBO>) value.getDataList(RecordProcessBO.getMapProcessor());
		    else
		        return (ArrayList<RecordProcessBO>) value.getBoList("PublicProcessBO");
		}
		else
		    return null;
	}
}

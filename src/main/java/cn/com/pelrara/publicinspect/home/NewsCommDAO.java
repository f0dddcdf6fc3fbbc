/*
 * Fetches one page of comments for a news item from the server and packs the outcome into a
 * Hashtable keyed by KEY_PASS, KEY_CODE and KEY_RESULT. The request is an XML document sent
 * through the shared DataAccessFacade instance. On success, the response's error-description field
 * carries the total comment count and a server date. These are kept in static state that
 * getTotalComms and BaseCommBO.SERVER_DATE expose to later callers.
 */
package cn.com.pelrara.publicinspect.home;

import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.Hashtable;

public class NewsCommDAO {
	private static String FUNCTION_NAME = "toPublicNewsComm";
	private static String TAG = "[NewsCommDAO]";
	public static final String[] COLS_Comm ={"newsCommid","newsid","newsCommHumanName","publishTime","newsCommContent","goodCount"};
	private static String MEDIA_QUERY_PREFIX = "product=11&reqType=downloadMedia&mediaName=";
	public static final String KEY_PASS = "bPass";
	public static final String KEY_CODE = "errorcode";
	public static final String KEY_RESULT = "result";
	/**
	 * Static, so it is shared by every instance. Each successful page whose description splits
	 * into two parts overwrites it; otherwise it keeps its last value, which is 0 before any such
	 * page.
	 */
	private static int totalComms=0;
	
	/**
	 * The four integers are written straight into the XML as text. Every path that returns puts
	 * all three keys, and the list under KEY_RESULT is never null.
	 */
	public Hashtable<String, Object> getCommsFromServivce(int type,int id,int pageNo,
			int pageRecCount) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>")
		.append("<request>").append("<product name='11'/>")
		.append("<function name='getPublicNewsComments'/>").append("<params>")
		.append("<mainType>").append(type).append("</mainType>")
		.append("<newsID>").append(id).append("</newsID>")
		.append("<pageNo>").append(pageNo).append("</pageNo>")
		.append("<pageRecCount>").append(pageRecCount).append("</pageRecCount>")
		.append("</params>")
		.append("</request>");
		
		DataAccessFacade server = DataAccessFacade.getInstance();
		CommonResult cr = server.requestServer(sb.toString());
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		ArrayList<BaseCommBO> cSet = new ArrayList<BaseCommBO>();

		// SysConfig.isZY decides how rows are turned into BaseCommBO objects: through the named
		// NewsCommBO list, or through BaseCommBO's map processor.
		if (cr.getErrorCode() == CommonResult.CODE_SUCCESS) {
			if (!SysConfig.isZY()) {
				cSet = (ArrayList<BaseCommBO>) cr
						.getBoList("NewsCommBO");
			}else{
				cSet = (ArrayList<BaseCommBO>) cr.getDataList(BaseCommBO.getMapProcessor());
			}
			
			// A description such as "35,X" splits into two parts, giving a total of 35 (parsed by
			// TypeConvert with 0 passed as the default) and a server date of "X". Any other shape,
			// for example a description without a comma, leaves both stored values unchanged.
			String s=cr.getErrorDesc();
			String[] desc=s.split(",");
			if(desc!=null&&desc.length==2){
				totalComms=TypeConvert.parseInt(desc[0],0);
				BaseCommBO.SERVER_DATE=desc[1];
			}

			result.put(KEY_PASS, true);
			result.put(KEY_CODE, CommonResult.CODE_SUCCESS);
			// A parser may return null; it is replaced with an empty list so callers can iterate
			// the result without a null check.
			if(cSet==null){
				cSet=new ArrayList<BaseCommBO>();
			}
			result.put(KEY_RESULT, cSet);

		} else {

			// Both failure branches store bPass false, the server's error code and an empty list.
			if (cr.getErrorCode() == CommonResult.CODE_NET_ERROR) {
				result.put(KEY_PASS, false);
				result.put(KEY_CODE, CommonResult.CODE_NET_ERROR);
				result.put(KEY_RESULT, cSet);
			} else {
				result.put(KEY_PASS, false);
				result.put(KEY_CODE, cr.getErrorCode());
				result.put(KEY_RESULT, cSet);
			}
		}
		return result;
	}
	
	public static Hashtable<String,Object> getCommsFromDB(int startStep,int step){
		
		return null;
	}
	
	public static int getTotalComms(){
		return totalComms;
	}
}

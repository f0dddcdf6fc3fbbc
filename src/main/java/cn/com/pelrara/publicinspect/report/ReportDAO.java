/*
 * Submits a public report to the server, uploads its media afterwards, deletes sent reports and
 * posts satisfaction comments. Each request is a hand-built gb2312 XML request sent through
 * DataAccessFacade. report and delReport answer with a Hashtable keyed by the KEY_ constants,
 * where KEY_PASS holds a Boolean and KEY_CODE an Integer. toResultMap normalises server codes and
 * failedResultMap covers a null response. reportALL runs the whole sequence on a new thread and
 * reports the outcome through a BROADCAST_REPORT_RESULT broadcast carrying uniqueID and result.
 * When SysConfig.isDBdata() is true, network calls are skipped and success is produced locally.
 */
package cn.com.pelrara.publicinspect.report;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaDAO;
import cn.com.pelrara.publicinspect.report.util.ReportRecord;
import cn.com.pelrara.publicinspect.util.GpsCoordUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.Hashtable;
import java.util.List;

public class ReportDAO {
	public static final String KEY_CODE="nCode";
	public static final String KEY_PASS="bPass";
	public static final String KEY_REASON="strReason";
	public static final String KEY_TASKNUM="TaskNum";
	public static final String KEY_MSGID="MsgID";
	public static final String KEY_REPORTID="reportID";
	public static final String KEY_UNIQUEID="uniqueID";
	public static final int ERR_CODE_PARAM = -1000;
	public static final int ERR_CODE_REPORT = -1;
	public static final String REPORT_RESULT="result";
	public static String BROADCAST_REPORT_RESULT = "cn.com.pelrara.publicinspect.report.reportresult";
	public static String BROADCAST_CHECK_RESULT = "cn.com.pelrara.publicinspect.report.checkresult";
	
	/**
	 * Shared by report and delReport. The network paths replace it with a new table, but the local
	 * paths put into the existing one, so keys left by an earlier call, such as KEY_REASON, can
	 * still be present.
	 */
	private Hashtable<String, Object> resultMap = new Hashtable<String, Object>();
	
	public ReportDAO(){
	}
	
	/**
	 * 上报问政信息
	 * @param context
	 * @param pubRep
	 * @return
	 */
	public Hashtable<String, Object> report(Context context,PublicReportBO pubRep){
			if(SysConfig.isDBdata()){//方便测试 本地数据，直接不上报，只把记录保存本地。
				resultMap.put(KEY_PASS, true);
				resultMap.put(KEY_CODE, CommonResult.CODE_SUCCESS);
				ReportRecord record = new ReportRecord();
				// The next report ID is one past the highest stored, e.g. a maximum of 7 gives
				// "8". It is stored as a String to match the network path, where KEY_REPORTID
				// holds the server's result string.
				int reportID = record.getMaxReportID();
				resultMap.put(KEY_REPORTID, String.valueOf(reportID+1));
			}else{
				String iemi = "";
				// Any exception while reading the device ID is swallowed and leaves clientAgent as
				// "".
				try{
					TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					iemi = telephonyManager.getDeviceId();
				}catch (Exception exp){
				}
				CommonResult result = null;
				String cellPhone = pubRep.getCellPhone();
				String content = pubRep.getContent();
				// For the POI type the case name is prefixed, e.g. name "Lamp" and content
				// "broken" send "Lamp_broken".
				if(pubRep.getTypeID() == PublicReportBO.POI_TYPEID)
				    content = pubRep.getAnJianName() + "_" + pubRep.getContent();
					
				
				// Coordinates are stored scaled by 1,000,000. Conversion runs only when both are
				// positive, into the values sent, so the saved report keeps its own coordinates.
				double latitude = pubRep.getLatitude(), longitude = pubRep.getLongitude();
				if(pubRep.getLatitude() > 0 && pubRep.getLongitude() > 0){
					// Example: a stored latitude of 31230000 goes in as 31.23 degrees and comes
					// back multiplied by 1,000,000. Appending a double of 10,000,000 or more
					// writes it in E notation, such as 3.123E7.
					double[] bd09_Arrayg=GpsCoordUtil.gcj02_To_Bd09(pubRep.getLatitude()/1000000, pubRep.getLongitude()/1000000);//传递火星坐标
					latitude = bd09_Arrayg[0]*1000000;
					longitude = bd09_Arrayg[1]*1000000;
				}
				StringBuilder strBuffer = new StringBuilder();
				// String values pass through xmlText so markup characters are escaped, while
				// typeID and the coordinates are appended raw. A null eventTypeID is sent as "0",
				// and sourceID is always 1.
				strBuffer.append("<?xml version='1.0' encoding='gb2312'?><request><function name='publicReport'/>").append("<params>").append("<content>")
						.append(xmlText(content)).append("</content><typeID>").append(pubRep.getTypeID()).append("</typeID>")
						.append("<personName>").append(xmlText(pubRep.getPersonName())).append("</personName>")
						.append("<cellPhone>").append(xmlText(cellPhone)).append("</cellPhone>").append("<latitude>")
						.append(latitude).append("</latitude>").append("<lontitude>")
						.append(longitude).append("</lontitude>").append("<address>")
						.append(xmlText(pubRep.getAnjianAddr())).append("</address>").append("<mediaNum>")
						.append(xmlText(pubRep.getMediaNum())).append("</mediaNum>").append("<isFeedBack>")
						.append(xmlText(pubRep.getIsFeedback())).append("</isFeedBack>").append("<uniqueID>")
						.append(xmlText(pubRep.getUniqueID())).append("</uniqueID>").append("<extendIn>")
						.append(xmlText(pubRep.getExtendIn())).append("</extendIn>")
						.append("<district>").append(xmlText(pubRep.getDistrict())).append("</district>")
						.append("<street>").append(xmlText(pubRep.getStreet())).append("</street>")
						.append("<clientAgent>").append(xmlText(iemi)).append("</clientAgent>")
						.append("<eventTypeID>").append(xmlText(pubRep.getEventTypeID() == null ? "0"
						              : pubRep.getEventTypeID())).append("</eventTypeID>")
						.append("<mainTypeID>").append(xmlText(pubRep.getMainTypeID())).append("</mainTypeID>")
						.append("<subTypeID>").append(xmlText(pubRep.getSubTypeID())).append("</subTypeID>")
						.append("<sourceID>1</sourceID>")
						.append("</params>").append("</request>");
				
				Logger.debug("[ReportDAO]",strBuffer.toString());
				result = DataAccessFacade.getInstance().requestServer(strBuffer.toString());
					// A null result is treated as a failed report.
					if(result != null){
						// Only a non-null result goes through code normalisation.
						resultMap = toResultMap(result);
					}else{
						resultMap = failedResultMap();
					}
			}
		return resultMap;
	}

	/**
	 * 根据result构建resultMap  异常code整合为－1
	 * @param result
	 * @return
	 */
	private Hashtable<String, Object> toResultMap(CommonResult result) {
		// Maps CODE_NET_ERROR to a fixed reason text and success to KEY_REPORTID taken from the
		// result string. Codes 1000 and 2000 are kept as they are. Any other code collapses to
		// ERR_CODE_REPORT, e.g. a server code of 3000 yields nCode -1 with the server's error
		// description.
		Logger.debug("[ReportDAO]",result.toString());
		Hashtable<String, Object> tempMap = new Hashtable<String, Object>();
		if(result.getErrorCode() == CommonResult.CODE_NET_ERROR){//网络连接错误
			tempMap.put(KEY_PASS, false);
			tempMap.put(KEY_CODE, CommonResult.CODE_NET_ERROR);
			tempMap.put(KEY_REASON, "网络连接错误,请检查手机数据连接是否有误.");
		}else if(result.getErrorCode() == CommonResult.CODE_SUCCESS){//上报成功
			tempMap.put(KEY_PASS, true);
			tempMap.put(KEY_CODE, CommonResult.CODE_SUCCESS);
			tempMap.put(KEY_REPORTID, result.getResultStr());
		}else if(result.getErrorCode() == 1000 || result.getErrorCode() == 2000){//参数异常
			tempMap.put(KEY_PASS, false);
			tempMap.put(KEY_CODE, result.getErrorCode());
			tempMap.put(KEY_REPORTID, result.getResultStr());
			tempMap.put(KEY_REASON, result.getErrorDesc());
		}else{//上报时异常
			tempMap.put(KEY_PASS, false);
			tempMap.put(KEY_CODE, ERR_CODE_REPORT);
			tempMap.put(KEY_REPORTID, result.getResultStr());
			tempMap.put(KEY_REASON, result.getErrorDesc());
        }
		return tempMap;
	}

	/**
	 * Carries no KEY_REASON or KEY_REPORTID, so readers of those keys get null after a null
	 * response.
	 */
	private Hashtable<String, Object> failedResultMap() {
		Hashtable<String, Object> tempMap = new Hashtable<String, Object>();
		tempMap.put(KEY_PASS, false);
		tempMap.put(KEY_CODE, ERR_CODE_REPORT);
		return tempMap;
	}
	
	/*
	 * 先上报，成功后再上传多媒体，并广播结果
	 */
	@SuppressWarnings("unchecked")
	public void reportALL(final PublicReportBO pubRep, final Context context) {

		// Each call starts its own thread; the caller learns the outcome only through the
		// broadcast and through changes made to pubRep.
		new Thread() {
			public void run() {
				// A report already at STAGE_UPLOADED skips resubmission and only retries the media
				// upload.
				if (pubRep.getStage() != PublicReportBO.STAGE_UPLOADED) {
					Hashtable<String, Object> resultMap = ReportDAO.this.report(context, pubRep);
					// Every map that report returns contains KEY_PASS and KEY_CODE, so these casts
					// and unboxings find a value.
					if ((Boolean) resultMap.get(ReportDAO.KEY_PASS) == true) {
						Log.i("[ReportDAO]", "成功：" + (String) resultMap.get(ReportDAO.KEY_REASON));
						// The report ID string is parsed with -1 as the fallback when it is not a
						// number.
						int reportid = TypeConvert.parseInt((String) resultMap.get(ReportDAO.KEY_REPORTID), -1);
						pubRep.setReportID(reportid);
						pubRep.setStateID(PublicReportBO.SUSPENDING_STATEID);
						pubRep.setStage(PublicReportBO.STAGE_UPLOADED);
					} else if (CommonResult.CODE_NET_ERROR == ((Integer) resultMap.get(ReportDAO.KEY_CODE)).intValue()) {// 失败1：网络连接失败
						Log.i("[ReportDAO]", "失败：" + (String) resultMap.get(ReportDAO.KEY_REASON));
						pubRep.setStateID(0);
					} else {// 失败2：提交失败
						Log.i("[ReportDAO]", "其它：" + (String) resultMap.get(ReportDAO.KEY_REASON));
						pubRep.setStateID(0);
					}
					// The record is saved before any media upload, so a later retry sees
					// STAGE_UPLOADED and goes to the media branch.
					pubRep.saveRecord();
					if ((Boolean) resultMap.get(ReportDAO.KEY_PASS) == false) {
						Intent rtIntent = new Intent(ReportDAO.BROADCAST_REPORT_RESULT);
						rtIntent.putExtra("result", false);
						rtIntent.putExtra("uniqueID", pubRep.getUniqueID());
						context.sendBroadcast(rtIntent);
						return;
					} else {
						MultimediaDAO multimedia = new MultimediaDAO();
						List<CommonResult> multimedialist = multimedia.uploadMedia(pubRep, context);

						// Counts failed uploads; a null list counts as zero failures and leads to
						// a success broadcast.
						int errorcount = 0;
						if (multimedialist != null) {
							for (int i = 0; i < multimedialist.size(); i++) {
								if (multimedialist.get(i).getErrorCode() != CommonResult.CODE_SUCCESS) {
									errorcount++;
								}
							}
						}
						if (errorcount > 0) {
							Intent rtIntent = new Intent(ReportDAO.BROADCAST_REPORT_RESULT);
							rtIntent.putExtra("uniqueID", pubRep.getUniqueID());
							rtIntent.putExtra("result", false);
							context.sendBroadcast(rtIntent);
							return;
						}
						Intent rtIntent = new Intent(ReportDAO.BROADCAST_REPORT_RESULT);
						rtIntent.putExtra("uniqueID", pubRep.getUniqueID());
						rtIntent.putExtra("result", true);
						context.sendBroadcast(rtIntent);
						// In local-data mode the record is kept, since it is the only copy of the
						// report.
						if(!SysConfig.isDBdata()){
							// 上报成功，删除记录
							ReportRecord record = new ReportRecord();
							record.deleteRecord(pubRep.getUniqueID());
						}
						return;
					}

				} else {

					// Same media-upload and broadcast steps as the success path above, without a
					// new submission.
					MultimediaDAO multimedia = new MultimediaDAO();
					List<CommonResult> multimedialist = multimedia.uploadMedia(pubRep, context);
					int errorcount = 0;
					if (multimedialist != null) {
						for (int i = 0; i < multimedialist.size(); i++) {
							if (multimedialist.get(i).getErrorCode() != CommonResult.CODE_SUCCESS) {
								errorcount++;
							}
						}
					}
					if (errorcount > 0) {
						Intent rtIntent = new Intent(ReportDAO.BROADCAST_REPORT_RESULT);
						rtIntent.putExtra("uniqueID", pubRep.getUniqueID());
						rtIntent.putExtra("result", false);
						context.sendBroadcast(rtIntent);
						return;
					}
					Intent rtIntent = new Intent(ReportDAO.BROADCAST_REPORT_RESULT);
					rtIntent.putExtra("uniqueID", pubRep.getUniqueID());
					rtIntent.putExtra("result", true);
					context.sendBroadcast(rtIntent); //上传成功，发送成功广播
					 if(!SysConfig.isDBdata()){
						//上报成功，删除记录
						ReportRecord record = new ReportRecord(); 
						record.deleteRecord(pubRep.getUniqueID());
					 }
					return;
				}
			}

		}.start();
	}

	/**
	 * 删除发送过的上报信息
	 * @param pubReport
	 * @return
	 */
	public Hashtable<String, Object> delReport( PublicReportBO pubReport){
		String reportId = String.valueOf(pubReport.getReportID());
		CommonResult result = null;
		if(SysConfig.isDBdata()){
			resultMap.put(KEY_PASS, true);
			resultMap.put(KEY_CODE, CommonResult.CODE_SUCCESS);
		}else{
			StringBuilder strBuffer = new StringBuilder();
			strBuffer.append("<?xml version='1.0' encoding='gb2312'?><request><function name='delReport'/>")
					.append("<params>").append("<reportID>").append(reportId).append("</reportID>")
					.append("</params>").append("</request>");
			
			Logger.debug("[ReportDAO_DELREPORT]",strBuffer.toString());
			
			result = DataAccessFacade.getInstance().requestServer(strBuffer.toString());
			
			if(result != null){
				resultMap = toResultMap(result);
			}else{
				resultMap = failedResultMap();
			}
		}
		// The literal "bPass" is the same key as KEY_PASS. The local record is removed only when
		// the server, or local mode, reports success.
		if ((Boolean) resultMap.get("bPass")) {
			ReportRecord record = new ReportRecord();
			record.deleteRecord(pubReport.getUniqueID());
		}
		return resultMap;
	}
	
	/**
	 * 满意度评论
	 * @param reportid
	 * @param satisfyID 满意度ID
	 * @param commentDesc 评论内容
	 * @return
	 */
	public static CommonResult updateSatisfy(int reportid,String satisfyID, String commentDesc){
		// Local mode returns a canned success. Otherwise the facade's result is returned
		// unchanged, with no null or code normalisation.
		CommonResult result = null;
		if(SysConfig.isDBdata()){
			result = new CommonResult(CommonResult.CODE_SUCCESS, "评论成功！", null);
		}else{
			// The phone number sent is the current user's stored one, not a caller argument.
			InfoPersonalBO infbo = InfoPersonalDAO.queryCurinfoPersonal();
			StringBuilder strBuffer = new StringBuilder();
			strBuffer.append("<?xml version='1.0' encoding='gb2312'?><request><function name='updateSatisfy'/>").append("<params>")
					.append("<cellPhone>").append(xmlText(infbo.getTelPhone())).append("</cellPhone>") // 问政人电话
					.append("<reportID>").append(reportid).append("</reportID>")
					.append("<satisfyID>").append(xmlText(satisfyID)).append("</satisfyID>")
					.append("<commentDesc>").append(xmlText(commentDesc)).append("</commentDesc>").append("</params>")
					.append("</request>");
	
			Logger.debug("[ReportDAO]",strBuffer.toString());
			result = DataAccessFacade.getInstance().requestServer(strBuffer.toString());

		}
		return result;
	}

	/**
	 * String.valueOf turns null into "null", and htmlEncode then escapes markup characters. For
	 * example, "a<b" becomes "a&lt;b".
	 */
	private static String xmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}

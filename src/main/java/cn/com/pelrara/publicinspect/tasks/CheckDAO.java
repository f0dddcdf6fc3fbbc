/*
 * Submits a check report to the server, then uploads its media, recording progress on the report
 * and announcing the outcome by broadcast. report builds the request XML from the report object,
 * sends it through DataAccessFacade and turns the reply into a key/value table via buildResult; in
 * local-database mode it skips the network and answers success at once. checkALL runs on its own
 * thread: it calls report unless the report's stage shows it was already accepted, saves the new
 * stage, uploads photos, sounds and videos, and deletes the local record only when no upload
 * failed.
 */
package cn.com.pelrara.publicinspect.tasks;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaDAO;
import cn.com.pelrara.publicinspect.report.ReportDAO;
import cn.com.pelrara.publicinspect.report.util.ReportRecord;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.XmlHelper;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.Hashtable;
import java.util.List;

public class CheckDAO {

    /**
     * Shared by successive report calls: the network path replaces it with a new table, while the
     * local-database path writes into whatever table the previous call left.
     */
    private Hashtable<String, Object> resultCache = new Hashtable<String, Object>();
    
    
    /**
	 * 提交核查上报,并返回结果表
	 * 
	 * @param context
	 * @param reportBO
	 * @return Hashtable<String,Object>
	 */
    public Hashtable<String, Object> report(Context context, PublicReportBO reportBO)
    {
        if (SysConfig.isDBdata())
        {
            resultCache.put("bPass", true);
            resultCache.put("nCode", CommonResult.CODE_SUCCESS);
            // The report ID is one more than the highest stored locally, e.g. a stored maximum of
            // 41 gives "42".
            resultCache.put("reportID", String.valueOf(new ReportRecord().getMaxReportID() + 1));
            return resultCache;
        }
        // Report values are concatenated straight into the request; only the description goes
        // through XmlHelper, and the three media counts come from the list sizes, so those lists
        // must be non-null.
        String sxml = "<?xml version='1.0' encoding='gb2312'?>" +
        		"<request>" +
        		"<function name='checkReport'/>" +
        		"<params>" +
        		"<cardID>"+SysConfig.cardID+"</cardID>" +
        		"<eventSrcID></eventSrcID>" +
        		"<patrolTaskID>"+reportBO.getReportID()+"</patrolTaskID>" +
        		"<taskNum>"+reportBO.getTaskNum()+"</taskNum>" +
        		"<isOK>"+reportBO.getVerifyID()+"</isOK>" +
        		"<partCode></partCode>" +
        		"<address></address>" +
        		"<coordX>"+reportBO.getLatitude()+"</coordX>" +
        		"<coordY>"+reportBO.getLongitude()+"</coordY>" +
        		"<extendIn>"+XmlHelper.ReplaceSpec2Pelrara4Xml(reportBO.getDesc())+"</extendIn>" +
        		"<picNum>"+reportBO.getPhotoList().size()+"</picNum>" +
        		"<wavNum>"+reportBO.getSoundList().size()+"</wavNum>" +
        		"<videoNum>"+reportBO.getVideoList().size()+"</videoNum>" +
        		"<eventTypeID>"+reportBO.getEventTypeID()+"</eventTypeID>" +
        		"<mainTypeID>"+reportBO.getMainTypeID()+"</mainTypeID>" +
        		"<subTypeID>"+reportBO.getSubTypeID()+"</subTypeID>" +
        		"<uniqueID>"+reportBO.getUniqueID()+"</uniqueID>"+ 
        		"</params>" +
        		"</request>";

        Logger.debug("[CheckDAO]", sxml);
        CommonResult commonResult = DataAccessFacade.getInstance().requestServer(sxml);
        // A null reply means no response at all and is reported as a network error with a
        // user-facing message.
        if (commonResult != null)
        {
            resultCache = buildResult(commonResult);
        }
        else
        {
            resultCache = new Hashtable<String, Object>();
            resultCache.put("bPass", false);
            resultCache.put("nCode", CommonResult.CODE_NET_ERROR);
            resultCache.put("strReason", "网络连接错误,请检查手机数据连接是否有误.");
        }
        return resultCache;
    }

    /**
     * 构造返回结果
     * 
     * @param commonResult
     * @return Hashtable<String,Object>
     */
    private Hashtable<String, Object> buildResult(CommonResult commonResult)
    {
    	Logger.debug("[CheckDAO]", commonResult.toString());
        // bPass and nCode are set in every branch; strReason is absent on success and reportID is
        // absent on a network error.
        Hashtable<String, Object> rt = new Hashtable<String, Object>();
        if (commonResult.getErrorCode() == CommonResult.CODE_NET_ERROR)
        {
            rt.put("bPass", false);
            rt.put("nCode", CommonResult.CODE_NET_ERROR);
            rt.put("strReason", "网络连接错误,请检查手机数据连接是否有误.");
        }
        else if (commonResult.getErrorCode() == CommonResult.CODE_SUCCESS)
        {
            rt.put("bPass", true);
            rt.put("nCode", CommonResult.CODE_SUCCESS);
            rt.put("reportID", commonResult.getResultStr());
            
        }
        else if(commonResult.getErrorCode() == 1000 || commonResult.getErrorCode() == 2000){
        	 rt.put("bPass", false);
             rt.put("nCode", commonResult.getErrorCode());
             rt.put("reportID", commonResult.getResultStr());
             rt.put("strReason", commonResult.getErrorDesc());
        }
        else
        {
            rt.put("bPass", false);
            rt.put("nCode", -1);
            rt.put("reportID", commonResult.getResultStr());
            rt.put("strReason", commonResult.getErrorDesc());
        }
        return rt;
    }
	
	/**
	 * 将传递的参数中的所有信息提交到服务器端。
	 * @param bo
	 */
	public void checkALL(final PublicReportBO bo,final Context context) {
		new Thread() {
			@Override
			public void run() {
				int iErrorCount = 0;
				// A report already accepted by the server goes straight to the media upload below,
				// so a retry does not submit it a second time.
				if(bo.getStage()!=PublicReportBO.STAGE_UPLOADED)
				{
					final Hashtable<String, Object> reporttable=report(context ,bo);
					if((Boolean)reporttable.get("bPass")){			
						Log.i("[CheckDAO]", "成功：" + (String)reporttable.get("strReason"));
						// On acceptance the stage becomes STAGE_UPLOADED; saveRecord then persists
						// the report whether or not the submit passed, which lets a later retry
						// take the upload-only branch.
						bo.setStateID(PublicReportBO.SUSPENDING_STATEID);
						bo.setStage(PublicReportBO.STAGE_UPLOADED);
					} else {
						// Both failure kinds reset the state ID to 0 and differ only in the log
						// line.
						if (CommonResult.CODE_NET_ERROR == (Integer)reporttable.get("nCode")) {
							Log.i("[CheckDAO]", "失败：" + (String)reporttable.get("strReason"));
							bo.setStateID(0);
						} else {
							Log.i("[CheckDAO]", "其它：" + (String)reporttable.get("strReason"));
							bo.setStateID(0);
						}
					}
					bo.saveRecord();
					// 发送广播通知
					if (!(Boolean)reporttable.get("bPass"))
					{
						Intent failedResultIntent = new Intent(ReportDAO.BROADCAST_CHECK_RESULT);
						failedResultIntent.putExtra("result", false);
						failedResultIntent.putExtra("uniqueID", bo.getUniqueID());
						context.sendBroadcast(failedResultIntent);
					}
					else // 提交成功,上传文件
					{
						//上传多媒体（图片、语音、视频文件）
						new MultimediaDAO();
						List<CommonResult> multirt = MultimediaDAO.uploadMedia(bo,context);
						// A null list counts as no errors. Each result whose code is not success
						// adds one, e.g. three uploads with one failure give iErrorCount 1 and a
						// failure broadcast.
						if (multirt != null)
						{
							for (int i = 0; i < multirt.size(); i++)
							{
								if ((multirt.get(i)).getErrorCode() != CommonResult.CODE_SUCCESS)
								{
									iErrorCount++;
								}
							}
						}
						
						if (iErrorCount > 0)
						{
							//广播通知多媒体上传失败
							Intent onCheck1 = new Intent(ReportDAO.BROADCAST_CHECK_RESULT);
							onCheck1.putExtra("uniqueID", bo.getUniqueID());
							onCheck1.putExtra("result", false);
							context.sendBroadcast(onCheck1);
						}
						else //多媒体上传成功
						{
							// 广播通知上传成功
							Intent onCheck1 = new Intent(ReportDAO.BROADCAST_CHECK_RESULT);
							onCheck1.putExtra("uniqueID", bo.getUniqueID());
							onCheck1.putExtra("result", true);
							context.sendBroadcast(onCheck1);
							//删除数据库记录
							if(!SysConfig.isDBdata()){
								new ReportRecord().deleteRecord(bo.getUniqueID());
							}
						}
					}
				}
				else// 	已经发送，需要上传多媒体
				{
					//上传多媒体（图片、语音、视频文件）
					new MultimediaDAO();
					List<CommonResult> multirt = MultimediaDAO.uploadMedia(bo,context);
					if (multirt != null)
					{
						for (int i = 0; i < multirt.size(); i++)
						{
							if ((multirt.get(i)).getErrorCode() != CommonResult.CODE_SUCCESS)
							{
								iErrorCount++;
							}
						}
					}
					// 广播通知上传结果
					Intent onCheck1 = new Intent(ReportDAO.BROADCAST_CHECK_RESULT);
					onCheck1.putExtra("uniqueID", bo.getUniqueID());
					// True exactly when no upload returned an error, including when there was
					// nothing to upload.
					onCheck1.putExtra("result", iErrorCount == 0);
					context.sendBroadcast(onCheck1);
					
					//删除数据库记录
					if(iErrorCount == 0 && !SysConfig.isDBdata()){
						new ReportRecord().deleteRecord(bo.getUniqueID());
					}
				}
			}
		}.start();
	}
	
}

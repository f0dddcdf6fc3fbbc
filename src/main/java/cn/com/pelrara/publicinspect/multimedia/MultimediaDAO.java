/*
 * Uploads photos and other media to a server through DataAccessFacade, builds the request
 * parameter strings those uploads use, and shrinks photos while honouring their EXIF rotation.
 * uploadMedia reloads a report from its saved record and drops items already uploaded or missing
 * on disk. It then hands the rest to uploadMediaFiles, which sends each file part by part through
 * upload() and saves the stage and uploaded-part count after every part, so a later call resumes
 * where the last one stopped. When SysConfig.isDBdata() is true, upload() and uploadHeadImage
 * report success without reading or sending anything.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.report.util.ReportRecord;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MultimediaDAO
{
	/**
	 * Log tag passed to both Logger and android.util.Log calls.
	 */
	public static String TAG = "[MultimediaDAO]";

	/**
	 * 获取下载多媒体文件参数
	 */
	public static String getDloadParamByNum(String mediaNum) {
		
		InfoPersonalDAO personalDAO = new InfoPersonalDAO();
		InfoPersonalBO person = new InfoPersonalBO(); 
		// If there is no current person or no phone number, cardID is left empty, e.g. mediaNum
		// "A1" gives "reqType=downloadMedia&cardID=&mediaNum=A1"; mediaNum is appended without URL
		// encoding.
		person = personalDAO.queryCurinfoPersonal();
		StringBuilder builder = new StringBuilder("reqType=downloadMedia&");
		builder.append("cardID=");
		if (person != null && person.getTelPhone() != null) {
			builder.append(person.getTelPhone());
		} else {
			builder.append("");
		}
		builder.append("&mediaNum=").append(mediaNum);
		return builder.toString();
	}

	/**
	 * 上传多媒体文件
	 * 
	 * @param report 工单
	 * @return CommonResult:ErrorCode
	 */
	public static List<CommonResult> uploadMedia(PublicReportBO report, Context context) {
		List<CommonResult> results = new ArrayList<CommonResult>();
		// Without a uniqueID the saved record cannot be looked up, so the caller gets one failure
		// result and nothing is sent.
		if (report.getUniqueID() == null) {
			results.add(new CommonResult(-1,
					"上传多媒体时出错，uniqueID为空，请稍后再试。", null));
		} else {
			ArrayList<MultimediaBO> mediaList = new ArrayList<MultimediaBO>();
			try {
				// Reloads the report from storage so that stages and part counters come from the
				// saved record rather than from the object passed in; all later saves go through
				// this reloaded report.
				PublicReportBO tempReport = new ReportRecord().getRecord(report.getUniqueID());
				if (tempReport == null) {
					results.add(new CommonResult(-1,
							"上传多媒体时出错，请稍后再试。", null));
				} else {
					// Each item not yet uploaded whose file has vanished from disk is marked
					// STAGE_FILE_NOT_EXIST, which keeps it out of this upload and out of later
					// ones; the record is saved for every non-uploaded item, changed or not.
					for (MultimediaBO multimediaBO : tempReport.getAllMediaList()) {
						// 2: 已上传
						if (multimediaBO.getStage() != MultimediaBO.STAGE_UPLOADED) {
							//多媒体文件未上传, 验证本地文件是否已删除, 如已删除则直接修改多媒体状态
							if (multimediaBO.getFile() != null
									&& !"".equalsIgnoreCase(multimediaBO.getFile())
									&& !new File(multimediaBO.getFile()).exists()) {
								// 11: 本地文件不存在
								multimediaBO.setStage(MultimediaBO.STAGE_FILE_NOT_EXIST);
							}
							tempReport.saveRecord();
						}
						if (multimediaBO.getStage() != MultimediaBO.STAGE_UPLOADED
								&& multimediaBO.getStage() != MultimediaBO.STAGE_FILE_NOT_EXIST) {
							mediaList.add(multimediaBO);
						}
					}
					Logger.debug(TAG, "案卷[" + report.getUniqueID() + "]" + "需上报的多媒体数量为" + mediaList.size());
					// The results list is replaced by the per-part results; with nothing pending
					// it comes back empty.
					results = uploadMediaFiles(mediaList, tempReport, context);
				}
			} catch (Exception e) {
				// Any exception while loading or uploading adds one generic failure entry to
				// whatever results already exist.
				Logger.error(TAG, "查询待上传的多媒体", e);
				results.add(new CommonResult(-1,
						"上传多媒体时出错，请稍后再试。", null));
			}			
		} 
		return results;
	}
	
	/**
	 * @Description 上传多媒体文件
	 * @param mediaList
	 * @param report
	 * @param context
	 * @return
	 */
	private static List<CommonResult> uploadMediaFiles(ArrayList<MultimediaBO> mediaList,
			PublicReportBO report, Context context) {
		List<CommonResult> results = new ArrayList<CommonResult>();
		// Shared across the item loop so that the outcome of the last part sent is what the check
		// after the part loop inspects.
		CommonResult result = null;
		String httpParam = "";
		String mediaUniqueID = "";
		for (MultimediaBO multimediaBO : mediaList) {
			// Check tasks use the task number, e.g. taskNum "T9" and mediaID 4 give "T9_3_4";
			// other reports give reportID_mediaID, e.g. "12_4".
			if (report.getTypeID() != PublicReportBO.CHECK_TYPEID) {
				mediaUniqueID = report.getReportID() + "_" + multimediaBO.getMediaID();
			} else {
				mediaUniqueID = report.getTaskNum() + "_3_" + multimediaBO.getMediaID();
			}
			File file = new File(multimediaBO.getFile());
			// The file may have been deleted since uploadMedia filtered the list; the matching
			// record item, found by type and mediaID, is marked missing and saved, and no result
			// entry is added for it.
			if (!file.exists()) {
				//本地文件已删除，直接修改多媒体状态
				for (MultimediaBO mediaBO : report.getAllMediaList()) {
					if (mediaBO.getType() == multimediaBO.getType()
							&& mediaBO.getMediaID() == multimediaBO.getMediaID()) {
						mediaBO.setStage(MultimediaBO.STAGE_FILE_NOT_EXIST);
						report.saveRecord();
						break;
					}
				}
				Logger.warn(TAG, "文件不存在:" + multimediaBO.getFile() + ", " + mediaUniqueID);
				continue;
			}
			Logger.debug(TAG, "开始上报多媒体: " + mediaUniqueID);

			//提交图片分片：如果已经提交过多媒体文件，则跳过
			while((multimediaBO.getTotalParts() > multimediaBO.getUploadedParts()) ){
				
				// Chooses the parameter form by report type: check tasks use the task-number form
				// with msgType "3", POI reports use dealType 1, and all others use dealType 0.
				if (report.getTypeID() == PublicReportBO.CHECK_TYPEID) {
					httpParam = getUploadParam(multimediaBO, mediaUniqueID,
							report.getTaskNum(), "3");
				} else {
					if (report.getTypeID() == PublicReportBO.POI_TYPEID) {
						httpParam = getUploadParam(multimediaBO, mediaUniqueID,
								String.valueOf(report.getReportID()), 1);
					} else {
						httpParam = getUploadParam(multimediaBO, mediaUniqueID,
								String.valueOf(report.getReportID()));
					}
				}
				result = upload(multimediaBO, httpParam);
				// Failed parts are recorded too, so results holds one entry for every part
				// attempted.
				results.add(result);
				if (result == null || result.getErrorCode() != CommonResult.CODE_SUCCESS) {
					// A null result is replaced by a network-error result so the log lines below
					// can read it. A server result string of "-6" stores stage 10000 on the
					// matching item, and the failure block below keeps that stage instead of
					// overwriting it with STAGE_ERROR.
					if(result == null){
						Logger.warn(TAG,  "上传网络错误");
						result = new CommonResult(CommonResult.CODE_NET_ERROR, "网络连接错误,请检查手机数据连接是否有误.", "");
					}else{
						if(result.getResultStr().equals("-6")){
							for (MultimediaBO bo : report.getAllMediaList()) {
								if(bo.getType() == multimediaBO.getType() && bo.getMediaID() == multimediaBO.getMediaID()){
									// 10000: 服务端不允许该上传方式
									bo.setStage(10000);
									report.saveRecord();
									break;
								}
							}
						}
					}
					Log.e(TAG, "ErrorDesc" + result.getErrorDesc() + "ResultStr"+ result.getResultStr());
					Logger.warn(TAG, "上传失败: " + result.getErrorDesc() + ". httpParam="
							+ httpParam);
					// Leaves the part loop; the failure check below then stops the whole batch.
					break;
				} 
				
				// Progress is counted on the matching record item and saved at once. Example: with
				// totalParts 3, the third successful part brings uploadedParts to 3 and the stage
				// to STAGE_UPLOADED.
				for (MultimediaBO bo : report.getAllMediaList()) {
					if(bo.getType() == multimediaBO.getType() && bo.getMediaID() == multimediaBO.getMediaID()){
						bo.setUploadedParts(bo.getUploadedParts() + 1);
						if (bo.getTotalParts() == bo.getUploadedParts()) {
							bo.setStage(MultimediaBO.STAGE_UPLOADED);
						}
						report.saveRecord();
						break;
					}
				}
				
			}
			// One failed item ends the batch: its stage becomes STAGE_ERROR unless it is already
			// 10000, and items after it wait for the next call to uploadMedia.
			if (result.getErrorCode() != CommonResult.CODE_SUCCESS) {
				Logger.warn(TAG, result.getErrorDesc());
				for (MultimediaBO bo : report.getAllMediaList()) {
					if(bo.getType() == multimediaBO.getType() && bo.getMediaID() == multimediaBO.getMediaID()){
						if(bo.getStage() != 10000){
							// 10: 上传失败
							bo.setStage(MultimediaBO.STAGE_ERROR);
						}
						report.saveRecord();
						break;
					}
				}
				break;
			}
			Logger.debug(TAG, "完成上报多媒体: " + mediaUniqueID
					+ ", ErrorCode=" + result.getErrorCode());
		}
		return results;
	}

	/**
	 * 获取上传多媒体文件参数字符串
	 * 
	 * @param mediaBO
	 * @param reportID
	 * @return
	 */
	public static String getUploadParam(MultimediaBO mediaBO, String httpUniqueID,
			String reportID) {
		// Sends a fixed remark "retries_0", dealType 0 and totalParts 1 whatever the item's own
		// part count is; only the file name is URL-encoded. Example: reportID "12", mediaID 4,
		// type 1 and file "a b.jpg" give
		// "reqType=uploadMedia&reportID=12&mediaID=4&remark=retries_0&mediaType=1&dealType=0&mediaName=a+b.jpg&totalParts=1".
		StringBuilder sbParamBuilder = new StringBuilder("reqType=uploadMedia");
		File file = new File(mediaBO.getFile());
		sbParamBuilder.append("&reportID=").append(reportID)
				.append("&mediaID=").append(mediaBO.getMediaID())
				.append("&remark=").append("retries_").append(0)
				.append("&mediaType=").append(mediaBO.getType())		
				.append("&dealType=").append(0)
				.append("&mediaName=").append(URLEncoder.encode(file.getName()))
				.append("&totalParts=").append(1);
		return sbParamBuilder.toString();
	}

	
	/**
	 * 获取上传多媒体文件参数字符串(指定dealType)
	 * @param mediaBO
	 * @param httpUniqueID
	 * @param reportID
	 * @return
	 */
	public static String getUploadParam(MultimediaBO mediaBO, String httpUniqueID,
			String reportID, int dealType) {
		// Same fields as the three-argument form, but dealType comes from the caller;
		// uploadMediaFiles passes 1 for POI reports.
		StringBuilder sbParamBuilder = new StringBuilder("reqType=uploadMedia");
		File file = new File(mediaBO.getFile());
		sbParamBuilder.append("&reportID=").append(reportID)
				.append("&mediaID=").append(mediaBO.getMediaID())
				.append("&remark=").append("retries_").append(0)
				.append("&mediaType=").append(mediaBO.getType())		
				.append("&dealType=").append(dealType)
				.append("&mediaName=").append(URLEncoder.encode(file.getName()))
				.append("&totalParts=").append(1);
		return sbParamBuilder.toString();
	}
	
	/**
	 * 获取上传多媒体文件参数字符串(按任务号)
	 * @param mediaBO
	 * @param httpUniqueID
	 * @param taskNum
	 * @param msgType
	 * @return
	 */
	public static String getUploadParam(MultimediaBO mediaBO, String httpUniqueID,
			String taskNum, String msgType) {
		// Task form: identifies the file by cardID from SysConfig, mediaNum (the httpUniqueID
		// built by the caller), msgType and taskNum instead of reportID and mediaID, and adds
		// product=0.
		StringBuilder sbParamBuilder = new StringBuilder("reqType=uploadMedia&product=0");
		File file = new File(mediaBO.getFile());
		sbParamBuilder
				.append("&cardID=")
				.append(SysConfig.cardID)
				.append("&mediaNum=")
				.append(httpUniqueID)
				.append("&remark=")
				.append("retries_")
				.append(0)
				.append("&mediaType=").append(mediaBO.getType())
				.append("&msgType=").append(msgType)
				.append("&dealType=").append(0)
				.append("&taskNum=").append(taskNum)
				.append("&mediaName=").append(URLEncoder.encode(file.getName()))
				.append("&totalParts=").append(1);
		return sbParamBuilder.toString();
	}

	/**
	 * 上传多媒体文件信息
	 * 
	 * @param mediaBO 多媒体信息
	 * @param httpParam http交互参数
	 * @return 上传结果
	 */
	public static synchronized CommonResult upload(MultimediaBO mediaBO, String httpParam) {
		
		CommonResult result = new CommonResult();
		// Starts as failure (-1), so any path that does not overwrite the result reports an error.
		result.setErrorCode(-1);
		if (SysConfig.isDBdata()) {
			try {
				result.setErrorCode(CommonResult.CODE_SUCCESS);
			} catch (Exception e) {
				Logger.error(TAG, "Exception when InsertInto toPublicReportMedia." + e);
			}
		} else {
			FileInputStream stream = null;
			try {
				File file = new File(mediaBO.getFile());
				stream = new FileInputStream(file);				
				InputStream inputStream = stream;
				int datalength;
				// For multi-part items only the current block is sent: it skips uploadedParts
				// blocks and reads up to one block. With block size B and 2 parts already sent, it
				// skips 2B bytes. A short last block is wrapped at its real length, and a read of
				// zero or fewer bytes fails this part.
				if (mediaBO.getTotalParts() > 1) {	//图片分块上传
					byte[] mediabytes = new byte[SysConfig.getMediaBlockSize()];
					datalength = -1;
					try {
						stream.skip(mediaBO.getUploadedParts()	* SysConfig.getMediaBlockSize()); // 跳过已上传的分块
						datalength = stream.read(mediabytes);
					} catch (IOException e) {
						Logger.error(TAG, "IOException when dealing media block.", e);
					}
					if (datalength <= 0) {
						result.setErrorCode(-1);
						result.setErrorDesc("处理多媒体分块时异常.");
						return result;
					}
					inputStream = new ByteArrayInputStream(mediabytes, 0, datalength); // 包装输入流
				}
				
				// The facade's result replaces the local one; uploadMediaFiles treats a null here
				// as a network error.
				result = DataAccessFacade.getInstance().postData(httpParam, inputStream);
			} catch (OutOfMemoryError error) {
				Logger.error(TAG, "OutOfMemoryError when uploading.");
				result.setErrorCode(-1);
			} catch (FileNotFoundException e) {
				Logger.error(TAG, "FileNotFoundException when uploading." , e);
				result.setErrorCode(-1);
				result.setErrorDesc("未找到多媒体文件[" + mediaBO.getFile() + "]");
			} catch (Exception e) {
				// Other exceptions are only logged and leave the earlier error code in place.
				Logger.error(TAG, "Exception when uploading." + e);
			} finally {
				//关闭流
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The phone number and file name are URL-encoded. If the file exists, its size is added as
	 * mediaSize and it is streamed; otherwise the request is posted with a null stream. Only
	 * FileNotFoundException is caught here.
	 */
	public static synchronized CommonResult uploadHeadImage(String mediaPath, String cellPhone) {
		CommonResult result = new CommonResult();
		result.setErrorCode(-1);
		File file = new File(mediaPath);
		String httpParam;
		httpParam = "reqType=uploadHeadImage&mediaName=" + URLEncoder.encode(file.getName())+"&sCellPhone=" + URLEncoder.encode(cellPhone);
		if (SysConfig.isDBdata()) {
			try {
				result.setErrorCode(CommonResult.CODE_SUCCESS);
			} catch (Exception e) {
				Logger.error(TAG, "Exception when InsertInto toPublicReportMedia." + e);
			}
		} else {
			FileInputStream stream = null;
			try {
				 if (file.exists()) {
					httpParam += "&mediaSize=" + file.length(); 
					stream = new FileInputStream(file); 
				}
				result = DataAccessFacade.getInstance().postData(httpParam, stream);
			} catch (FileNotFoundException e) {
				Logger.error(TAG, "FileNotFoundException when uploading." , e);
				result.setErrorCode(-1);
				result.setErrorDesc("未找到多媒体文件[" + mediaPath + "]");
			} finally {
				//关闭流
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	/**
	 * 直接上传, 不缩放
	 */
	public static boolean uploadToURLNoResize(String mediaBO, int Remark) {
		// The second argument is forwarded as the media type, with null for the extra parameters.
		return uploadToURLNoResize(mediaBO, Remark, null);
	}

	public static boolean uploadToURLNoResize(String mediaBO,int mediaType, String mediaPath) {
		// No server path is given, and the third argument is passed on as the extra query
		// parameters.
		return uploadToURL(mediaBO, mediaType, "", mediaPath, false);
	}

	public static boolean uploadToURL(String mediaBO,int mediaType,
			String resizeSize, String otherParams, boolean separate) {
		// True only when the server result is CODE_SUCCESS.
		if (uploadToURLForRes(mediaBO, mediaType, resizeSize, otherParams,
				separate).getErrorCode() == CommonResult.CODE_SUCCESS) {
			return true;
		} else {
			return false;
		}
	}
	
	public static CommonResult uploadHead(String headPath) {
		// Head images go to server path "Public/Media/HEAD/" with media type 0 and a fixed set of
		// flags.
		return uploadToURLForRes(headPath, 0, "Public/Media/HEAD/",
				"isHead=1" + "&relationID=" + "0" + "&isPublic=" + "1"+ "&relationType=" + "0" + "&issavetable="+"0", false);

	}
	
	public static CommonResult uploadToURLForRes(String mediaBO, int mediaType,
			String resizeSize, String otherParams, boolean separate) {

		InfoPersonalDAO personalDAO = new InfoPersonalDAO();

		InfoPersonalBO person = personalDAO.queryCurinfoPersonal();

		// The resizeSize argument is sent as serverMediaPath and is URL-encoded. otherParams is
		// appended raw after "&", and only when it is not empty.
		StringBuilder httpParam = new StringBuilder(
				"reqType=uploadToHttpUrl&humanID=").append(person.getId())
				.append("&mediaName=")
				.append(URLEncoder.encode(new File(mediaBO).getName()))
				.append("&serverMediaPath=").append(URLEncoder.encode(resizeSize))
				.append("&mediaType=")
				.append(mediaType);
		if(otherParams != null && !"".equals(otherParams)){
			httpParam.append("&").append(otherParams);
		}
		return upload(mediaBO, mediaType, httpParam.toString(), separate);
	}
	
	public static CommonResult upload(String filePath, int mediaType, String srcParam, boolean Separate) {

		CommonResult result = new CommonResult();
		String httpParam = srcParam;
		Logger.info(TAG, "upload上传多媒体:" + filePath + "," + mediaType + "," + httpParam);
		FileInputStream stream = null;
		try {
			File file = new File(filePath);
			stream = new FileInputStream(file);
			// Posts the whole file in one request; on out-of-memory or a missing file it returns
			// the freshly constructed CommonResult unchanged.
			result = DataAccessFacade.getInstance().postData(httpParam, stream);			
		} catch (OutOfMemoryError error) {
			Logger.error(TAG, "OutOfMemoryError when uploading.");
			return result;
		} catch (FileNotFoundException e) {
			Logger.error(TAG, "FileNotFoundException when uploading." , e);
			return result;
		} finally {
			// 关闭流
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * 调整图片大小
	 * @param srcFilePath 原始图片路径
	 * @param distFilePath 目标文件路径, 调整后图片将保存到该路径
	 * @param toSize 调整的目标大小, 单位px
	 * @return true 表示调整成功；false 表示调整失败
	 */
	public static boolean resizePic(String srcFilePath, String distFilePath, int toSize){
		boolean result = false;
		// If decoding fails, it returns false without creating the target file.
		Bitmap bitmap = resizePic(srcFilePath, toSize);
		if(bitmap != null){
			FileOutputStream out = null;
			try {
				File dist = new File(distFilePath);
				out = new FileOutputStream(dist);
				// Writes JPEG at quality 80; the return value is whatever compress reports. The
				// logged size uses integer KB.
				result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				Logger.debug(TAG, "[resizePic]调整后图片大小为" + dist.length()/1024 + "KB");
			} catch (Exception e) {
				Logger.error(TAG, "[resizePic]保存调整大小后的图片失败, srcFilePath=" + srcFilePath + "; distFilePath=" + distFilePath, e);
			} finally {
				if(out != null){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	/**
	 * 调整图片大小
	 * 先根据图片的大小设置inSampleSize进行粗略缩小，若解码后的图仍大于目标宽高，再缩放到目标宽高。
	 * @param srcFilePath 原始图片路径
	 * @param toSize 调整的目标大小, 单位px
	 * @return Bitmap 返回调整后的图
	 */
	public static Bitmap resizePic(String srcFilePath, int toSize){
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the dimensions, so no pixel memory is used.
			opts.inJustDecodeBounds = true;
			int degree = getBitmapDegree(srcFilePath);	//图片需要旋转的角度
			BitmapFactory.decodeFile(srcFilePath, opts);
			int srcWidth = opts.outWidth;
			int srcHeight = opts.outHeight;
			
			//设置新的宽高，作为接下来Matrix对Bitmap进行缩放的新宽高（接下来的进一步缩放的工作，如果inSampleSize后的图还是过大）
			opts.inJustDecodeBounds = false;
			int destWidth = toSize;
			int destHeight = toSize;
			double ratio;   
			// Fits the longer side to toSize, scales the other side in proportion and rounds it up
			// to an even number. Example: 4000x3000 with toSize 1280 gives ratio 40000/1280 = 31
			// in integer arithmetic, inSampleSize 3 and a 1280x960 target.
			if (srcWidth > srcHeight) {
				ratio = srcWidth * 10 / toSize;
				destHeight = srcHeight * destWidth / srcWidth;
				//destHeight取双数
				if(destHeight % 2 != 0){
					destHeight += 1;
				}
			}else {   
				ratio = srcHeight * 10 / toSize;
				destWidth = srcWidth * destHeight / srcHeight;
				//destWidth取双数
				if (destWidth % 2 != 0) {
					destWidth += 1;
				}
			}			
			// The factor only shrinks the image roughly and may be rounded down by the decoder;
			// the exact fit happens in the scale step below.
			opts.inSampleSize = (int)ratio / 10;
				
			InputStream inputStream = new FileInputStream(srcFilePath);
			Bitmap yourBitmap = null;
			try {
				yourBitmap = BitmapFactory.decodeStream(inputStream,null, opts);
				// A nonzero EXIF angle rotates the bitmap, and the target width and height are
				// exchanged, so a 1280x960 target for a 90-degree photo becomes 960x1280.
				if(degree > 0){
					Matrix matrix = new Matrix();
					matrix.postRotate(degree);
					yourBitmap = Bitmap.createBitmap(yourBitmap, 0, 0, yourBitmap.getWidth(),
							yourBitmap.getHeight(), matrix, true);
					int temp = destWidth;
					destWidth = destHeight;
					destHeight = temp;
				}
				// Images already within the target in both dimensions are left as they are and are
				// never enlarged.
				if (yourBitmap.getWidth() > destWidth || yourBitmap.getHeight() > destHeight)
				{
				   yourBitmap = Bitmap.createScaledBitmap(yourBitmap, destWidth, destHeight, true);
				}
				Logger.debug(TAG, "[resizePic]调整后图片大小为width=" + yourBitmap.getWidth() + "; height=" + yourBitmap.getHeight());
			}catch (OutOfMemoryError e) { 
				Logger.error(TAG, "[resizePic]内存溢出，将使用默认大小[640]来调整图片，调整后的宽高将<=640。");
				//如果还发生OOM，比如原始图片太大，内存不够
				if (yourBitmap != null) {
					yourBitmap.recycle();
				}
				// Fallback after running out of memory: integer-divides the longer side by 640
				// and, unless the result is a multiple of 10, adds one. For 4000 this gives 6, so
				// inSampleSize is 7. The bitmap decoded this way is neither rotated nor scaled to
				// the target.
				int width = srcWidth > srcHeight ? srcWidth : srcHeight;
				ratio = width / 640;
				opts.inSampleSize = (int)ratio % 10 == 0 ? (int)ratio : (int)ratio + 1;
				try {
					yourBitmap = BitmapFactory.decodeFile(srcFilePath, opts);
				}catch (OutOfMemoryError ex) { 
					Logger.error(TAG, "[resizePic]内存溢出，原始图片 srcFilePath=" + srcFilePath + "太大。");
					yourBitmap = null;
				}
			}finally{
				// The stream is closed whichever decode path ran; the fallback reads the file by
				// path and does not use it.
				if (inputStream != null) {
					inputStream.close();
				}
			}
			return yourBitmap;
		} catch (Exception ex) {
			Logger.error(TAG, "[resizePic]调整图片大小失败, srcFilePath=" + srcFilePath
					+ "; toSize="+ toSize, ex);
		}
		return null;
	}
	
	/**
	 * 获取图片的宽高, 未写入内存
	 * @param srcFilePath
	 * @return
	 * <p>width = result[0]
	 * <p>height = result[1]
	 * <p>当发生异常时, 返回null
	 */
	public static int[] getPicSize(String srcFilePath){
		try {
			int[] result = new int[2];
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Decodes bounds only, so the size is read without loading pixels; null is returned
			// only when an exception occurs.
			BitmapFactory.decodeFile(srcFilePath, opts);
			result[0] = opts.outWidth;
			result[1] = opts.outHeight;
			return result;
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 读取exif信息中的方向，获取图片需要旋转的角度
	 * @param srcFilePath
	 * @return
	 */
	public static int getBitmapDegree(String srcFilePath) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(srcFilePath);// 获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			
			// Maps only the three plain rotation tags to clockwise degrees; a missing tag, normal
			// or mirrored orientations, or an IOException all give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return degree;
	}
}

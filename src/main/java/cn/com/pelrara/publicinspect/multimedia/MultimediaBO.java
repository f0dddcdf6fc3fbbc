/*
 * Holds one media attachment of a report as a Serializable record, with its local file, server and
 * thumbnail paths, type and stage codes, and upload part counters. Two static checks decide
 * whether a media file can be deleted: a file may go only when no cached report in the pre-upload,
 * uploaded or error stage still lists it. One check searches every cached report, the other only
 * the report with the given ID.
 */
package cn.com.pelrara.publicinspect.multimedia;

import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.report.util.ReportRecord;
import cn.com.pelrara.publicinspect.util.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * MultimediaBO : 多媒体业务对象
 */

public class MultimediaBO implements Serializable {
	/**
	 * Media type codes, stored in type.
	 */
	public static final int TYPE_DEFAULT = 100;
	public static final int TYPE_PHOTO = 0;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_SOUND = 1;
	public static final int TYPE_FILE = 3;
	/**
	 * Processing stage codes, stored in stage; a new object starts at 0, which is STAGE_NEW.
	 */
	public static final int STAGE_NEW = 0;
	public static final int STAGE_PRE_UPLOAD = 1;
	public static final int STAGE_UPLOADED = 2;
	public static final int STAGE_ERROR = 10;
	public static final int STAGE_TASK_DELETE = 10000;
	public static final int STAGE_FILE_NOT_EXIST = 11;
	public static final int STAGE_TIMEERROR = 9;
	public static final String SERVER_HEAD_PATH = "Public/Media/HEAD/";
	public static final String TABLE_NAME = "toPublicReportMedia";
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after the class is
	 * recompiled.
	 */
	private static final long serialVersionUID = -1534942311533871068L;
	//录制时间
	String mediaTime; 
	//录制名称
	String mediaName;

	/**
	 * 多媒体ID
	 */
	private int mediaID;
	/**
	 * 投诉单ID
	 */
	int reportID;
	/**
	 * 本地文件路径
	 */
	private String file = "";
	/**
	 * HTTP路径
	 */
	private String httpPath = null;
	/**
	 * 缩略图路径
	 */
	private String httpThumbPath = null;
	/**
	 * 多媒体类型,0：图片、1：声音、2：视频
	 */
	private int type;
	/**
	 * 当前阶段，待上传  已上传
	 */
	private int stage;
	/**
	 * 文件总个数
	 */
	private int totalParts = 1;
	/**
	 * 已上传个数
	 */
	private int uploadedParts;
	/**
	 * 空 multimediaBO
	 */
	public MultimediaBO() { }

	/**
	 * @param file 文件名
	 */
	public MultimediaBO(String file, int type,boolean isnew) {
		// Only file and type are set, so stage stays 0 (STAGE_NEW) and totalParts stays 1.
		this.file = file;
		this.type = type;
	}

	public String getMediaTime() {
		return mediaTime;
	}

	public void setMediaTime(String mediaTime) {
		this.mediaTime = mediaTime;
	}


	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMediaID() {
		return mediaID;
	}

	public void setMediaID(int mediaID) {
		this.mediaID = mediaID;
	}

	public int getReportID() {
		return reportID;
	}

	public void setReportID(int reportID) {
		this.reportID = reportID;
	}

	/**
	 * 根据文件名在缓存的单子中搜索该多媒体是否仍被引用，以确定现有文件是否可以删除。
	 * @param file_name 多媒体文件名
	 * @return 是否可删除
	 */
	public static boolean canMediaBeDeleted(String file_name) {
		// Reads every cached report. Only reports in the pre-upload, uploaded or error stage are
		// searched, and file names are compared ignoring case. The first match returns false; no
		// reports or no match returns true.
		PublicReportBO reportBo;
		ReportRecord reportRecord = new ReportRecord();
		List<PublicReportBO> reportList = reportRecord.getRecords();
		
		for (int i = 0; i < reportList.size(); i++) {
			reportBo = reportList.get(i);
			if (reportBo.getStage() == PublicReportBO.STAGE_PRE_UPLOAD || reportBo.getStage() == PublicReportBO.STAGE_UPLOADED  || reportBo.getStage() == PublicReportBO.STAGE_ERROR) {
				List all = reportBo.getAllMediaList();
				for (int j = 0; j < all.size(); j++) {
					MultimediaBO bo = (MultimediaBO) all.get(j);
					if (file_name.equalsIgnoreCase(bo.getFile())) {
						return false;
					}
				}
			}
		}
		return true;
	}
	public static boolean canMediaBeDeleted(String repId, String file_name) {
		// A null or empty report ID has nothing to check, so deletion is allowed.
		if (repId == null || repId.equals("")) {
			return true;
		}
		PublicReportBO preBo;
		ReportRecord reportRecord = new ReportRecord();
		preBo=reportRecord.getRecord(repId);
		// When the report cannot be loaded the answer is false, so the file is kept rather than
		// risk deleting one still in use.
		if (preBo == null) {
			Logger.warn("[MultimediaBO]","获取缓存案件失败");
			return false;
		}
		// Same stage filter and case-insensitive name match as the all-reports version, applied to
		// this one report only.
		if (preBo.getStage() == PublicReportBO.STAGE_PRE_UPLOAD || preBo.getStage() == PublicReportBO.STAGE_UPLOADED  || preBo.getStage() == PublicReportBO.STAGE_ERROR) {
			List all = preBo.getAllMediaList();
			for (int j = 0; j < all.size(); j++) {
				MultimediaBO bo = (MultimediaBO) all.get(j);
				if (file_name.equalsIgnoreCase(bo.getFile())) {
					return false;
				}
			}
		}
		return true;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public String getHttpPath() {
		return httpPath;
	}

	public void setHttpPath(String httpPath) {
		this.httpPath = httpPath;
	}

	public String getHttpThumbPath() {
		return httpThumbPath;
	}

	public void setHttpThumbPath(String httpThumbPath) {
		this.httpThumbPath = httpThumbPath;
	}

	public int getTotalParts() {
		return totalParts;
	}

	public void setTotalParts(int totalParts) {
		this.totalParts = totalParts;
	}

	public int getUploadedParts() {
		return uploadedParts;
	}

	public void setUploadedParts(int uploadedParts) {
		this.uploadedParts = uploadedParts;
	}

}

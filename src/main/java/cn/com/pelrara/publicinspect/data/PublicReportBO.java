/*
 * Holds one public report, meaning its text, position, state, review and satisfaction fields,
 * together with separate photo, sound and video lists of MultimediaBO. Media reach the lists
 * either through setMediaPath, which parses a comma-separated string of server names, or through
 * callers adding to the live lists returned by the getters. saveRecord first calls
 * saveOrUpdateMultimedias to number the media, then builds a JSON object of the report and its
 * media, passes its text through DES and writes it to a file named after uniqueID. getMapProcessor
 * builds instances from string maps with short keys. Each counting or listing method skips videos
 * of MultimediaBO.TYPE_DEFAULT.
 */
package cn.com.pelrara.publicinspect.data;

import android.os.Environment;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.util.DES;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.constance.Format;
import cn.com.im.basetlibrary.util.DateUtil;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicReportBO implements Serializable {

	private static final long serialVersionUID = 8318862555587106655L;
	
	/**
	 * Values for typeID; only REPORT, SUGGEST and ADVICE have names below, and createFromMap
	 * passes REPORT_TYPEID as the fallback for "TID".
	 */
	public static final int ALL_TYPEID = 0;
	public static final int REPORT_TYPEID = 1;
	public static final int SUGGEST_TYPEID = 2;
	public static final int ADVICE_TYPEID = 3;
	public static final int POI_TYPEID = 6;
	public static final int CHECK_TYPEID = 4;
	public static final String ADVICE_TYPE_NAME="咨询";
	public static final String SUGGEST_TYPE_NAME="投诉";
	public static final String REPORT_TYPE_NAME="上报";
	
	/**
	 * Values for stateID; they are not contiguous (9 follows 5), and FAILED_STATE_NAME below has
	 * no id of its own.
	 */
	public static final int SUSPENDING_STATEID = 1; // 待处理
	public static final int HANDLING_STATEID = 2; // 已受理
	public static final int SOLVED_STATEID = 3; // 处置中
	public static final int CLOSED_STATEID = 4; // 结案
	public static final int REPLYED_STATEID = 5; // 已回复
	public static final int DONOTHING_STATEID = 9; // 已作废
	
	public static final String SUSPENDING_STATE_NAME="待处理";
	public static final String HANDLING_STATE_NAME="已受理";
	public static final String SOLVED_STATE_NAME="处置中";
	public static final String CLOSED_STATE_NAME="已结案";
	public static final String REPLYED_STATE_NAME="已回复";
	public static final String DONOTHING_STATE_NAME="已作废";
	public static final String FAILED_STATE_NAME="提交失败";

	
	/**
	 * Stage values used for the report itself and, in getMissMediaCount and reportSuccess,
	 * compared with each MultimediaBO's stage too; STAGE_ERROR lies outside the 0 to 2
	 * progression.
	 */
	public static final int STAGE_ERROR = 10;
	public static final int STAGE_NEW = 0;//新增
	public static final int STAGE_PRE_UPLOAD = 1;//预发送
	public static final int STAGE_UPLOADED = 2;//已提交
	public static final String THUMB_SUFFIX=".thumb";
	/**
	 * Relative local cache folder; setMediaPath prefixes each server media name with it, so
	 * "a/b.jpg" maps to "sdcard/publicinspect/cache/a/b.jpg".
	 */
	public static final String MEDIA_PATH = "sdcard/publicinspect/cache/";
	/**
	 * Query-string prefix for media downloads; setMediaPath appends the media name and, except for
	 * thumbnails, "&relationID=" with the current reportID.
	 */
	public static final String HTTP_PREFIX="product=11&reqType=downloadMedia&mediaName=";//get多媒体信息

	public static final int FEEDBACK_YES = 1;
	public static final int FEEDBACK_NO = 0;
	
	public static final int FAILED_INVALID=0;

	int reportID; // 上报ID
	public String getUniqueID() {
		return uniqueID;
	}
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	String content; // 上报内容
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public int getTypeID() {
		return typeID;
	}
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	int typeID; // 上报类型ID：1-上报、2-投诉、3-咨询
	String personName; // 上报人
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}

	/**
	 * Starts as "" rather than null; saveRecord writes "" for null anyway, so both read the same
	 * in the saved JSON.
	 */
	String cellPhone="";
	public String getCellPhone() {
		return cellPhone;
	}
	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public int getStateID() {
		return stateID;
	}
	public void setStateID(int stateID) {
		this.stateID = stateID;
	}

	int stateID; // 上报状态ID：1-待处理、2-已受理、3-处置中、4-已结案、5-已回复
	double latitude; // 手机定位纬度坐标
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	double longitude; // 手机定位经度坐标
	String reportTime; // 上报时间
	public String getReportTime() {
		return reportTime;
	}
	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}

	/**
	 * Holds FEEDBACK_YES or FEEDBACK_NO; createFromMap passes FEEDBACK_NO as the fallback.
	 */
	int isFeedback; // 是否需要反馈
	String checkOpinion; // 审核意见
	public String getCheckOpinion() {
		return checkOpinion;
	}
	public void setCheckOpinion(String checkOpinion) {
		this.checkOpinion = checkOpinion;
	}

	public int getCheckHumanID() {
		return checkHumanID;
	}
	public void setCheckHumanID(int checkHumanID) {
		this.checkHumanID = checkHumanID;
	}

	int checkHumanID; // 审核人ID
	String checkTime; // 审核时间
	public String getCheckTime() {
		return checkTime;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public int getIsFeedback() {
		return isFeedback;
	}
	public void setIsFeedback(int isFeedback) {
		this.isFeedback = isFeedback;
	}

	String feedbackContent; // 反馈信息

	public String getFeedbackContent() {
		return feedbackContent;
	}
	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	String feedbackHumanID; // 反馈信息写入人

	public String getFeedbackHumanID() {
		return feedbackHumanID;
	}
	public void setFeedbackHumanID(String feedbackHumanID) {
		this.feedbackHumanID = feedbackHumanID;
	}

	String feedbackTime; // 反馈时间

	public String getFeedbackTime() {
		return feedbackTime;
	}
	public void setFeedbackTime(String feedbackTime) {
		this.feedbackTime = feedbackTime;
	}

	int recID;
	/**
	 * saveRecord names the saved file after uniqueID, so two reports sharing one overwrite each
	 * other's file.
	 */
	String uniqueID;
	//for activity save state ,add here,but don't save into db 
	int index;
	String certificateNO = ""; // 移动执法证件号

	/**
	 * Raw comma-separated media string kept as given; setMediaPath parses its own argument and
	 * does not set this field, so createFromMap calls both.
	 */
	String mediaPathStr;
	String anJianName;
	String anjianAddr;	
	String extendIn;
	String desc;
	
	/* 案件满意度 */
	private int satisfyID = -1;
	private String satisfyDesc = null;
	private String satisfyContent = null;

	/**
	 * Captured at construction and read only by the constructors to build uniqueID; saveRecord
	 * does not write it.
	 */
	private Date createDate = new Date();
	private String lastUpdateTime;
	/**
	 * One of the STAGE_* values; reportSuccess can only return true when this is STAGE_UPLOADED.
	 */
	private int stage;
	/**
	 * Created non-null; the getters return these same lists rather than copies, so callers'
	 * additions land here directly.
	 */
	private ArrayList<MultimediaBO> photoList = new ArrayList<MultimediaBO>();
	private ArrayList<MultimediaBO> soundList = new ArrayList<MultimediaBO>();
	private ArrayList<MultimediaBO> videoList = new ArrayList<MultimediaBO>();
	private ArrayList<MultimediaBO> extraMediaList = new ArrayList<MultimediaBO>();
	private int photoAddCount = 0;
	private int soundAddCount = 0;
	private int videoAddCount = 0;
	private int totalNum = 0;
	private int totalBackNum = 0;
	private int reportNum = 0;
	private int suggestNum = 0;// 投诉
	private int adviceNum = 0;// 咨询
	private boolean failed = false;
	private boolean sending = false;
	private int needDelete = 0;
	/**
	 * saveRecord overwrites this with the current calendar month, 1 to 12, before saving it.
	 */
	private int month = 0;
	private int verifyID = 0;//是否核实 0：未核实,1:核实
	private float awardMoney;
	public float getAwardMoney() {
		return awardMoney;
	}
	public void setAwardMoney(float awardMoney) {
		this.awardMoney = awardMoney;
	}

	private String district;
	private String street;
	private String mainTypeID;
	private String subTypeID;
	private String eventTypeID;
	private String taskNum;
	

	/**
	 * Always generates uniqueID: the creation time as 12 digits in yyMMddHHmmss, followed by a
	 * random value 0 to 9999 padded to four digits, so nextInt giving 42 adds "0042" and yields a
	 * 16-character ID. Reports created in the same second differ only in that random suffix.
	 */
	public PublicReportBO(){
		SimpleDateFormat formater = new SimpleDateFormat("yyMMddHHmmss");//用日期作id 
		String dataStr=formater.format(createDate);
		uniqueID=dataStr+String.format("%04d", new Random().nextInt(10000));
	}
	/**
	 * With false, uniqueID stays null, so a caller must set it before saveRecord, which uses it in
	 * the file name and in every JSON row.
	 */
	public PublicReportBO(boolean bIsAutoGenUniqID){
		if(bIsAutoGenUniqID){
			SimpleDateFormat formater = new SimpleDateFormat("yyMMddHHmmss");//用日期作id 
			String dataStr=formater.format(createDate);
			uniqueID=dataStr+String.format("%04d", new Random().nextInt(10000));
		}
	}

	public void setRecID(int recID) {
		this.recID = recID;
	}

	public int getRecID() {
		return recID;
	}

	public String getAnJianName() {
		return anJianName;
	}

	public void setAnJianName(String anJianName) {
		this.anJianName = anJianName;
	}

	public String getAnjianAddr() {
		return anjianAddr;
	}

	public void setAnjianAddr(String anjianAddr) {
		this.anjianAddr = anjianAddr;
	}

	public void setSatisfyID(int satisfyID) {
		this.satisfyID = satisfyID;
	}

	public int getSatisfyID() {
		return satisfyID;
	}

	public void setSatisfyDesc(String satisfyDesc) {
		this.satisfyDesc = satisfyDesc;
	}

	public String getSatisfyDesc() {
		return satisfyDesc;
	}

	public void setSatisfyContent(String satisfyContent) {
		this.satisfyContent = satisfyContent;
	}

	public String getSatisfyContent() {
		return satisfyContent;
	}

	/**
	 * The three add-count getters clamp negative stored values to 0, e.g. a stored -2 reads as 0;
	 * the setters store any value as given.
	 */
	public int getPhotoAddListCount() {
		return photoAddCount < 0 ? 0 : photoAddCount;
	}

	public void setPhotoAddListCount(int count) {
		photoAddCount = count;
	}

	public int getSoundAddListCount() {
		return soundAddCount < 0 ? 0 : soundAddCount;
	}

	public void setSoundAddListCount(int count) {
		soundAddCount = count;
	}

	public int getVideoAddListCount() {
		return videoAddCount < 0 ? 0 : videoAddCount;
	}

	public void setVideoAddListCount(int count) {
		videoAddCount = count;
	}

	public ArrayList<MultimediaBO> getPhotoList() {
		return photoList;
	}

	public ArrayList<MultimediaBO> getSoundList() {
		return soundList;
	}

	public ArrayList<MultimediaBO> getVideoList() {
		return videoList;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	/**
	 * Linear search comparing path with each item's getFile(); an empty list returns false and a
	 * null path throws NullPointerException on the first item. The sound and video versions below
	 * work the same way.
	 */
	public boolean isPhotoInList(String path) {
		boolean isIn = false;
		for (int i = 0; i < photoList.size(); i++) {
			if (path.equals(photoList.get(i).getFile())) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	public boolean isSoundInList(String path) {
		boolean isIn = false;
		for (int i = 0; i < soundList.size(); i++) {
			if (path.equals(soundList.get(i).getFile())) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	public boolean isVideoInList(String path) {
		boolean isIn = false;
		for (int i = 0; i < videoList.size(); i++) {
			if (path.equals(videoList.get(i).getFile())) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Appends to the lists and never clears them, so calling it twice duplicates entries. reportID
	 * is read at call time for relationID, so it must be set first, as createFromMap does.
	 */
	public void setMediaPath(String mediaPath) {
		if (mediaPath != null) {
			String[] medias = mediaPath.split(","); // 分割多媒体路径
			for (String mediaName : medias) {
				// The extension is the text after the last '.', matched ignoring case; a name
				// without '.' yields the whole name, and a name whose extension fits none of the
				// three groups is dropped.
				String suffix = mediaName.substring(mediaName.lastIndexOf(".") + 1); // 文件扩展名
				// Only the folder part before the last '/' is removed and the extension stays,
				// e.g. "a/b.JPG" gives "b.JPG" and is classed as a photo.
				String noSuffixName = mediaName.substring(mediaName.lastIndexOf("/") + 1); // 去掉路径的多媒体文件名
				if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("bmp")
						|| suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("jpeg")) { // 图片
					MultimediaBO photoBO = new MultimediaBO();
					photoBO.setType(MultimediaBO.TYPE_PHOTO);
					photoBO.setFile(MEDIA_PATH + mediaName);
					photoBO.setHttpPath(HTTP_PREFIX + mediaName +"&relationID="+reportID);
					// The thumbnail URL is the name plus THUMB_SUFFIX and carries no relationID,
					// unlike the main URL above.
					photoBO.setHttpThumbPath(HTTP_PREFIX + mediaName + THUMB_SUFFIX);
					photoBO.setMediaName(noSuffixName);
					photoList.add(photoBO);

				} else if (suffix.equalsIgnoreCase("amr") || suffix.equalsIgnoreCase("mp3")) { // 音频
					MultimediaBO sound = new MultimediaBO();
					sound.setType(MultimediaBO.TYPE_SOUND);
					sound.setFile(MEDIA_PATH + mediaName);
					sound.setHttpPath(HTTP_PREFIX + mediaName +"&relationID="+reportID);
					sound.setMediaName(noSuffixName);
					soundList.add(sound);

				} else if (suffix.equalsIgnoreCase("mp4") || suffix.equalsIgnoreCase("3gp")) { // 视频
					MultimediaBO video = new MultimediaBO();
					video.setType(MultimediaBO.TYPE_VIDEO);
					video.setFile(MEDIA_PATH + mediaName);
					video.setHttpPath(HTTP_PREFIX + mediaName +"&relationID="+reportID);
					video.setMediaName(noSuffixName);
					videoList.add(video);

				}
			}
		}
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int n) {
		this.totalNum = n;
	}

	public int getTotalBackNum() {
		return totalBackNum;
	}

	public void setTotalBackNum(int n) {
		this.totalBackNum = n;
	}

	public int getReportNum() {

		return reportNum;
	}

	public void setReportNum(int n) {
		this.reportNum = n;
	}

	public int getSuggestNum() {
		return suggestNum;
	}

	public void setSuggestNum(int n) {
		this.suggestNum = n;

	}

	public int getAdviceNum() {
		return adviceNum;
	}

	/**
	 * 获取未上传且本地缺失的多媒体文件个数（除开视频缩略图）
	 * */
	public int getMissMediaCount() {
		// An item counts when its stage is not STAGE_UPLOADED and its file is absent; only videos
		// of TYPE_DEFAULT are exempt by type, while photos and sounds are checked whatever their
		// type.
		int count = 0;
		for (MultimediaBO pic : photoList) {
			if (pic.getStage() != STAGE_UPLOADED && !new File(pic.getFile()).exists()) {
				count++;
			}
		}
		for (MultimediaBO video : videoList) {
			if (video.getStage() != STAGE_UPLOADED && !new File(video.getFile()).exists() && !(video.getType()==MultimediaBO.TYPE_DEFAULT)) {
				count++;
			}
		}
		for (MultimediaBO sound : soundList) {
			if (sound.getStage() != STAGE_UPLOADED && !new File(sound.getFile()).exists()) {
				count++;
			}
		}
		return count;
	}

	public void setAdviceNum(int n) {
		this.adviceNum = n;

	}

	/**
	 * Numbers media from 1 in the order photos, sounds, videos, skipping TYPE_DEFAULT videos: two
	 * photos, one sound and videos [default, normal] get IDs 1, 2, 3 and 4. Each item gets
	 * reportId, and its media name is replaced by its URL-encoded file name, so a space becomes
	 * "+". getAllMediaList uses the same order, so IDs ascend in saveRecord's media array.
	 */
	public void saveOrUpdateMultimedias(int reportId,String uniqueID) {
		int mediaId = 0;
		for (MultimediaBO photo : this.photoList) {
			mediaId++;
			photo.setMediaID(mediaId);
			photo.setReportID(reportId);
			File f = new File(photo.getFile());
			try {
				// Every Java platform supports UTF-8, so this exception does not arise in
				// practice; if it did, the previous name would remain.
				photo.setMediaName(URLEncoder.encode(f.getName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		for (MultimediaBO sound : this.soundList) {
			mediaId++;
			sound.setMediaID(mediaId);
			sound.setReportID(reportId);
			File f = new File(sound.getFile());
			try {
				sound.setMediaName(URLEncoder.encode(f.getName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		for (MultimediaBO video : this.videoList) {
			if (video.getType()==MultimediaBO.TYPE_DEFAULT) {
				continue;
			}
			mediaId++;
			video.setMediaID(mediaId);
			video.setReportID(reportId);
			File f = new File(video.getFile());
			try {
				video.setMediaName(URLEncoder.encode(f.getName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts entries of any type other than TYPE_DEFAULT across all three lists; with empty lists
	 * the result is 0.
	 */
	public int getMediaNum() {		
		int num = 0;
		for (MultimediaBO pic : this.photoList) {
			if (pic.getType() != MultimediaBO.TYPE_DEFAULT) {
				num++;
			}
		}
		for (MultimediaBO video : videoList) {
			if (!(video.getType()==MultimediaBO.TYPE_DEFAULT)) {
				num++;
			}
		}
		for (MultimediaBO sound : this.soundList) {
			if (!(sound.getType() == MultimediaBO.TYPE_DEFAULT)) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Sums the lengths of existing, non-directory files of non-default media, then adds a fixed
	 * 410. With 2,000 bytes of files the total is 2,410, and 2410/1024 gives "2KB". With no media
	 * the result is "410B". Because size is an int, totals beyond its range wrap.
	 */
	public String getMediaSize() {
		int size = 0;
		for (MultimediaBO pic : this.photoList) {
			if (!(pic.getType() == MultimediaBO.TYPE_DEFAULT)) {
				File f = new File(pic.getFile());
				if (f.exists()) {
					if (f.isDirectory()) {
						continue;
					} else {
						size += f.length();
					}
				}
			}
		}
		for (MultimediaBO video : videoList) {
			if (!(video.getType()==MultimediaBO.TYPE_DEFAULT)) {
				File f = new File(video.getFile());
				if (f.exists()) {
					if (f.isDirectory()) {
						continue;
					} else {
						size += f.length();
					}
				}
			}
		}
		for (MultimediaBO sound : this.soundList) {
			if (!(sound.getType() == MultimediaBO.TYPE_DEFAULT)) {
				File f = new File(sound.getFile());
				if (f.exists()) {
					if (f.isDirectory()) {
						continue;
					} else {
						size += f.length();
					}
				}
			}
		}
		size += 410;
		String sizeStr = "";
		// Units are chosen largest first and the fraction is dropped, so 1,572,864 bytes print as
		// "1MB".
		if (size >= 1024 * 1024) {
			size = size / (1024 * 1024);
			sizeStr = size + "MB";
		} else if (size >= 1024) {
			size = size / (1024);
			sizeStr = size + "KB";
		} else {
			sizeStr = size + "B";
		}
		return sizeStr;
	}

	/**
	 * True only when the report stage is STAGE_UPLOADED and every non-default item in all three
	 * lists is STAGE_UPLOADED as well; with empty lists, the report stage alone decides.
	 */
	public boolean reportSuccess() {
		if (getStage() == STAGE_UPLOADED) { // 已经点击发送
			for (MultimediaBO pic : photoList) {
				if (!(pic.getType() == MultimediaBO.TYPE_DEFAULT) && pic.getStage() != STAGE_UPLOADED)
					return false;
			}
			for (MultimediaBO video : videoList) {
				if (!(video.getType()==MultimediaBO.TYPE_DEFAULT) && video.getStage() != STAGE_UPLOADED)
					return false;
			}
			for (MultimediaBO sound : soundList) {
				if (!(sound.getType() == MultimediaBO.TYPE_DEFAULT) && sound.getStage() != STAGE_UPLOADED)
					return false;
			}
			return true;
		} else {
			return false;
		}
	}

	// 是否发送失败
	public boolean isFailed() {
		return failed;
	}

	// 是否正在发送
	public boolean isSending() {
		return sending;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	/**
	 * Builds an object whose "report" array holds one row and whose "media" array holds one row
	 * per item. It returns false on a JSON error in the report row or the outer object, or when
	 * external storage is not mounted, and returns true once the file write has been attempted.
	 */
	public boolean saveRecord() {
		SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
		String typeIDStr="typeid";
		JSONObject jobjAll = new JSONObject();
		JSONArray jarrReport = new JSONArray();
		JSONObject reportObject = new JSONObject();
		try {
			reportObject.put("uniqueid", uniqueID);
			reportObject.put("reportid", reportID);
			reportObject.put(typeIDStr, typeID);
			reportObject.put("stateid", stateID);
			// Null strings are written as "" so every string key is present; the key spellings,
			// including "lontitude", form the saved format, so renaming one changes what is
			// written.
			reportObject.put("content", (null == content) ? "" : content);
			reportObject.put("personname", (null == personName) ? "" : personName);
			reportObject.put("cellphone", (null == cellPhone) ? "" : cellPhone);
			reportObject.put("latitude", latitude);
			reportObject.put("lontitude", longitude);
			// Both reporttime and lastupdatetime receive the time of saving, not the reportTime or
			// lastUpdateTime fields.
			reportObject.put("reporttime", format.format(new Date()));
			reportObject.put("isfeedback", isFeedback);
			reportObject.put("checkopinion", (null == checkOpinion) ? "" : checkOpinion);
			reportObject.put("checkhumanid", checkHumanID);
			reportObject.put("checktime", (null == checkTime) ? "" : checkTime);
			reportObject.put("feedbackcontent", (null == feedbackContent) ? "" : feedbackContent);
			reportObject.put("feedbackhuman", "");
			reportObject.put("feedbacktime", (null == feedbackTime) ? "" : feedbackTime);
			reportObject.put("recid", recID);
			reportObject.put("lastupdatetime", format.format(new Date()));
			reportObject.put("stage", stage);
			// Calendar.MONTH is zero-based, so January reads 0 and is stored as 1; the month field
			// is updated as well as written.
			month = Calendar.getInstance().get(Calendar.MONTH) + 1;//月份是从0开始算
			reportObject.put("month", month);
			reportObject.put("needDelete", needDelete);
			reportObject.put("district", (null == district) ? "" : district);
			reportObject.put("street", (null == street) ? "" : street);
			reportObject.put("mediaPath", (null == mediaPathStr) ? "" : mediaPathStr);
			reportObject.put("taskNum", (null == taskNum) ? "" : taskNum);
			reportObject.put("anjianAddr", (null == anjianAddr) ? "" : anjianAddr);
			reportObject.put("desc", (null == desc) ? "" : desc);
			reportObject.put("eventTypeID", (null == eventTypeID) ? "" : eventTypeID);
			reportObject.put("mainTypeID", (null == mainTypeID) ? "" : mainTypeID);
			reportObject.put("subTypeID", (null == subTypeID) ? "" : subTypeID);
			reportObject.put("verifyID", verifyID);
			reportObject.put("certificateNO", (null == certificateNO) ? "" : certificateNO);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		jarrReport.put(reportObject);
		
		//先保存记录
		saveOrUpdateMultimedias(reportID,uniqueID);
		
		// saveOrUpdateMultimedias has just assigned IDs and encoded names, so these rows carry
		// fresh values; moving that call after this loop would write stale IDs.
		JSONArray jarrMedia = new JSONArray();
		List<MultimediaBO> alMedia=getAllMediaList();
		if(null!=alMedia&&alMedia.size()>0){
			for (MultimediaBO multimediaBO : alMedia) {
				JSONObject mediaObject = new JSONObject();
				try {	
					mediaObject.put("uniqueid", uniqueID);
					mediaObject.put("reportid", multimediaBO.getReportID());
					mediaObject.put("stage", multimediaBO.getStage());
					mediaObject.put("mediaid", multimediaBO.getMediaID());
					mediaObject.put("medianame", multimediaBO.getMediaName());
					mediaObject.put("mediatype", multimediaBO.getType());
					mediaObject.put("mediapath", multimediaBO.getFile());
					mediaObject.put("createtime", format.format(new Date()));
					mediaObject.put("TotalParts", multimediaBO.getTotalParts());
					mediaObject.put("UploadedParts", multimediaBO.getUploadedParts());
					mediaObject.put("stage", multimediaBO.getStage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Appended even when a put above failed, so a row may lack the keys after the
				// failing one.
				jarrMedia.put(mediaObject);
			}
		}
		try {
			jobjAll.put("report", jarrReport);
			jobjAll.put("media", jarrMedia);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		boolean bRet=false;//是否创建文件成功
		// write encrypted report file
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Runs only with external storage mounted; otherwise nothing is written and bRet stays
			// false.
			String filePath = "";
			filePath = Directory.FILE_REPORT +SysConfig.getNowcitycode()+File.separator+uniqueID + ".json";
			// The base and city folders are created one level at a time with mkdir; the mkdirs on
			// the parent below also covers deeper paths.
			if(!new File(Directory.FILE_REPORT.toString()).exists()){
				new File(Directory.FILE_REPORT.toString()).mkdir();
			}
			if(!new File((Directory.FILE_REPORT +SysConfig.getNowcitycode()).toString()).exists()){
				new File((Directory.FILE_REPORT +SysConfig.getNowcitycode()).toString()).mkdir();
			}
			File file = new File(filePath);
			// Any earlier file for this uniqueID is deleted first, so each save fully replaces the
			// previous one.
			if (file.exists()) {
				file.delete();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// The JSON text escapes '/' as "\/"; replaceAll turns these back into '/', so a media
			// path "a\/b.jpg" is stored as "a/b.jpg".
			String encryData=jobjAll.toString().replaceAll("\\\\/", "/");
			DES des = new DES(1);
			try {
				// If encrypt throws, the exception is logged and encryData still holds the plain
				// JSON, which is then written.
				encryData = des.encrypt(encryData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getBytes uses the platform default charset; bRet becomes true once save2File
			// returns, and its outcome is not checked here.
			FileUtil.save2File(encryData.getBytes(), filePath);
			bRet=true;
		}
		return bRet;
	}
	/**
	 * 获得所有多媒体数据
	 * */
	public ArrayList<MultimediaBO> getAllMediaList(){
		// Returns a new list of the same MultimediaBO objects: photos, then sounds, then videos
		// not of TYPE_DEFAULT. Photos and sounds of TYPE_DEFAULT are kept.
		ArrayList<MultimediaBO> tempList=new ArrayList<MultimediaBO>();
		if (photoList != null && photoList.size() > 0) {
			for (MultimediaBO multimediaBO : photoList) {				
				tempList.add(multimediaBO);
			}
		}
		if (soundList != null && soundList.size() > 0) {
			for (MultimediaBO multimediaBO : soundList) {
				tempList.add(multimediaBO);
			}
		}
		if (videoList != null && videoList.size() > 0) {
			for (MultimediaBO multimediaBO : videoList) {
				if(multimediaBO.getType() != MultimediaBO.TYPE_DEFAULT){
					tempList.add(multimediaBO);
				}
			}
		}
		return tempList;
	}
	
	public int getNeedDelete() {
		return needDelete;
	}

	public void setNeedDelete(int i) {
		needDelete = i;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getMainTypeID() {
		return mainTypeID;
	}

	public void setMainTypeID(String mainTypeID) {
		this.mainTypeID = mainTypeID;
	}

	public String getSubTypeID() {
		return subTypeID;
	}

	public void setSubTypeID(String subTypeID) {
		this.subTypeID = subTypeID;
	}

	public String getEventTypeID() {
		return eventTypeID;
	}

	public void setEventTypeID(String eventTypeID) {
		this.eventTypeID = eventTypeID;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getVerifyID() {
		return verifyID;
	}

	public void setVerifyID(int verifyID) {
		this.verifyID = verifyID;
	}
	public void setMediaPathStr(String mediaPathStr){
		this.mediaPathStr=mediaPathStr;
	}
	public String getMediaPathStr(){
		return this.mediaPathStr;
	}
    /**
     * The returned converter casts its input to a map of strings and fills a new report from short
     * keys; that report also gets a fresh uniqueID from the default constructor.
     */
    public static IMapProcessor<PublicReportBO> getMapProcessor(){
    	IMapProcessor<PublicReportBO> processor=new IMapProcessor<PublicReportBO>(){
			@Override
			public PublicReportBO convert(Object inputValue) {
				return createFromMap((Map<String, String>)inputValue);
			}
			private PublicReportBO createFromMap(Map<String, String> inputValue){
				PublicReportBO bo=new PublicReportBO();
				// The second argument is the fallback handed to TypeConvert, e.g. REPORT_TYPEID
				// for "TID" and SUSPENDING_STATEID for "SID".
				bo.setReportID(TypeConvert.parseInt(inputValue.get("RID"), 0));
				bo.setContent(inputValue.get("C"));
				bo.setTypeID(TypeConvert.parseInt(inputValue.get("TID"), REPORT_TYPEID));
				bo.setPersonName(inputValue.get("PN"));
				bo.setCellPhone(inputValue.get("CP"));	
				bo.setLongitude(TypeConvert.parseDouble(inputValue.get("LON"), 0D));
				bo.setLatitude(TypeConvert.parseDouble(inputValue.get("LAT"), 0D));
				bo.setStateID(TypeConvert.parseInt(inputValue.get("SID"), SUSPENDING_STATEID));
				bo.setCurUnit(TypeConvert.parseString(inputValue.get("CU"),""));
				// Times arrive as epoch milliseconds parsed as a double; only positive values are
				// formatted, so a zero or missing "RT" leaves reportTime null.
				double rTime=TypeConvert.parseDouble(inputValue.get("RT"), -1L);
				if(rTime>0){
					bo.setReportTime(DateUtil.format(new Date((long)rTime),DateUtil.FORMAT_YMDHMS));
				}
				String pTime=inputValue.get("PTIME");
				// The last two characters are removed, so "x.0" becomes "x"; null, or a string of
				// two characters or fewer, gives "".
				if(null==pTime ||pTime.length()<=2 ){
					bo.setDealTime("");
				}else{
					bo.setDealTime(pTime.substring(0, pTime.length()-2));//去掉末尾的".0"
				}
				bo.setIsFeedback(TypeConvert.parseInt(inputValue.get("IFB"), FEEDBACK_NO));
				double lTime=TypeConvert.parseDouble(inputValue.get("LUT"), -1);
				if(lTime>0){
					bo.setLastUpdateTime(DateUtil.format(new Date((long)lTime),DateUtil.FORMAT_YMDHMS));
				}
				bo.setFeedbackContent(inputValue.get("FBC"));
				// setReportID has already run, so each media URL's relationID carries the parsed
				// report ID; MEDIASTR is also kept raw for saveRecord's "mediaPath" key.
				bo.setMediaPath(inputValue.get("MEDIASTR"));
				bo.setMediaPathStr(inputValue.get("MEDIASTR"));
				bo.setDealMediaPath(inputValue.get("DEALMEDIASTR"));
				bo.setCheckOpinion(inputValue.get("REO"));
				bo.setFinishOpinion(inputValue.get("FO"));
				double rTTime=TypeConvert.parseDouble(inputValue.get("RET"), -1L);
				if(rTTime>0){
					bo.setCheckTime(DateUtil.format(new Date((long)rTTime),DateUtil.FORMAT_YMDHMS));
				}
				bo.setAwardMoney(TypeConvert.parseFloat(inputValue.get("AM"), 0f));
				// -1 matches the field's initial value and is used when "STID" gives no number.
				bo.setSatisfyID(TypeConvert.parseInt(inputValue.get("STID"), -1));
				bo.setSatisfyDesc(inputValue.get("STD"));
				bo.setSatisfyContent(inputValue.get("STC"));
				bo.setAnjianAddr(inputValue.get("ADR"));
				return bo;
			}
    	};
    	return processor;
    }
	public String getCurUnit() {
		return curUnit;
	}
	public void setCurUnit(String curUnit) {
		this.curUnit = curUnit;
	}
	
	public String getDealTime() {
		return dealTime;
	}
	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}
	public String getTaskNum() {
		return taskNum;
	}
	public void setTaskNum(String taskNum) {
		this.taskNum = taskNum;
	}
	public String getCertificateNO() {
		return certificateNO;
	}
	public void setCertificateNO(String certificateNO) {
		this.certificateNO = certificateNO;
	}
	public String getExtendIn() {
		return extendIn;
	}
	public void setExtendIn(String extendIn) {
		this.extendIn = extendIn;
	}
	public void setDealMediaPath(String dealMediaPath) {
		this.dealMediaPath = dealMediaPath;
	}
	public String getDealMediaPath() {
		return dealMediaPath;
	}
	public void setFinishOpinion(String opinion) {
		this.finishOpinion = opinion;
	}
	public String getFinishOpinion() {
		return finishOpinion;
	}
	/**
	 * These four fields are declared after their accessors, and saveRecord writes none of them.
	 */
	private String curUnit;
	private String dealTime ;
	private String dealMediaPath ; 
	private String finishOpinion ;
	public int getReportID() {
		return reportID;
	}
	public void setReportID(int reportID) {
		this.reportID = reportID;
	}
}

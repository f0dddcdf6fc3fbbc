/*
 * Reads the local case files for the current city into PublicReportBO objects, and deletes them by
 * uniqueID. Each path is built from the city code at call time, so changing the city switches to
 * another directory. Every read goes through readRecord, which accepts plain JSON or DES-encrypted
 * text and returns null for anything it cannot read. Callers therefore get only the cases that
 * parse. The filtering and max-ID methods rescan every file on each call.
 */
package cn.com.pelrara.publicinspect.report.util;

import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.util.DES;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 本地案件记录：读取和删除 PublicReportBO.saveRecord() 写下的案件文件。
 * 每个案件一个文件 Directory.FILE_REPORT + 城市编码 + "/" + uniqueID + ".json"，
 * 内容为 {"report":[{...}], "media":[{...},...]}，经 DES(1) 加密。
 */
public class ReportRecord {
	private static final String TAG = "[ReportRecord]";
	private static final String SUFFIX = ".json";

	public ReportRecord() {
	}

	/**
	 * 当前城市的案件目录
	 */
	private File getReportDir() {
		// No separator is inserted between Directory.FILE_REPORT and the city code.
		return new File(Directory.FILE_REPORT + SysConfig.getNowcitycode());
	}

	private File getReportFile(String uniqueID) {
		return new File(getReportDir(), uniqueID + SUFFIX);
	}

	/**
	 * 取本地全部案件，按 uniqueID（创建时间）由新到旧排列。
	 */
	public ArrayList<PublicReportBO> getRecords() {
		ArrayList<PublicReportBO> records = new ArrayList<PublicReportBO>();
		// listFiles returns null when the directory is missing or cannot be listed, which yields
		// an empty list.
		File[] files = getReportDir().listFiles();
		if (files == null) {
			return records;
		}
		// Files sort by full path compared character by character, then reversed. For example,
		// "200.json" comes before "1000.json" because '2' is greater than '1'. The newest-first
		// order depends on names that compare in time order.
		Arrays.sort(files, Collections.reverseOrder());
		for (File file : files) {
			// Subdirectories and files with other suffixes are skipped; files that fail to read
			// are dropped after readRecord logs them.
			if (!file.isFile() || !file.getName().endsWith(SUFFIX)) {
				continue;
			}
			PublicReportBO bo = readRecord(file);
			if (bo != null) {
				records.add(bo);
			}
		}
		return records;
	}

	/**
	 * 取某状态下某手机号的本地案件；已上报而多媒体未传完的案件（stage 2）一并取出，由调用者判断其附件
	 * @param stateID 上报状态ID（0：提交失败）
	 * @param cellPhone 手机号，null 表示不限
	 */
	public ArrayList<PublicReportBO> getRecords(int stateID, String cellPhone) {
		ArrayList<PublicReportBO> records = new ArrayList<PublicReportBO>();
		for (PublicReportBO bo : getRecords()) {
			// A case is kept when its state matches or its stage is STAGE_UPLOADED. For example,
			// with stateID 0, a case in state 1 whose stage is uploaded still passes.
			if (bo.getStateID() != stateID && bo.getStage() != PublicReportBO.STAGE_UPLOADED) {
				continue;
			}
			// The phone comparison ignores case; a null cellPhone turns this filter off.
			if (cellPhone != null && !cellPhone.equalsIgnoreCase(bo.getCellPhone())) {
				continue;
			}
			records.add(bo);
		}
		return records;
	}

	/**
	 * 按 uniqueID 取本地案件，没有时返回 null
	 */
	public PublicReportBO getRecord(String uniqueID) {
		if (uniqueID == null) {
			return null;
		}
		File file = getReportFile(uniqueID);
		// A missing file gives null without logging; an unreadable one gives null after readRecord
		// logs it.
		if (!file.exists()) {
			return null;
		}
		return readRecord(file);
	}

	/**
	 * 删除本地案件
	 * @return 删除后该案件不再存在时为 true
	 */
	public boolean deleteRecord(String uniqueID) {
		if (uniqueID == null) {
			return false;
		}
		File file = getReportFile(uniqueID);
		// A file that is already absent counts as deleted, so the method returns true.
		if (file.exists() && !file.delete()) {
			Logger.warn(TAG, "删除本地案件失败:" + file.getAbsolutePath());
			return false;
		}
		return true;
	}

	/**
	 * 本地案件中最大的上报ID，没有案件时为 0
	 */
	public int getMaxReportID() {
		int max = 0;
		// Every file is parsed on each call; report IDs at or below 0 never raise the result above
		// its starting 0.
		for (PublicReportBO bo : getRecords()) {
			if (bo.getReportID() > max) {
				max = bo.getReportID();
			}
		}
		return max;
	}

	private PublicReportBO readRecord(File file) {
		try {
			String content = readFile(file);
			String json = content;
			// saveRecord 在加密失败时保存明文，这里同样在解密失败时按明文读取
			if (!content.trim().startsWith("{")) {
				try {
					json = new DES(1).decrypt(content);
				} catch (Exception e) {
					json = content;
				}
			}
			return parse(json);
		} catch (Exception e) {
			Logger.error(TAG, "读取本地案件失败:" + file.getAbsolutePath(), e);
			return null;
		}
	}

	private static String readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file length. Because read may return fewer bytes than
			// asked, the loop runs until the buffer is full or the stream ends, and only the bytes
			// actually read are kept.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			// Decoded with the platform default charset.
			return new String(data, 0, off);
		} finally {
			in.close();
		}
	}

	private static PublicReportBO parse(String json) throws Exception {
		JSONObject all = new JSONObject(json);
		JSONArray reports = all.getJSONArray("report");
		// Only the first element of "report" is used, and an empty array gives null. A missing
		// "report" key throws, so readRecord also returns null.
		if (reports.length() == 0) {
			return null;
		}
		JSONObject r = reports.getJSONObject(0);
		// Missing keys fall back to defaults: 0 for numbers, "" for most strings, and null for
		// uniqueid.
		PublicReportBO bo = new PublicReportBO(false);
		bo.setUniqueID(r.optString("uniqueid", null));
		bo.setReportID(r.optInt("reportid", 0));
		bo.setTypeID(r.optInt("typeid", 0));
		bo.setStateID(r.optInt("stateid", 0));
		bo.setContent(r.optString("content", ""));
		bo.setPersonName(r.optString("personname", ""));
		bo.setCellPhone(r.optString("cellphone", ""));
		bo.setLatitude(r.optDouble("latitude", 0));
		bo.setLongitude(r.optDouble("lontitude", 0));
		bo.setReportTime(r.optString("reporttime", ""));
		bo.setIsFeedback(r.optInt("isfeedback", 0));
		bo.setCheckOpinion(r.optString("checkopinion", ""));
		bo.setCheckHumanID(r.optInt("checkhumanid", 0));
		bo.setCheckTime(r.optString("checktime", ""));
		bo.setFeedbackContent(r.optString("feedbackcontent", ""));
		bo.setFeedbackHumanID(r.optString("feedbackhuman", ""));
		bo.setFeedbackTime(r.optString("feedbacktime", ""));
		bo.setRecID(r.optInt("recid", 0));
		bo.setLastUpdateTime(r.optString("lastupdatetime", ""));
		bo.setStage(r.optInt("stage", 0));
		bo.setMonth(r.optInt("month", 0));
		bo.setNeedDelete(r.optInt("needDelete", 0));
		bo.setDistrict(r.optString("district", ""));
		bo.setStreet(r.optString("street", ""));
		bo.setMediaPathStr(r.optString("mediaPath", ""));
		bo.setTaskNum(r.optString("taskNum", ""));
		bo.setAnjianAddr(r.optString("anjianAddr", ""));
		bo.setDesc(r.optString("desc", ""));
		bo.setEventTypeID(r.optString("eventTypeID", ""));
		bo.setMainTypeID(r.optString("mainTypeID", ""));
		bo.setSubTypeID(r.optString("subTypeID", ""));
		bo.setVerifyID(r.optInt("verifyID", 0));
		bo.setCertificateNO(r.optString("certificateNO", ""));

		// The media array is optional; without it the case has no attachments.
		JSONArray medias = all.optJSONArray("media");
		if (medias != null) {
			for (int i = 0; i < medias.length(); i++) {
				JSONObject m = medias.getJSONObject(i);
				MultimediaBO media = new MultimediaBO();
				media.setReportID(m.optInt("reportid", 0));
				media.setStage(m.optInt("stage", 0));
				media.setMediaID(m.optInt("mediaid", 0));
				media.setMediaName(m.optString("medianame", null));
				// A media entry without mediatype counts as a photo; TotalParts defaults to 1 and
				// UploadedParts to 0.
				media.setType(m.optInt("mediatype", MultimediaBO.TYPE_PHOTO));
				media.setFile(m.optString("mediapath", ""));
				media.setMediaTime(m.optString("createtime", null));
				media.setTotalParts(m.optInt("TotalParts", 1));
				media.setUploadedParts(m.optInt("UploadedParts", 0));
				switch (media.getType()) {
				case MultimediaBO.TYPE_PHOTO:
					bo.getPhotoList().add(media);
					break;
				case MultimediaBO.TYPE_SOUND:
					bo.getSoundList().add(media);
					break;
				// Any type other than photo or sound goes to the video list.
				default:
					bo.getVideoList().add(media);
					break;
				}
			}
		}
		return bo;
	}
}

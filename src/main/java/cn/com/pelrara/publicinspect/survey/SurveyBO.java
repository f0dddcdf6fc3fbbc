/*
 * Holds one survey read from a map of short string keys, and is Serializable so activities can
 * pass it, or lists of it, through Intent extras. getMapProcessor returns an IMapProcessor whose
 * convert casts its argument to a string map and fills the object field by field. Timestamps
 * arrive as numbers and are stored as formatted date strings.
 */
package cn.com.pelrara.publicinspect.survey;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.im.basetlibrary.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class SurveyBO implements Serializable {

	
	/**
	 * Serialized instances carry this version, so changing it makes previously written forms fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 2l;
	// 调查编号
	private int surveyID;// (调查编号SID)
	// 调查题目
	private String surveyTitle;// (调查题目STT)
	// 调查名称
	private String surveyName;// (调查名称SN)
	// 调查说明
	private String surveyDesc;// (调查说明SD)
	// 城市代码
	private int cityCode;// (城市代码CC)
	// 是否显示
	private int isDisplay;
	// 创建人
	private String createHuman;// (创建人CH)
	// 创建时间
	private String createTime;// (创建时间CT)
	// 开始时间
	private String startTime; // (开始时间ST)
	// 结束时间
	private String endTime;// (结束时间ET)
	// 参与投票人的数量
	private int humanNum;
	// 问题列表
	private ArrayList<SurveyQuestionBO> questionList;
	/**
	 * fromMap fills neither this field nor questionList, so they stay 0 and null unless a setter
	 * is called.
	 */
	private int count;
	private int actionFlag; // 操作标志(AF)

	public int getSurveyID() {
		return surveyID;
	}

	public void setSurveyID(int surveyID) {
		this.surveyID = surveyID;
	}

	public String getSurveyTitle() {
		return surveyTitle;
	}

	public void setSurveyTitle(String surveyTitle) {
		this.surveyTitle = surveyTitle;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}

	public String getSurveyDesc() {
		return surveyDesc;
	}

	public void setSurveyDesc(String surveyDesc) {
		this.surveyDesc = surveyDesc;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public int getIsDisplay() {
		return isDisplay;
	}

	public void setIsDisplay(int isDisplay) {
		this.isDisplay = isDisplay;
	}

	public String getCreateHuman() {
		return createHuman;
	}

	public void setCreateHuman(String createHuman) {
		this.createHuman = createHuman;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getHumanNum() {
		return humanNum;
	}

	public void setHumanNum(int humanNum) {
		this.humanNum = humanNum;
	}

	public ArrayList<SurveyQuestionBO> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(ArrayList<SurveyQuestionBO> questionList) {
		this.questionList = questionList;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getActionFlag() {
		return actionFlag;
	}

	public void setActionFlag(int actionFlag) {
		this.actionFlag = actionFlag;
	}

	public static IMapProcessor<SurveyBO> getMapProcessor() {

		final IMapProcessor<SurveyBO> processor = new IMapProcessor<SurveyBO>() {

			@Override
			public SurveyBO convert(Object o) {
				// A non-Map argument raises ClassCastException here; value types are only checked
				// when the map's values are used.
				return fromMap((Map<String, String>) o);
			}

			public SurveyBO fromMap(Map<String, String> map) {
				SurveyBO bo = new SurveyBO();
				// Numeric fields use the second parseInt argument when the key is absent or
				// unparsable: -1 for SID, CC and HN, 0 for AF.
				bo.setSurveyID(TypeConvert.parseInt(map.get("SID"), -1));
				bo.setSurveyTitle(map.get("STT"));
				bo.setSurveyName(map.get("SN"));
				bo.setSurveyDesc(map.get("SD"));
				bo.setCityCode(TypeConvert.parseInt(map.get("CC"), -1));
				bo.setCreateHuman(map.get("CH"));

				// CT, ST and ET are millisecond counts read as doubles; only a value above 0
				// becomes a Date formatted with DateUtil.FORMAT_YMDHMS. An absent, unparsable,
				// zero or negative value leaves the time string null, so "0" stays null while a
				// positive count becomes its formatted date and time.
				double CT = TypeConvert.parseDouble(map.get("CT"), -1);
				if (CT > 0) {
					// The cast to long drops any fractional milliseconds.
					Date d = new Date((long) CT);
					String strcreateTime = DateUtil.format(d,
							DateUtil.FORMAT_YMDHMS);
					bo.setCreateTime(strcreateTime);
				}

				double ST = TypeConvert.parseDouble(map.get("ST"), -1);
				if (ST > 0) {
					Date d = new Date((long) ST);
					String strstartTime = DateUtil.format(d,
							DateUtil.FORMAT_YMDHMS);
					bo.setStartTime(strstartTime);
				}

				double ET = TypeConvert.parseDouble(map.get("ET"), -1);
				if (ET > 0) {
					Date d = new Date((long) ET);
					String strendTime = DateUtil.format(d,
							DateUtil.FORMAT_YMDHMS);
					bo.setEndTime(strendTime);
				}

				bo.setHumanNum(TypeConvert.parseInt(map.get("HN"), -1));
				bo.setActionFlag(TypeConvert.parseInt(map.get("AF"), 0));
				return bo;
			}
		};

		return processor;
	}

}

/*
 * Holds the logged-in citizen's profile as one serializable object: identity and contact data,
 * district, street and community, credit and volunteer figures, and linked social accounts. Almost
 * every member is a plain accessor. The volunteer application state is the one derived part:
 * setVolInfoStr parses the raw "type_status" string into volInfoMap, and getVolStatus,
 * isCityManagerVol and isWomenFederationVol read only that map, so the string has to go through
 * this setter for those checks to see it.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 当前登录市民的个人信息，由 InfoPersonalDAO 经 Archiver 序列化保存到 infopersonal.dat
 */
public class InfoPersonalBO implements Serializable {
	/**
	 * A fixed serialVersionUID lets saved profiles deserialize as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 5286831504686811868L;

	/** 用户ID */
	private int id;
	/** 昵称 */
	private String name;
	/** 真实姓名 */
	private String humanName;
	/** 手机号 */
	private String telPhone;
	/** 密码 */
	private String password;
	/** 身份证号 */
	private String certificateNo;
	/** 年龄 */
	private String age;
	/** 性别 */
	private String sex;
	/** 出生日期 */
	private String birthday;
	/** 民族（籍贯）ID */
	private String nativeID;
	/** 政治面貌ID */
	private String politycalID;
	/** 通讯地址 */
	private String postAddr;
	/** 邮政编码 */
	private String postCode;
	/** 工作单位 */
	private String unitName;
	/** 职业ID */
	private int jobTypeID;
	/** 职业名称 */
	private String jobTypeName;
	/** 电子邮箱 */
	private String email;
	/** 推荐人手机号 */
	private String commondPhone;
	/** 头像在服务器上的路径 */
	private String headImgPath;
	/** 区县ID */
	private int districtID;
	/** 区县名称 */
	private String districtName;
	/** 街道ID */
	private int streetID;
	/** 街道名称 */
	private String streetName;
	/** 社区ID */
	private int communityID;
	/** 社区名称 */
	private String communityName;
	/** 总积分 */
	private int mark;
	/** 积分排名 */
	private int ranking;
	/** 当前积分 */
	private int curMark;
	/** 已兑换积分 */
	private int excMark;
	/** 志愿者级别 */
	private int level;
	/** 服务年限 */
	private int continueDate;
	/** 是否已签到 */
	private int isSigned;
	/** 志愿者类型ID，逗号分隔 */
	private String volTypes;
	/** 服务内容项ID */
	private String serviceItems;
	/** 服务意向项ID */
	private String serviceIntents;
	/** 服务内容项名称 */
	private String serviceItemName;
	/** 服务意向项名称 */
	private String serviceIntentName;
	/** 微信号 */
	private String weiXinNum;
	/** 微信授权码 */
	private String weiXinCode;
	/** 新浪微博号 */
	private String weiBoSinaNum;
	/** 新浪微博授权码 */
	private String weiBoSinaCode;
	/** 腾讯微博号 */
	private String weiBoTencentNum;
	/** 腾讯微博授权码 */
	private String weiBoTencentCode;
	/** 搜狐微博号 */
	private String weiBoSohuNum;
	/** 搜狐微博授权码 */
	private String weiBoSohuCode;

	/** 志愿者类型：城市管理志愿者 */
	public static final String VOLTYPE_CITYMANAGER = "1";
	/** 志愿者类型：妇联（巾帼）志愿者 */
	public static final String VOLTYPE_WOMENFEDERATION = "2";

	/** 志愿者申请状态：未申请 */
	public static final String STATUS_NOTAPPLY = "0";
	/** 志愿者申请状态：待审核 */
	public static final String STATUS_APPLY = "1";
	/** 志愿者申请状态：审核通过 */
	public static final String STATUS_PASS = "2";
	/** 志愿者申请状态：审核未通过 */
	public static final String STATUS_NOPASS = "3";

	/** 志愿者资料信息："类型_状态" 以分号分隔，如 "1_2;2_1" */
	private String volInfoStr = "";
	/** 志愿者资料信息：类型 → 状态 */
	private HashMap<String, String> volInfoMap = new HashMap<String, String>();

	/**
	 * 设置志愿者信息并解析为Map，只保留 "类型_状态" 两段的项
	 */
	public void setVolInfoStr(String volInfoStr) {
		// The raw string is kept exactly as given, null or malformed included, while the map below
		// keeps only the valid pairs.
		this.volInfoStr = volInfoStr;
		// The existing map is cleared rather than replaced, so a reference taken earlier from
		// getVolInfoMap sees the new content; only a null map is replaced.
		if (volInfoMap == null) {
			volInfoMap = new HashMap<String, String>();
		} else {
			volInfoMap.clear();
		}
		// Null or empty input leaves the map empty, so getVolStatus then returns null for every
		// type.
		if (volInfoStr != null && !"".equals(volInfoStr)) {
			// Groups split on ';' and empty ones are skipped: "1_2;;2_1;3;4_1_0" gives the groups
			// "1_2", "2_1", "3" and "4_1_0".
			for (String group : volInfoStr.split(";")) {
				if (group != null && !"".equals(group)) {
					String[] fields = group.split("_");
					// Only groups with exactly two fields count: "3" has one and "4_1_0" has
					// three, so the example yields {1=2, 2=1}. "1_" also has one field, because
					// split drops trailing empty strings.
					if (fields.length == 2) {
						// A repeated type overwrites the earlier entry, so "1_1;1_2" leaves status
						// "2" for type 1.
						volInfoMap.put(fields[0], fields[1]);
					}
				}
			}
		}
	}

	public String getVolInfoStr() {
		return volInfoStr;
	}

	/**
	 * This is the live map: changes made through it alter what getVolStatus reports, and
	 * volInfoStr is not updated.
	 */
	public HashMap<String, String> getVolInfoMap() {
		return volInfoMap;
	}

	/**
	 * 某类型志愿者的申请状态，未申请时为 null
	 */
	public String getVolStatus(String volType) {
		// A type missing from the string also gives null, the same as a null map.
		return volInfoMap == null ? null : volInfoMap.get(volType);
	}

	/**
	 * 是否已通过审核的城市管理志愿者
	 */
	public boolean isCityManagerVol() {
		// True only for status "2": pending "1", rejected "3" and a missing entry all give false,
		// and calling equals on the constant keeps a null status from throwing.
		return STATUS_PASS.equals(getVolStatus(VOLTYPE_CITYMANAGER));
	}

	/**
	 * 是否已通过审核的妇联志愿者
	 */
	public boolean isWomenFederationVol() {
		// The same test for type "2"; with the example above it is false, because type 2 has
		// status "1".
		return STATUS_PASS.equals(getVolStatus(VOLTYPE_WOMENFEDERATION));
	}

	/**
	 * 头像地址（服务器上的路径，由 HomeNewsDAO.getNewsUrl 补全为完整 URL）
	 */
	public String getHttpUrl() {
		// Gives the same headImgPath value as getHeadImgPath, unchanged.
		return headImgPath;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHumanName() {
		return humanName;
	}

	public void setHumanName(String humanName) {
		this.humanName = humanName;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The password is stored as given and is serialized with the rest of the object.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getCertificateNo() {
		return certificateNo;
	}

	public void setCertificateNo(String certificateNo) {
		this.certificateNo = certificateNo;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getNativeID() {
		return nativeID;
	}

	public void setNativeID(String nativeID) {
		this.nativeID = nativeID;
	}

	public String getPolitycalID() {
		return politycalID;
	}

	public void setPolitycalID(String politycalID) {
		this.politycalID = politycalID;
	}

	public String getPostAddr() {
		return postAddr;
	}

	public void setPostAddr(String postAddr) {
		this.postAddr = postAddr;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public int getJobTypeID() {
		return jobTypeID;
	}

	public void setJobTypeID(int jobTypeID) {
		this.jobTypeID = jobTypeID;
	}

	public String getJobTypeName() {
		return jobTypeName;
	}

	public void setJobTypeName(String jobTypeName) {
		this.jobTypeName = jobTypeName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCommondPhone() {
		return commondPhone;
	}

	public void setCommondPhone(String commondPhone) {
		this.commondPhone = commondPhone;
	}

	public String getHeadImgPath() {
		return headImgPath;
	}

	/**
	 * The path set here is what both getHeadImgPath and getHttpUrl return.
	 */
	public void setHeadImgPath(String headImgPath) {
		this.headImgPath = headImgPath;
	}

	public int getDistrictID() {
		return districtID;
	}

	public void setDistrictID(int districtID) {
		this.districtID = districtID;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public int getStreetID() {
		return streetID;
	}

	public void setStreetID(int streetID) {
		this.streetID = streetID;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public int getCommunityID() {
		return communityID;
	}

	public void setCommunityID(int communityID) {
		this.communityID = communityID;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public int getMark() {
		return mark;
	}

	/**
	 * mark, curMark and excMark are each set on their own; this class derives none of them from
	 * the others.
	 */
	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public int getCurMark() {
		return curMark;
	}

	public void setCurMark(int curMark) {
		this.curMark = curMark;
	}

	public int getExcMark() {
		return excMark;
	}

	public void setExcMark(int excMark) {
		this.excMark = excMark;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getContinueDate() {
		return continueDate;
	}

	public void setContinueDate(int continueDate) {
		this.continueDate = continueDate;
	}

	public int getIsSigned() {
		return isSigned;
	}

	public void setIsSigned(int isSigned) {
		this.isSigned = isSigned;
	}

	public String getVolTypes() {
		return volTypes;
	}

	/**
	 * volTypes is separate from volInfoStr: setting it parses nothing and changes neither
	 * volInfoMap nor the volunteer checks.
	 */
	public void setVolTypes(String volTypes) {
		this.volTypes = volTypes;
	}

	public String getServiceItems() {
		return serviceItems;
	}

	/**
	 * IDs and display names are set separately; nothing keeps serviceItems and serviceItemName in
	 * step.
	 */
	public void setServiceItems(String serviceItems) {
		this.serviceItems = serviceItems;
	}

	public String getServiceIntents() {
		return serviceIntents;
	}

	/**
	 * The same holds for serviceIntents and serviceIntentName.
	 */
	public void setServiceIntents(String serviceIntents) {
		this.serviceIntents = serviceIntents;
	}

	public String getServiceItemName() {
		return serviceItemName;
	}

	public void setServiceItemName(String serviceItemName) {
		this.serviceItemName = serviceItemName;
	}

	public String getServiceIntentName() {
		return serviceIntentName;
	}

	public void setServiceIntentName(String serviceIntentName) {
		this.serviceIntentName = serviceIntentName;
	}

	public String getWeiXinNum() {
		return weiXinNum;
	}

	/**
	 * Each account number and its code are separate fields, set one at a time.
	 */
	public void setWeiXinNum(String weiXinNum) {
		this.weiXinNum = weiXinNum;
	}

	public String getWeiXinCode() {
		return weiXinCode;
	}

	public void setWeiXinCode(String weiXinCode) {
		this.weiXinCode = weiXinCode;
	}

	public String getWeiBoSinaNum() {
		return weiBoSinaNum;
	}

	public void setWeiBoSinaNum(String weiBoSinaNum) {
		this.weiBoSinaNum = weiBoSinaNum;
	}

	public String getWeiBoSinaCode() {
		return weiBoSinaCode;
	}

	public void setWeiBoSinaCode(String weiBoSinaCode) {
		this.weiBoSinaCode = weiBoSinaCode;
	}

	public String getWeiBoTencentNum() {
		return weiBoTencentNum;
	}

	public void setWeiBoTencentNum(String weiBoTencentNum) {
		this.weiBoTencentNum = weiBoTencentNum;
	}

	public String getWeiBoTencentCode() {
		return weiBoTencentCode;
	}

	public void setWeiBoTencentCode(String weiBoTencentCode) {
		this.weiBoTencentCode = weiBoTencentCode;
	}

	public String getWeiBoSohuNum() {
		return weiBoSohuNum;
	}

	public void setWeiBoSohuNum(String weiBoSohuNum) {
		this.weiBoSohuNum = weiBoSohuNum;
	}

	public String getWeiBoSohuCode() {
		return weiBoSohuCode;
	}

	/**
	 * Like every other accessor here, this stores the value as given, with no check.
	 */
	public void setWeiBoSohuCode(String weiBoSohuCode) {
		this.weiBoSohuCode = weiBoSohuCode;
	}
}

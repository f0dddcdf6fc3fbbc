/*
 * Holds one user or volunteer record that moves between server responses, the local SQLite
 * volunteer table and the UI. A record is built either from a JSON string through JsonUtil or from
 * a short-keyed string map through the processor returned by getMapProcessor. Through its IDBBO
 * methods it supplies the row values, table name and WHERE clause, and it passes itself to
 * DBBOHandler to be saved or deleted. Only nine fields reach the table; all the others stay in
 * memory or in the serialized form. volInfoStr and volInfoMap are kept in step only when the
 * string is set through setVolInfoStr.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.ContentValues;

import cn.com.pelrara.publicinspect.itf.IDBBO;
import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.dbaccess.DBBOHandler;
import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.basetlibrary.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBO implements IDBBO,Serializable{
	/**
	 * Fixed so that serialized instances stay readable; changing it makes earlier serialized
	 * objects fail to deserialize.
	 */
	private static final long serialVersionUID = 5780197881135790125L;
	public int userID;
	public String userName;
	public String gender,age;
	public String password;
	public String cellPhone;
	public String lastLoginTime;
	public String clientVer;
	public int mark;
	public String imei;
	public String headImgPath,createTime;
	public String remark;
	public String cityCode;
	/**
	 * Set only by UserDAO.getUserListData, and only on the first element of a returned list, from
	 * the response's error description.
	 */
	public int index ;//在所有公众中的排名
	/**
	 * Filled by the map processor from key "RN".
	 */
	public int pos;//在领导中的排行
	/**
	 * Filled by the map processor from key "M", while the total in mark comes from "TM".
	 */
	private int curMark = 0 ;//用户本月的积分
	private String certificateNo;
    private int districtID = 0;//市县ID
    private String districtName = null;
    private int streetID = 0;//街道ID
    private String streetName = null;
    private int communityID = 0;//居委ID
    private String communityName = null;
    /**
     * Starts as an empty string, so initContentValues writes "" for VolTypes unless a caller sets
     * null.
     */
    private String volTypes = "";//志愿者类型
    private int level = 0;//志愿者级别
    private String birthday;
    private String serviceItemName;//服务内容项
    private String serviceIntentName;//服务意向项
    private String serviceItems, serviceIntents;//服务内容项、服务意向项
    private String politycalID;//政治面貌
    private String position;//职务
    private String postAddr;//通讯地址
    private String postCode;//邮政编码
    private String email;//电子邮箱
    private String unitName;//工作单位名称
    private String nativeID;//籍贯
    private String volTypeName;//志愿者类型名称 
    private String voltype;//志愿者类型
    private String identifyID;//身份证
    private String educationID;//学历
    public int grade;//在线积分
	private String humanname;
    /*
     * 志愿者资料信息
     */
    private String volInfoStr = "";
    //志愿者资料信息Map
    private HashMap<String,String> volInfoMap = new HashMap<String, String>();
    private String pinYin = null;//用户姓名拼音
    private int continueDate = 0;//好人/志愿者服务年限 
    private int isSigned = 0;//是否已加入为在册志愿者或好人队伍
    
	/**
	 * Returned by getTableName, so save and delete through DBBOHandler work on this table.
	 */
	public static final String TABLE_VOLUNTEER = "PublicVolunteer";
	/**
	 * Must keep the same names as the keys written in initContentValues, because getQueryColumns
	 * reads back from this list.
	 */
	public static final String[] VOLUNTEER_COLUMNS = {"UserID", "UserName", "CellPhone", "DistrictID", "StreetID", "CommunityID", "VolTypes", "HeadImgPath", "PinYin"};
    
	//在线人群
    public static final short TYPE_RENYUAN = 0;
    //在线组织
    public static final short TYPE_UNIT = 1;
    //在线标记
    public static final short TYPE_TAG = 2;

    //类型
    private int type = 0;

    /**
     * Runs the parser once so that volInfoStr is "" and volInfoMap is empty from the start.
     */
    public UserBO() {
    	setVolInfoStr("");
    }
    
    /**
     * Leaves every other field at its initializer value, so where() gives "UserID=" plus this id
     * until setSaveWhere is called.
     */
    public UserBO(int uId){
    	userID=uId;
    }
    
	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getClientVer() {
		return clientVer;
	}

	public void setClientVer(String clientVer) {
		this.clientVer = clientVer;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getHeadImgPath() {
		return headImgPath;
	}

	public void setHeadImgPath(String headImgPath) {
		this.headImgPath = headImgPath;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getCurMark() {
		return curMark;
	}

	public void setCurMark(int curMark) {
		this.curMark = curMark;
	}

	public String getCertificateNo() {
		return certificateNo;
	}

	public void setCertificateNo(String certificateNo) {
		this.certificateNo = certificateNo;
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

	public String getVolTypes() {
		return volTypes;
	}

	public void setVolTypes(String volTypes) {
		this.volTypes = volTypes;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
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

	public String getServiceItems() {
		return serviceItems;
	}

	public void setServiceItems(String serviceItems) {
		this.serviceItems = serviceItems;
	}

	public String getServiceIntents() {
		return serviceIntents;
	}

	public void setServiceIntents(String serviceIntents) {
		this.serviceIntents = serviceIntents;
	}

	public String getPolitycalID() {
		return politycalID;
	}

	public void setPolitycalID(String politycalID) {
		this.politycalID = politycalID;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPostAddr(String postAddr) {
		this.postAddr = postAddr;
	}

	public String getPostAddr() {
		return postAddr;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getNativeID() {
		return nativeID;
	}

	public void setNativeID(String nativeID) {
		this.nativeID = nativeID;
	}

	public String getVolTypeName() {
		return volTypeName;
	}

	public void setVolTypeName(String volTypeName) {
		this.volTypeName = volTypeName;
	}

	public String getVoltype() {
		return voltype;
	}

	public void setVoltype(String voltype) {
		this.voltype = voltype;
	}

	public String getIdentifyID() {
		return identifyID;
	}

	public void setIdentifyID(String identifyID) {
		this.identifyID = identifyID;
	}

	public void setEducationID(String educationID) {
		this.educationID = educationID;
	}

	public String getEducationID() {
		return educationID;
	}
	
	public void setContinueDate(int continueDate) {
		this.continueDate = continueDate;
	}

	public int getContinueDate() {
		return continueDate;
	}

	public void setIsSigned(int isSigned) {
		this.isSigned = isSigned;
	}

	public int getIsSigned() {
		return isSigned;
	}

	/**
	 * 设置志愿者信息并解析为Map
	 * @param volInfoStr
	 */
    public void setVolInfoStr(String volInfoStr) {
		this.volInfoStr = volInfoStr;
		// The map is recreated if it is null and emptied otherwise, so entries from an earlier
		// string never survive a new call.
		if(volInfoMap == null)
		{
			volInfoMap = new HashMap<String, String>();
		}
		else
		{
			volInfoMap.clear();
		}
		// A null or empty string leaves the map empty but is still stored as volInfoStr.
		if(volInfoStr != null && !"".equals(volInfoStr))
		{
			volInfoMap.clear();
			//分割成志愿者信息分组
			String groupStr[] = volInfoStr.split(";");
			int i,count = groupStr.length;
			//单个志愿者信息字段分割
			String fieldStr[];
			for(i = 0;i<count;i++)
			{
				// Empty groups, such as the one a trailing ';' produces, are skipped.
				if(groupStr[i] != null && !"".equals(groupStr[i]))
				{
					fieldStr = groupStr[i].split("_");
					// Only groups that split into exactly two parts are kept: "1_2;3_4;5;a_b_c"
					// gives {1=2, 3=4}. If a key repeats, the later value wins, so "1_0;1_1" gives
					// {1=1}.
					if(fieldStr.length == 2)
					{
						volInfoMap.put(fieldStr[0], fieldStr[1]);
					}
				}
			}
		}
	}
	/**
	 * 获取志愿者信息
	 * @return
	 */
	public String getVolInfoStr() {
		return volInfoStr;
	}
	
	/**
	 * Returns the live map, so changes to it are not reflected in volInfoStr and are lost at the
	 * next setVolInfoStr.
	 */
	public HashMap<String, String> getVolInfoMap() {
		return volInfoMap;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getPinYin() {
		return pinYin;
	}

	/**
     * 设置类型
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

	@Override
	public ContentValues initContentValues(boolean that) {
        ContentValues values = new ContentValues();
        values.put("UserID", userID);
        values.put("UserName", userName);
        values.put("CellPhone", cellPhone);
        values.put("DistrictID", districtID);
        values.put("StreetID", streetID);
        values.put("CommunityID", communityID);
        values.put("VolTypes", volTypes);
        values.put("HeadImgPath", headImgPath);
        values.put("PinYin", pinYin);
        return values;
	}

    /**
     * When non-null, this replaces the default UserID condition in where() and so in the
     * no-argument delete().
     */
    private String saveWhere = null;
	@Override
	public String where() {
		// With userID 42 and no saved clause this yields "UserID=42".
		return saveWhere == null ? "UserID="+userID : saveWhere;
	}

	/**
	 * Passing null restores the default UserID condition.
	 */
	public void setSaveWhere(String where){
		saveWhere = where;
	}
	@Override
	public String getTableName() {
		return TABLE_VOLUNTEER;
	}

	@Override
	public String[] getQueryColumns() {
		// Builds a fresh array on each call, so a caller can change the result without touching
		// VOLUNTEER_COLUMNS.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < VOLUNTEER_COLUMNS.length; i++) {
			list.add(VOLUNTEER_COLUMNS[i]);
		}
		return list.toArray(new String[0]);
	}

	/**
	 * The lock is this instance, so only concurrent saves of the same object are serialized;
	 * isReplace is passed on unchanged.
	 */
	public synchronized boolean save(boolean isReplace)
	{
		return DBBOHandler.save(this, isReplace);
	}

	public  boolean delete(String where)
	{
		// Uses the clause given by the caller, not where(), so setSaveWhere has no effect here.
		return DBBOHandler.delete(this, where);
	}
	
	public boolean delete()
	{
		// Goes through where(), so a clause set by setSaveWhere takes priority over the UserID
		// match.
		return delete(where());
	}
	public String getHumanname() {
		return humanname;
	}

	public void setHumanname(String humanname) {
		this.humanname = humanname;
	}

    /**
     * json转用户实体
     * @param jsonObj
     * @return
     */
    public static UserBO getUsreBO(String jsonObj){
        // Returns whatever JsonUtil builds for UserBO from the JSON text; the short-key map format
        // handled below is a separate path.
        return (UserBO) JsonUtil.getObject(jsonObj, UserBO.class);
    }
    
	 //转换map为实体对象
	public static IMapProcessor<UserBO> getMapProcessor() {
		// A raw IMapProcessor is returned. convert casts its argument to a String map, so any
		// other input throws ClassCastException.
		return new IMapProcessor() {

			@Override
			public Object convert(Object obj) {
				return fromMap((Map<String, String>) obj);
			}

			public UserBO fromMap(Map<String, String> map) {
				UserBO user = new UserBO();
				// Each numeric key is parsed with 0 passed as the fallback value.
				user.setUserID(TypeConvert.parseInt(map.get("UD"),0));
				user.setUserName(map.get("UN"));
				user.setGender(map.get("G"));
				user.setCellPhone(map.get("CP"));
				user.setLastLoginTime(map.get("LLT"));
				// "M" fills the monthly curMark and "TM" fills mark further down; the two must not
				// be swapped.
				user.setCurMark(TypeConvert.parseInt(map.get("M"),0));
				user.setGrade(TypeConvert.parseInt(map.get("GD"),0));
				user.setHeadImgPath(map.get("HIMG"));
				
				user.setRemark(map.get("R"));
				//创建时间：long型时间转换为标准格式
				double time = TypeConvert.parseDouble(map.get("CT"), -1.0);
				if(time>0){
					String createTime = DateUtil.format(new Date((long) time),DateUtil.FORMAT_YMDHMS);
					user.setCreateTime(createTime);
				}
				//在线积分排名
				user.setPos(TypeConvert.parseInt(map.get("RN"),0));
				//总积分
				user.setMark(TypeConvert.parseInt(map.get("TM"),0));
				//身份证号
				user.setCertificateNo(map.get("CNO"));
				//密码
				user.setPassword(map.get("PWD"));
				//志愿者标记
				user.setIsSigned(TypeConvert.parseInt(map.get("ISS"),0));
				//年龄、性别
				user.setAge(map.get("AGE"));
				// "G" takes priority, and "SEX" is used only when "G" is absent or empty.
				if(user.getGender() ==null || "".equals(user.getGender())){
					user.setGender(map.get("SEX"));
				}
				//级别
				user.setLevel(TypeConvert.parseInt(map.get("LV"),0));
				//姓名
				user.setHumanname(map.get("HN"));
				//好人/志愿者服务年限
				user.setContinueDate(TypeConvert.parseInt(map.get("CTNDATE"),0));
				// 志愿者类型：按类型查询本地义工表时用
				user.setVolTypes(TypeConvert.parseString(map.get("volTypes"), ""));
				// 志愿者资料信息："类型_状态;…"
				user.setVolInfoStr(TypeConvert.parseString(map.get("volInfoStr"), ""));
				// 所在区、街道、社区
				user.setDistrictID(TypeConvert.parseInt(map.get("districtID"),0));
				user.setStreetID(TypeConvert.parseInt(map.get("streetID"),0));
				user.setCommunityID(TypeConvert.parseInt(map.get("communityID"),0));
				// 志愿者资料：生日、籍贯、政治面貌、通讯地址、邮编、单位、职务、邮箱、服务内容与意向
				user.setBirthday(map.get("birthday"));
				user.setNativeID(map.get("nativeID"));
				user.setPolitycalID(map.get("politycalID"));
				user.setPostAddr(map.get("postAddr"));
				user.setPostCode(map.get("postCode"));
				user.setUnitName(map.get("unitName"));
				user.setPosition(map.get("position"));
				user.setEmail(map.get("email"));
				user.setServiceItems(map.get("serviceItems"));
				user.setServiceIntents(map.get("serviceIntents"));
				return user;
			}

		};

	}

}

/*
 * Keeps the signed-in user's personal record in three local stores and talks to the server about
 * that user. The SQLite table InfoPerson holds a single row keyed by UnitID 1, a serialized
 * InfoPersonalBO lives in infopersonal.dat, and a set of shared-preference keys is wiped on
 * logout. The static request methods each build a gb2312 XML body, log it with the password
 * masked, send it through DataAccessFacade, and turn the server's error code into a string or
 * object the caller can test. Instance methods share the db and personalBo fields, so the last
 * query's result stays on the object between calls.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.util.Archiver;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.List;

/**
 *@类型名称：InfoPersonalDAO
 *@功能描述：个人信息数据层访问服务
 *
 */
@SuppressLint("ParserError")
public class InfoPersonalDAO {
	/**
	 * Holds the 29 keys stored under the "SP_USER_INFO" preference group; clearInfoPerson sizes
	 * its value array to this count, so adding a key here also means growing that array.
	 */
	private static  String [] sharedPrefKeys={"USER_INFO_NAME",
		"USER_INFO_PHONE",
		"USER_INFO_CERTIFICATENO",
		"USER_INFO_MARK",
		"USER_INFO_RANK",
		"USER_INFO_CURMARK",
        "USER_INFO_EXCMARK",
        "USER_INFO_AGE",
        "USER_INFO_SEX",
        "USER_INFO_DISTRICTID",
        "USER_INFO_STREETID",
        "USER_INFO_COMMUNITYID",
        "USER_INFO_HEADIMGPATH",
        "USER_INFO_VOLTYPES",
        "USER_INFO_ID",
        "USER_INFO_NATION",
        "USER_INFO_BIRTHDAY",
        "USER_INFO_POLITYCALID",
        "USER_INFO_POSTADDR",
        "USER_INFO_POSTCODE",
        "USER_INFO_UNITNAME",
        "USER_INFO_POSITION",
		"USER_INFO_EMAIL",
        "USER_INFO_SERVICEITEMS",
        "USER_INFO_SERVICEINTENTS",
        "USER_INFO_VOLTYPENAME",
        "USER_INFO_SERVICEITEMNAME",
        "USER_INFO_SERVICEINTENTNAME",
		"USER_INFO_HUMANNAME"
	};
	//手机号已注册错误码
	public static final int   ERROR_TEL_REGISTERED=1;
	
	//证件号码已注册错误码
	public static final int ERROR_CERTIFICATENO_REGISTERED=2;
	public static final String TABLE_NAME="InfoPerson";
	/**
	 * Read back by column index in queryCurinfoPersonalback, so index 0 is UnitID, 1 is PersonName
	 * and 14 is ExcMark; reordering this array shifts every value into the wrong setter.
	 */
	public static final String COLS_PERSON[]={
				 "UnitID",
				 "PersonName",
				 "PersonTel",
				 "PersonWeiXin",
				 "PersonWeiXinCode",
				 "PersonWeiBoSina",
				 "PersonWeiBoSinaCode",
				 "PersonWeiBoTencent",
				 "PersonWeiBoTencentCode",
				 "PersonWeiBoSohu",
				 "PersonWeiBoSohuCode",
				 "Mark",
				 "Ranking",
				 "CurMark",
				 "ExcMark"};
	/**
	 * Reassigned from DBOpenHelper at the start of each database method rather than opened once
	 * per object.
	 */
	private SQLiteDatabase db;
	/**
	 * Keeps the last row read, so it survives into later queries on the same instance.
	 */
	private InfoPersonalBO   personalBo;
	/**
	 *函数名称:queryCurinfoPersonalback
	 *功能描述:返回本机数据库保存的个人信息
	 *参数:无
	 *返回值:个人信息结构体，没有记录时可能为空
	 */
	public InfoPersonalBO queryCurinfoPersonalback(){		
		Cursor cursor=null;
		try{
			db = DBOpenHelper.getWritableDatabase();
			cursor=db.query(TABLE_NAME, COLS_PERSON, null,
					null, null, null, "UnitId");
			// Each row overwrites personalBo, so with rows ordered by UnitId the highest UnitID
			// wins; with no rows the field keeps whatever it held before, which is null on a fresh
			// instance.
			while (cursor.moveToNext()) {
				personalBo=new InfoPersonalBO();
				// The UnitID column, normally 1 because every write uses that key, becomes the
				// record's id.
				personalBo.setId(cursor.getInt(0));
				personalBo.setName(cursor.getString(1));
				personalBo.setTelPhone(cursor.getString(2));
				personalBo.setWeiXinNum(cursor.getString(3));
				personalBo.setWeiXinCode(cursor.getString(4));
				personalBo.setWeiBoSinaNum(cursor.getString(5));
				personalBo.setWeiBoSinaCode(cursor.getString(6));
				personalBo.setWeiBoTencentNum(cursor.getString(7));
				personalBo.setWeiBoTencentCode(cursor.getString(8));
				personalBo.setWeiBoSohuNum(cursor.getString(9));
				personalBo.setWeiBoSohuCode(cursor.getString(10));
				personalBo.setMark(cursor.getInt(11));
				personalBo.setRanking(cursor.getInt(12));
				personalBo.setCurMark(cursor.getInt(13));
				personalBo.setExcMark(cursor.getInt(14));
			}
		}
		catch(Exception e){
			Logger.error("[InfoPersonalDAO]", "[queryCurinfoPersonal]", e);
		}
		finally{
			if(cursor!=null)
				cursor.close();
		}
		return personalBo;
	}
	/**
	 *函数名称:saveInfoPersonback
	 *功能描述:保存个人信息到数据库
	 *@param:data 个人信息结构体
	 *@return:data为空时返回false，否则返回true；
	 */
	public boolean saveInfoPersonback(InfoPersonalBO data){
		Cursor cursor = null;
		boolean isSuccess = true;
	    if(data==null)
	    	return false;
		try{
			db = DBOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Every save uses UnitID 1, the same key that updateInfoPersonback's WHERE clause
			// targets. CurMark and ExcMark are not written here, so they stay empty until set
			// another way.
			values.put("UnitID",1); 
			values.put("PersonName",data.getName());
			values.put("PersonTel",data.getTelPhone());
			values.put("PersonWeiXin",data.getWeiXinNum());
			values.put("PersonWeiBoSina",data.getWeiBoSinaNum());
			values.put("PersonWeiBoSinaCode",data.getWeiBoSinaCode());
			values.put("PersonWeiBoTencent",data.getWeiBoTencentNum());
			values.put("PersonWeiBoTencentCode",data.getWeiBoTencentCode());
			values.put("PersonWeiBoSohu",data.getWeiBoSohuNum());
			values.put("PersonWeiBoSohuCode",data.getWeiBoSohuCode());
			values.put("PersonWeiXinCode",data.getWeiXinCode());
			values.put("Mark",data.getMark());
			values.put("Ranking",data.getRanking());
			db.insert(TABLE_NAME, null, values);
		}
		catch(Exception e){
			Logger.error("[InfoPersonalDAO]","[saveInfoPerson]",e);
		}
		finally{
			if(cursor != null)
				cursor.close();;
		}
		return isSuccess;
	}
	/*
	 *函数名称:updateInfoPersonback
	 *功能描述:更新个人信息，没有记录时插入
	 *参数:key 字段名
	 *参数:value 字段值
	 *返回值:总是返回true；
	 */
	public boolean updateInfoPersonback(String key, String value){
		Cursor cursor = null;
		boolean isSuccess = true;
		try{
			ContentValues values = new ContentValues();
			db = DBOpenHelper.getWritableDatabase();
			cursor = db.query(TABLE_NAME, COLS_PERSON, null,
					 null, null, null, "UnitId");
			// Any existing row means the single record is updated in place; an empty table falls
			// through to the insert branch.
			if (cursor!=null&&cursor.moveToNext()) {
				values.put(key, value);
				String sql="";
				Object[] bindArgs = new Object[0];
				// Mark and Ranking are integer columns, so the text is parsed first, with a
				// fallback of 0; for example, "12" is written as 12 and "abc" as 0.
				if(key.equals("Mark")||key.equals("Ranking"))
					sql = String.format("update InfoPerson set %s=%d where UnitID=%d",key,TypeConvert.parseInt(value, 0),1);
				else{
					// Other columns get the value through a bound "?" argument, so quotes in the
					// text do not end the statement.
					sql = String.format("update InfoPerson set %s=? where UnitID=%d",key,1);
					bindArgs = new Object[]{value};
				}
				db.execSQL(sql, bindArgs); 
				
			}
			else if(cursor != null){
				// Creates the row with just this one column plus UnitID 1, so later calls take the
				// update path.
				values.put(key, value);
				values.put("UnitID",1);
				db.insert(TABLE_NAME, null, values);
			}
			
		}
		catch(Exception e){
			Logger.error("[InfoPersonalDAO]","[updateInfoPerson]",e);
		}
		finally{
			if(cursor != null)
				cursor.close();;
		}
		return isSuccess;
		
	}
	public static String setCommunityInfoToServer(InfoPersonalBO data){
		StringBuilder sb = new StringBuilder();
		// Every request body declares gb2312 encoding, and values pass through escapeXml before
		// they are embedded.
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request><product name='11'/><function name='submitCommunityInfo'/>");
		sb.append("<params>");		
		sb.append("<cellPhone>").append(escapeXml(data.getTelPhone())).append("</cellPhone>");
		sb.append("<districtID>").append(escapeXml(data.getDistrictID())).append("</districtID>");
		sb.append("<streetID>").append(escapeXml(data.getStreetID())).append("</streetID>");
		sb.append("<communityID>").append(escapeXml(data.getCommunityID())).append("</communityID>");
		sb.append("</params></request>");
		String retStr = sb.toString();
		Logger.info("[InfoPersonalDAO]", "请求信息为：" + retStr);
		CommonResult result = DataAccessFacade.getInstance().requestServer(retStr);
		// The caller gets the server's error code as text, for example "0", or null when no result
		// came back.
		if(result  != null)
			return "" + result.getErrorCode();
		else return null;
	}
	
	//密码修改
	public static String setPwd(InfoPersonalBO data){
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request><product name='11'/><function name='userManage'/>");
		sb.append("<params>");		
		sb.append("<personName>").append(escapeXml(data.getName())).append("</personName>");
		sb.append("<cellPhone>").append(escapeXml(data.getTelPhone())).append("</cellPhone>");
		sb.append("<password>").append(escapeXml(data.getPassword())).append("</password>");
		sb.append("<certificateNo>").append(escapeXml(data.getCertificateNo())).append("</certificateNo>");
		// actionType is fixed at 2 here; userManage sends the same request with the type passed
		// in.
		sb.append("<actionType>").append(2).append("</actionType>");
		sb.append("</params></request>");
		String retStr = sb.toString();
		Logger.info("[InfoPersonalDAO]", "请求信息为：" + maskPassword(retStr));
		CommonResult result = DataAccessFacade.getInstance().requestServer(retStr);
		// A code of 3 maps to the literal "sucess", 0 maps to "none", and any other code or a
		// missing result gives null.
		if(result != null&&result.getErrorCode()==3)
			return "sucess";
		else if(result != null&&result.getErrorCode()==0)
			return "none";
		else{
			if(result == null)
				Logger.error("[InfoPersonalDAO]","NewUser 上传失败:" + result);
			return null;
		}
	}

	public static String userManage(InfoPersonalBO data,int actionType){
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request><product name='11'/><function name='userManage'/>");
		sb.append("<params>");		
		sb.append("<personName>").append(escapeXml(data.getName())).append("</personName>");
		sb.append("<cellPhone>").append(escapeXml(data.getTelPhone())).append("</cellPhone>");
		sb.append("<password>").append(escapeXml(data.getPassword())).append("</password>");
		sb.append("<certificateNo>").append(escapeXml(data.getCertificateNo())).append("</certificateNo>");
		sb.append("<actionType>").append(actionType).append("</actionType>");
		sb.append("</params></request>");
		String retStr = sb.toString();
		Logger.info("[InfoPersonalDAO]", "请求信息为：" + maskPassword(retStr));
		CommonResult result = DataAccessFacade.getInstance().requestServer(retStr);
		// The codes are checked in order: 4 returns the server's own error description, 3 or 5
		// returns "success", 0 returns "fail", and anything else, including no result, returns
		// null.
		if(result != null&&result.getErrorCode()==4)
			return result.getErrorDesc();
		else if(result != null&&result.getErrorCode()==3)
			return "success";
		else if(result != null&&result.getErrorCode()==5)
			return "success";
		else if(result != null&&result.getErrorCode()==0)
			return "fail";
		else{
			if(result == null)
				Logger.error("[InfoPersonalDAO]","NewUser 上传失败:" + result);
			return null;
		}
	}
	
	public static UserBO userLogin(InfoPersonalBO data){
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request><product name='11'/><function name='getPublicUser'/>");
		sb.append("<params>");		
		// The phone number is the lookup key, and the request asks for the first page of up to 10
		// matches.
		sb.append("<extendIn>").append(escapeXml(data.getTelPhone())).append("</extendIn>");
		sb.append("<pageNo>").append(1).append("</pageNo>");
		sb.append("<pageRecCount>").append(10).append("</pageRecCount>");
		sb.append("</params></request>");
		String retStr = sb.toString();
		Logger.info("[InfoPersonalDAO]", "请求信息为：" + retStr);
		CommonResult result = DataAccessFacade.getInstance().requestServer(retStr);
		ArrayList<UserBO> retData=new ArrayList<UserBO>();
		if(result != null&&result.getErrorCode()==CommonResult.CODE_SUCCESS)
		{
			List<UserBO> bolist= null;
			// The list is parsed differently depending on the isZY setting: as named "UserBO"
			// objects normally, or through UserBO's map processor otherwise.
			if(!SysConfig.isZY()){
				bolist = (ArrayList<UserBO>)result.getBoList("UserBO");
			}else{
				 bolist = result.getDataList(UserBO.getMapProcessor());
			}
			// Only the first match is returned; an empty or missing list gives null, the same as a
			// failed request.
			if(bolist!=null&&bolist.size()>0)
				return bolist.get(0);
			else
			 return null;
		}
		else
			return null;
	}
	/**
	 *函数名称:queryCurinfoPersonal
	 *功能描述:返回本机文件保存的个人信息
	 *参数:无
	 *返回值:如果没有保存则返回新的空个人信息，否则返回个人信息结构体
	 */
	public static InfoPersonalBO queryCurinfoPersonal(){	
		InfoPersonalBO infoPersonalBO=null;
		try {
			// Any read or cast failure is caught and ignored, so a missing or corrupt file behaves
			// like an empty record.
			infoPersonalBO=(InfoPersonalBO)Archiver.unarchiveFromFile(Directory.CACHE_PATH+"infopersonal.dat");
		} catch (Exception e) {
		}
		
		if(infoPersonalBO==null){
			infoPersonalBO=new InfoPersonalBO();
		}
		return infoPersonalBO;
	}
	
	/**
	 *函数名称:saveInfoPerson
	 *功能描述:保存个人信息
	 *@param:data 个人信息
	 *@return:是否保存成功，true=成功，否则=false；
	 */
	public boolean saveInfoPerson(InfoPersonalBO data){
		    
		    if(data==null)
		    	return false;
		    else{
		    	// Overwrites the same file that queryCurinfoPersonal reads, and returns the
		    	// archiver's success flag.
		    	return Archiver.archiveToFile(data, Directory.CACHE_PATH+"infopersonal.dat");	    	
		    }
	}
	
	
	public static void clearInfoPerson(){
		// Holds 29 null entries, one for each key in sharedPrefKeys.
		String [] newVal=new String[29];
		SharedPrefTool.setValueArray("SP_USER_INFO", sharedPrefKeys, newVal);
		InfoPersonalDAO infoPersonalDAO=new  InfoPersonalDAO();
		InfoPersonalBO curPersonInfo=new InfoPersonalBO();
		// Archiving a fresh empty record means queryCurinfoPersonal afterwards returns blank
		// fields instead of the previous user's data.
		infoPersonalDAO.saveInfoPerson(curPersonInfo);
	}
	
	
	
	private static String xmlTextElement(String name,String value){
		// Drops the whole element when the value is null, empty, or the text "null" in any case.
		// Callers that prefix with "" rely on this: ""+null becomes "null", which is then omitted.
		if(value==null||value.length()==0||value.equalsIgnoreCase("null"))
			return "";
		return "<"+name+">"+escapeXml(value)+"</"+name+">";
		
	}
	private static String escapeXml(Object value){
		// String.valueOf lets any object be passed, and htmlEncode turns characters such as < and
		// & into entities so they cannot break the XML.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	private static String maskPassword(String request){
		// Replaces the password text in the copy that is logged, so "<password>abc</password>" is
		// logged as "<password>******</password>"; the request that is sent is not changed.
		return request.replaceAll("<password>[^<]*</password>", "<password>******</password>");
	}
	/**
	 * Zero is treated as unset, so an age of 0 is never sent (the gender goes as text: "0" is 女).
	 */
	private static String xmlIntElement(String name,int value){
		if(value==0)
			return "";
		return "<"+name+">"+value+"</"+name+">";  
	}
	
	public static String setNewUserToServer(InfoPersonalBO data){
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request><product name='11'/><function name='publicNewUser'/>");
		sb.append("<params>");		
		sb.append(xmlTextElement("personName", data.getName()));
		sb.append(xmlTextElement("cellPhone",data.getTelPhone()));
		sb.append(xmlTextElement("password",data.getPassword()));
		// A non-numeric or blank age parses to 0, which xmlIntElement then leaves out.
		sb.append(xmlIntElement("age",TypeConvert.parseInt(data.getAge(), 0)));
		sb.append(xmlTextElement("gender",data.getSex()));
		sb.append(xmlTextElement("volTypes",data.getVolTypes()));
		sb.append(xmlTextElement("certificateNo",data.getCertificateNo()));
		sb.append(xmlTextElement("recommendTel",data.getCommondPhone()));
		sb.append(xmlTextElement("nativeID",data.getNativeID()));
		sb.append(xmlTextElement("birthday",data.getBirthday()));
		sb.append(xmlTextElement("politycalID",data.getPolitycalID()));
		sb.append(xmlTextElement("postAddr",data.getPostAddr()));
		sb.append(xmlTextElement("postCode",data.getPostCode()));
		sb.append(xmlTextElement("unitName",data.getUnitName()));
		// The empty-string prefix turns the value into text, so a null job type or area ID becomes
		// "null" and is skipped by xmlTextElement.
		sb.append(xmlTextElement("position",""+data.getJobTypeID()));
		// Sends the certificate number a second time under the identifyID tag.
		sb.append(xmlTextElement("identifyID",data.getCertificateNo()));
		sb.append(xmlTextElement("email",data.getEmail()));
		sb.append(xmlTextElement("serviceItems",data.getServiceItems()));
		sb.append(xmlTextElement("serviceIntents",data.getServiceIntents()));
		sb.append(xmlTextElement("districtID",""+data.getDistrictID()));
		sb.append(xmlTextElement("streetID",""+data.getStreetID()));
		sb.append(xmlTextElement("communityID",""+data.getCommunityID()));
		sb.append(xmlTextElement("humanName",data.getHumanName()));
		sb.append("</params></request>");
		String retStr = sb.toString();
		Logger.info("[InfoPersonalDAO]", "请求信息为：" + maskPassword(retStr));
		CommonResult result = DataAccessFacade.getInstance().requestServer(retStr);
		// On success the caller gets the server's result string. Code 1 (phone already registered)
		// gives "already", code 2 (certificate already registered) gives "2", and any other code
		// or no result gives null.
		if(result  != null&&result.getErrorCode()==CommonResult.CODE_SUCCESS)
			return result.getResultStr();

		else{
			
			if(result != null&&result.getErrorCode()==ERROR_TEL_REGISTERED)
			return "already";
			else if(result != null&&result.getErrorCode()==ERROR_CERTIFICATENO_REGISTERED)
			return "2";
			else{
				if(result == null)
					Logger.error("[InfoPersonalDAO]","NewUser 上传失败:" + result);
				return null;
			}
		}
	}
	 
	 /**
	 * 请求手机验证码
	 * 
	 * @param phoneNum 手机号
	 * @return 请求结果
	 */
	public static CommonResult  requestIdentify(String phoneNum){
		String url=SysConfig.getServerURL();
		
		if(!SysConfig.isZY()){
			if(url.lastIndexOf("/")==url.length()-1){
				url=url+"sendIdentifyCode?phoneNum="+phoneNum+"&corName=nbsmt";
				
			}else{
				url=url+"/"+"sendIdentifyCode?phoneNum="+phoneNum+"&corName=nbsmt";
			}
		}else{
			// In isZY mode no server URL is used; only the query string is posted.
			url="reqType=sendIdentifyCode&phoneNum="+phoneNum+"&corName=nbsmt";
		}
		CommonResult rst = DataAccessFacade.getInstance().postData(
				url,
				null,
				true);
		return rst;
	
	}
	
	
	//签到
	public static CommonResult signIn(String cellPhone){
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request><product name='11'/><function name='signIn'/>");
		sb.append("<params>");
		sb.append("<cellPhone>").append(escapeXml(cellPhone)).append("</cellPhone>");
		sb.append("</params></request>");
		String retStr = sb.toString();
		Logger.info("[InfoPersonalDAO]", "请求信息为：" + retStr);
		// Unlike the other requests, this one returns the raw result, so the caller must check for
		// null and read the error code itself.
		return DataAccessFacade.getInstance().requestServer(retStr);
		 
	}
	
	public static  String getIDStr(){
		InfoPersonalDAO infoPersonalDAO=new  InfoPersonalDAO();
		// Reads the file-backed record, not the SQLite row, so the ID comes from infopersonal.dat
		// or from a fresh empty record when that file cannot be read.
		InfoPersonalBO curPersonInfo=infoPersonalDAO.queryCurinfoPersonal();
		return curPersonInfo.getId()+"";
	}
}

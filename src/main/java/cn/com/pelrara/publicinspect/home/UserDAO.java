/*
 * Loads users from the local PublicUser table and requests paged public-user lists from the
 * server. The static queries read rows sorted by mark descending and copy each column by position
 * into a UserBO. The instance method builds an XML request, sends it through DataAccessFacade, and
 * turns the reply into UserBOs either by class name or through UserBO's map processor, depending
 * on SysConfig.isZY(). Failures are logged: local reads then return the rows collected so far, and
 * server reads return null.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库交互
 * 
 */
public class UserDAO {
	private static String logTag = "[UserDAO]";
	/**
	 * Reassigned on each query and shared by all callers.
	 */
	private static SQLiteDatabase db;
	/**
	 * Sent as pageRecCount and used as the divisor that turns a record position into a page
	 * number.
	 */
	public static final int BUFFER_NUM = 10;//max num of one page.
    public static final int START_NUM = 1;
	/**
	 * 用户字段
	 */
	public static final String[] COLS_USER = {
		"USERID" ,
		"USERNAME",
		"GENDER",
		"PWD",
		"CELLPHONE",
		"LASTLOGINTIME",
		"CLIENTVER",
		"MARK",
		"GRADE",
		"IMEI",
		"HEADIMG",
		"CREATETIME",
		"REMARK"//用户描述备注字段 
	};
	/**
	 * 用户表
	 */
	private static String tableName = "PublicUser";
	
	/**
	 * 读取积分排行前5的用户
	 * @return
	 */
    public static ArrayList<UserBO> getUserMarkList(){
		// Passed to SQLite as LIMIT, so only the five highest marks are returned.
		String limit = "5";
		return queryUserList(limit);
    }
    public static ArrayList<UserBO> getAllUserList(){
		// A null limit means no LIMIT clause, so every row is read.
		String limit = null;
		return queryUserList(limit);
    }
    public static final String ORDER_BY = "mark desc";
    private static ArrayList<UserBO> queryUserList(String limit){
    	ArrayList<UserBO> userList = new ArrayList<UserBO>();
    	Cursor cur = null;
    	try{
    		db = DBOpenHelper.getWritableDatabase();
    		String selection = null;
    		// The cursor indexes below follow the order of COLS_USER, so a column must be added or
    		// moved in both places.
    		cur = db.query(tableName, COLS_USER, selection, null, null, null,ORDER_BY, limit);
    		while(cur.moveToNext()){
    			UserBO user = new UserBO();
    			user.userID = cur.getInt(0);
    			user.userName = cur.getString(1);
    			user.gender = cur.getString(2);
    			user.password = cur.getString(3);
    			user.cellPhone = cur.getString(4);
    			user.lastLoginTime = cur.getString(5);
    			user.clientVer = cur.getString(6);
    			user.mark = cur.getInt(7);
    			user.grade = cur.getInt(8);
    			user.imei = cur.getString(9);
    			user.headImgPath = cur.getString(10);
    			user.createTime = cur.getString(11);
    			user.remark = cur.getString(12);
    			userList.add(user);
    		}
    	}catch(Exception e){
    		// Any failure, including a bad column, ends the loop; the rows read so far are
    		// returned, so the result is never null.
    		Logger.error(logTag, "[getUserList]", e);
    	}finally{
    		if(cur != null){
    			cur.close();
    		}
    	}
		return userList;
    	
    }
    /************************************************ 公众排名 ****************************************************/
    protected ProgressDialog mProgressDialog = null;// 通用等待框
    
  //返回接口
	public List<UserBO> getUserListData(String orderBy, int pageNum, int curPage, String extendIn) {
		return getUserListData(orderBy, pageNum, curPage, extendIn, 0);
	}
    /**
     * 获取公众信息
     * @return
     */
    public List<UserBO> getUserListData(String orderBy, int pageNum, int curPage, String extendIn, int userTypeID) {
    	List userList = null;
    	StringBuilder sb = new StringBuilder();

		// Converts a 1-based record position to a page number: 1 to 10 give 1, 11 gives 2, and 21
		// gives 3. A value of 0 also gives 1 because int division truncates toward zero. curPage
		// is not used.
		int pageNo = (pageNum - 1) / BUFFER_NUM + 1;
		// orderBy and extendIn are inserted into the XML as they are, with only null replaced by
		// "".
		orderBy=orderBy==null?"":orderBy;
		sb.append("<?xml version='1.0' encoding='gb2312'?><request><function name='getPublicUser'/><params>")
				.append("<orderBy>")
				.append(orderBy)
				.append("</orderBy>")

				.append("<pageNo>")
				.append(pageNo)
				.append("</pageNo>")

				.append("<pageRecCount>")
				.append(BUFFER_NUM)
				.append("</pageRecCount>")

				.append("<extendIn>")
				.append(extendIn==null?"":extendIn)
				.append("</extendIn>")
				
				.append("<userTypeID>")
				.append(userTypeID)
				.append("</userTypeID>")
				
				.append("</params></request>");
		
		CommonResult cr = DataAccessFacade.getInstance().requestServer(sb.toString());
		if (cr != null && cr.getErrorCode() == CommonResult.CODE_SUCCESS)//0为成功
		{
			// The choice between the two parsing paths depends only on SysConfig.isZY().
			if (!SysConfig.isZY()) {
				userList = cr.getBoList("UserBO");
			} else {
				userList = cr.getDataList(UserBO.getMapProcessor());
			}
			// The server puts the rank in the error description; it is stored on the first user
			// only and defaults to 0 if it cannot be parsed.
			if(userList !=null && userList.size()>0){
				((UserBO) userList.get(0)).setIndex(TypeConvert.parseInt(cr.getErrorDesc(),0));
			}
		} else {
			// cr may be null here, and it is then logged as "null".
			Logger.error(logTag, "getUserListData 获取失败:" + cr);
		}
		// Null when the request failed, so callers must check before using the list.
		return userList;
    }

}

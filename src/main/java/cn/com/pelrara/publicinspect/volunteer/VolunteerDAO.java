/*
 * Moves volunteer records between the server and the local PublicVolunteer table.
 * getVolunteerFromServer sends an XML request carrying the current user's ID, the volunteer type
 * and the last refresh timestamp stored in shared preferences for that type. On success it stores
 * the timestamp the server returns, for use by the next call. refreshVolunteer saves each fetched
 * record through UserBO.save. The query methods read rows back into UserBO objects, either every
 * row of one type or the single row for one user ID, and each of them reassigns the static db
 * field before it runs.
 */
package cn.com.pelrara.publicinspect.volunteer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.HanziToPinyin;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBHelper;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.List;

public class VolunteerDAO
{
    /**
     * Reassigned by each query before it runs.
     */
    private static SQLiteDatabase db = null;

    /**
     * 获取人员
     * 
     * @param volTypeID
     * @return
     */
    public static List<UserBO> getVolunteerFromServer(int volTypeID)
    {
        // Every type other than the city-manager type shares this one timestamp key. The
        // city-manager type keeps its own key, so refreshing one does not move the other's
        // timestamp.
        String lastTimespanKey = "PUBLIC_LASTTIME_WOMENVOLUM";
        if (String.valueOf(volTypeID).equals(InfoPersonalBO.VOLTYPE_CITYMANAGER))
        {
            lastTimespanKey = "PUBLIC_LASTTIME_CITYMANAGER";
        }
        String strLastTime = SharedPrefTool.getValue("SP_APK",lastTimespanKey, "");
        List<UserBO> userList = null;
        // The request is built from this user's ID, so a current user must already be stored
        // locally when this is called.
        InfoPersonalBO curUser = InfoPersonalDAO.queryCurinfoPersonal();
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version='1.0' encoding='gb2312'?>");
        sb.append("<request>");
        sb.append("<product name='11'/>");
        sb.append("<function name='getPublicDataList'/>");
        sb.append("<params>");
        sb.append("<humanID>").append(curUser.getId()).append("</humanID>");
        sb.append("<typeID>").append("13").append("</typeID>");
        // 扩展字段存人员类型ID，使用下划线与上次刷新时间戳拼接，没有则留空
        sb.append("<extends>").append(volTypeID).append("_").append(strLastTime).append("</extends>");
        sb.append("</params>");
        sb.append("</request>");
        CommonResult res = DataAccessFacade.getInstance().requestServer(sb.toString());
        if (res != null && res.getErrorCode() == CommonResult.CODE_SUCCESS)
        {
            userList = (List<UserBO>) res.getBoList("UserBO");
            // The response description is kept as the next timestamp even when the list comes back
            // empty, so the following request starts from this point.
            SharedPrefTool.setValue("SP_APK",lastTimespanKey, res.getErrorDesc());
            // An empty or missing list falls through to return null, so callers see null both for
            // a failed call and for no new records.
            if(userList!=null&&userList.size()>0)
                return userList;
        }
        else
        {
            Logger.error("[VolunteerDAO]", "CaseBasicData 获取失败:" + res);
        }
        return null;
    }

    /**
     * 从服务器中获取义工数据，并保存到本地数据库中，
     * 
     * @param volTypeID
     */
    public static void refreshVolunteer(int volTypeID)
    {
        // Does nothing when the server call fails or returns no records.
        List<UserBO> userList = getVolunteerFromServer(volTypeID);
        if (userList != null && userList.size() > 0)
        {
            for (int i = 0; i < userList.size(); i++)
            {
                userList.get(i).save(true);
            }
        }

    }

    /**
     * 从本地数据库中获取义工数据集
     * 
     * @param volTypeID
     * @return
     */
    public static List<UserBO> getVolunteerListFromDB(int volTypeID)
    {
        List<UserBO> userTmpList = new ArrayList<UserBO>();
        // 在 volTypes 前补逗号，以便按 ",类型ID," 匹配
        String where = " (',' || volTypes) like '%," + volTypeID + ",%'";

        Cursor cursor = null;
        try
        {
            db = DBOpenHelper.getWritableDatabase();
            cursor = db.query("PublicVolunteer", UserBO.VOLUNTEER_COLUMNS, where, null, null, null, null);
            while (cursor.moveToNext())
            {
                UserBO user = new UserBO();
                user.userID = cursor.getInt(cursor.getColumnIndex("UserID"));
                user.userName = cursor.getString(cursor.getColumnIndex("UserName"));
                user.cellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
                user.headImgPath = cursor.getString(cursor.getColumnIndex("HeadImgPath"));
                user.setDistrictID(cursor.getInt(cursor.getColumnIndex("DistrictID")));
                user.setStreetID(cursor.getInt(cursor.getColumnIndex("StreetID")));
                user.setCommunityID(cursor.getInt(cursor.getColumnIndex("CommunityID")));
                user.setVolTypes(cursor.getString(cursor.getColumnIndex("VolTypes")));
                userTmpList.add(user);
            }
        }
        catch (Exception e)
        {
            // A failure partway through the read is logged and the rows read so far are returned,
            // so the result is never null, only possibly short or empty.
            Logger.error("[VolunteerDAO]", "[getVolunteerListFromDB]", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return userTmpList;
    }
    
    /**
     * 更新拼音
     * 
     * @param user
     * @return
     */
    public static boolean updatePinyin(UserBO user)
    {
        int row = -1;
        ContentValues values = new ContentValues();
        // Upper-cases the pinyin of the user's name and writes it to the row with the same UserID.
        values.put("Pinyin", HanziToPinyin.getPinYin(user.getUserName()).toUpperCase());
        StringBuilder sb = new StringBuilder();
        sb.append("UserID = ").append(user.getUserID());
        row = DBHelper.update("PublicVolunteer", values, sb.toString());
        // True for any non-negative count from DBHelper.update, so an update that matches no row
        // still returns true.
        return row >= 0;
    }
    
    
    /**
     * 从本地数据库中获取某一个义工的数据
     * 
     * @param userID
     * @return
     */
    public static UserBO getVolunteerFromDB(String userID)
    {
        List<UserBO> userTmpList = new ArrayList<UserBO>();
        String where = " UserID = ?";// 查询语句

        Cursor cursor = null;
        try
        {
            db = DBOpenHelper.getWritableDatabase();
            // The ID is bound as a query argument rather than joined into the SQL text.
            cursor = db.query("PublicVolunteer", UserBO.VOLUNTEER_COLUMNS, where, new String[] { userID }, null, null, null);
            while (cursor.moveToNext())
            {
                UserBO user = new UserBO();
                user.userID = cursor.getInt(cursor.getColumnIndex("UserID"));
                user.userName = cursor.getString(cursor.getColumnIndex("UserName"));
                user.cellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
                user.headImgPath = cursor.getString(cursor.getColumnIndex("HeadImgPath"));
                user.setDistrictID(cursor.getInt(cursor.getColumnIndex("DistrictID")));
                user.setStreetID(cursor.getInt(cursor.getColumnIndex("StreetID")));
                user.setCommunityID(cursor.getInt(cursor.getColumnIndex("CommunityID")));
                user.setVolTypes(cursor.getString(cursor.getColumnIndex("VolTypes")));
                userTmpList.add(user);
            }
        }
        catch (Exception e)
        {
            Logger.error("[VolunteerDAO]", "[getVolunteerListFromDB]", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        
        // Returns the first matching row, or null when no row matched or the query failed before
        // reading one.
        return userTmpList.size()>0?userTmpList.get(0):null;
    }
}

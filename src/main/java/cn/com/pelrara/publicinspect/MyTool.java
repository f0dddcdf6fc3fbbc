/*
 * Sets up the local SQLite tables, checks network connectivity and loads contact head images into
 * ImageViews. alertDB takes the statements from getCreateSql and passes each one to
 * DBHelper.update in list order. The loadHeader and loadHeaderByUrl overloads all lead into the
 * four-argument loadHeaderByUrl, filling any drawable the caller leaves out with
 * R.drawable.g_default_contact. That method then chooses between UImageloader's URL load and its
 * resource load.
 */
package cn.com.pelrara.publicinspect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.util.cache.CacheUtil;
import cn.com.pelrara.publicinspect.util.dbaccess.DBHelper;
import cn.com.pelrara.publicinspect.util.img.UImageloader;
import cn.com.pelrara.publicinspect.util.netaccess.UrlDealer;

import java.util.ArrayList;
import java.util.List;

public class MyTool {

    /**
     * Runs every statement from getCreateSql through DBHelper.update, one at a time in list order.
     * The guard returns without touching the database if the list is null or empty.
     */
    public static void alertDB() {
        List<String> sqls = getCreateSql();
        if(sqls == null || sqls.size() <= 0) {
            return;
        }
        for(int i = 0; i<sqls.size(); i++) {
            DBHelper.update(sqls.get(i));
        }
    }

    /**
     * Builds a new list on each call. The statements take no parameters, so the list order is the
     * order in which alertDB runs them.
     */
    public static List<String> getCreateSql() {
        List<String> sqls = new ArrayList<>();
        // PublicVolunteer declares no primary key. UserID, UserName and CellPhone must be
        // non-null, and the three area IDs fall back to 0 when an insert leaves them out.
        sqls.add("CREATE TABLE IF NOT EXISTS PublicVolunteer ( "+
                "UserID INTEGER NOT NULL, " +
                "UserName VARCHAR2(200) NOT NULL, "+
                "CellPhone  VARCHAR2(100) NOT NULL, " +
                "DistrictID  integer DEFAULT 0, " +
                "StreetID integer  DEFAULT 0, " +
                "CommunityID integer DEFAULT 0, " +
                "VolTypes  VARCHAR2(2000)  DEFAULT NULL,"+
                "HeadImgPath  VARCHAR2(2000)  DEFAULT NULL,"+
                "PinYin  VARCHAR2(2000)  DEFAULT NULL)");
        // PelraraMsg and PelraraMsgHistory declare the same columns in the same order. A change to one
        // must be mirrored in the other to keep them identical.
        sqls.add("CREATE TABLE IF NOT EXISTS PelraraMsg (_id INTEGER PRIMARY KEY AUTOINCREMENT, UniqueID Varchar, Title Varchar, Content Varchar, MsgType Integer, SubMsgType Integer, ActionType Integer, Args Varchar, Num Integer, SendTime Varchar, IconID Integer, IconUri Varchar, SendID Varchar, SendName Varchar, ReceiveID Varchar, ReceiveName Varchar, ReadFlag Integer, IsCombine Integer, MsgOrder Integer, MsgTipTitle Varchar, MsgTipContent Varchar, MsgTipTicker Varchar, ReceivePkgName Varchar)");
        sqls.add("CREATE TABLE IF NOT EXISTS PelraraMsgHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, UniqueID Varchar, Title Varchar, Content Varchar, MsgType Integer, SubMsgType Integer, ActionType Integer, Args Varchar, Num Integer, SendTime Varchar, IconID Integer, IconUri Varchar, SendID Varchar, SendName Varchar, ReceiveID Varchar, ReceiveName Varchar, ReadFlag Integer, IsCombine Integer, MsgOrder Integer, MsgTipTitle Varchar, MsgTipContent Varchar, MsgTipTicker Varchar, ReceivePkgName Varchar)");
        // Topic rows get delFlag 0 and isShowMenu 1 when an insert omits those columns.
        sqls.add("CREATE TABLE IF NOT EXISTS  Topic (id VARCHAR, "+
                "name VARCHAR, "+
                "type INTEGER, " +
                "relateID VARCHAR, " +
                "relateContent VARCHAR, " +
                "title VARCHAR, " +
                "content VARCHAR, " +
                "contentSub VARCHAR, " +
                "description VARCHAR, " +
                "imgLoadPath VARCHAR, " +
                "createID VARCHAR, " +
                "createName VARCHAR, " +
                "createTime VARCHAR, " +
                "updateTime VARCHAR, " +
                "delFlag INTEGER DEFAULT(0), " +
                "userID VARCHAR, " +
                "pkgName VARCHAR, " +
                "isShowMenu INTEGER DEFAULT(1))");
        sqls.add("CREATE TABLE GroupInfo (id VARCHAR, " +
                "name VARCHAR, " +
                "type INTEGER DEFAULT(0), " +
                "relateID VARCHAR, " +
                "createID VARCHAR, " +
                "updateTime INTEGER, " +
                "delFlag INTEGER DEFAULT(0), " +
                "userID VARCHAR NOT NULL)");
        // GroupMember declares no key or unique constraint, so the schema alone does not stop the
        // same groupID and memberID pair from being stored twice.
        sqls.add("CREATE TABLE GroupMember (groupID VARCHAR NOT NULL, " +
                "memberID VARCHAR NOT NULL, " +
                "memberName VARCHAR, " +
                "userID VARCHAR NOT NULL)");
        // IMPacket keeps its own auto-incremented _id apart from the ID column. The five flags
        // from confirmFlag to retry start at 0 unless the insert sets them.
        sqls.add("CREATE TABLE IMPacket (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ID VARCHAR, " +
                "userID VARCHAR NOT NULL, " +
                "type INTEGER NOT NULL, " +
                "msgType INTEGER DEFAULT(0), " +
                "msgSubtype INTEGER DEFAULT(0), " +
                "receiveID VARCHAR NOT NULL, " +
                "sendID VARCHAR NOT NULL, " +
                "sendName VARCHAR, " +
                "args VARCHAR, " +
                "receiveName VARCHAR, " +
                "content VARCHAR, " +
                "time INT, " +
                "confirmFlag INTEGER DEFAULT(0), " +
                "sendFlag INTEGER DEFAULT(0), " +
                "readFlag INTEGER DEFAULT(0), " +
                "receiveReadFlag INTEGER DEFAULT(0), " +
                "retry INTEGER DEFAULT(0))");
        return sqls;
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network reports isConnected. A null
     * NetworkInfo for a type, as on a device without that radio, counts as not connected, and
     * other network types are not checked. The result is also logged under the [MyTool] tag.
     */
    public static boolean isNetConnect(Context context) {
        boolean flag = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivity
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo networkInfo = connectivity
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.isConnected())
                || (networkInfo != null && networkInfo.isConnected())) {
            Log.i("[MyTool]", "网络可用");
            flag = true;
        } else {
            Log.i("[MyTool]", "网络不可用");
            flag = false;
        }
        return flag;
    }

    /**
     * Resolves the user's head-image URL through CacheUtil.getHeadUrl and passes it on. If that
     * lookup gives null, the view gets the default contact drawable.
     */
    public static void loadHeader(ImageView iv, String userID) {
        String url = CacheUtil.getHeadUrl(userID);
        loadHeaderByUrl(iv, url);
    }

    /**
     * Uses g_default_contact for both the empty and the failure drawable.
     */
    public static void loadHeaderByUrl(ImageView iv, String headUrl) {
        loadHeaderByUrl(iv, headUrl, R.drawable.g_default_contact);
    }

    /**
     * Uses g_default_contact as the failure drawable.
     */
    public static void loadHeaderByUrl(ImageView iv, String headUrl, int emptyDrawableId) {
        loadHeaderByUrl(iv, headUrl, emptyDrawableId, R.drawable.g_default_contact);
    }

    /**
     * emptyDrawableId and failedDrawableId are drawable resource ids. A null URL shows
     * emptyDrawableId straight away and never reaches the loader. An empty string is not null, so it
     * still goes through UrlDealer.dealUrl and the loader.
     */
    public static void loadHeaderByUrl(ImageView iv, String headUrl, int emptyDrawableId, int failedDrawableId) {
        if (headUrl != null) {
            // UImageloader.load takes the failure drawable before the empty one, the reverse of
            // this method's own parameter order. The URL is first passed through
            // UrlDealer.dealUrl.
            UImageloader.load(UrlDealer.dealUrl(headUrl), iv, failedDrawableId, emptyDrawableId);
        } else {
            UImageloader.loadByResID(iv, emptyDrawableId);
        }
    }

    /**
     * Shows a fixed drawable resource by id, or a Drawable the caller already holds, with no URL
     * involved.
     */
    public static void loadHeaderByRes(ImageView iv, int resID) {
        UImageloader.loadByResID(iv, resID);
    }

    public static void loadHeaderByRes(ImageView iv, Drawable res) {
        UImageloader.loadByRes(iv, res);
    }
}

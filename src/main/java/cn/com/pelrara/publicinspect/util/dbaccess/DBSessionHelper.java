/*
 * Stores session values as Key/Value text rows in the SessionData table and wraps them in typed
 * getters and setters. Every getter reads through getSessionData and every setter writes through
 * saveSession, so numbers are saved as decimal strings and parsed back with a fallback value when
 * read. clearSession empties the table except for the ServerUrl row, while removeSession drops one
 * key. Two separate groups of map-cache keys exist, CacheCoordX/CacheCoordY/CacheZoom and the
 * baiduMapCache ones, and they are kept in different rows.
 */
package cn.com.pelrara.publicinspect.util.dbaccess;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.pelrara.publicinspect.itf.ICursorProcessor;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;

import java.util.List;

public class DBSessionHelper {

	/**
	 * These strings are also the Key column values in SessionData, so renaming one makes rows
	 * saved under the old name unreachable.
	 */
	public static final String  KEY_SESSIONID="JSESSIONID";
	 public static final String KEY_REGIONID = "RegionID";
	    public static final String KEY_REGIONTYPE = "RegionType";
	    public static final String KEY_CARD_ID = "CardID";
	    public static final String KEY_PATROLID = "PatrolID";
	    public static final String KEY_DUTYGRID = "DutyGrid";
	    public static final String KEY_HUMANID = "HumanID";
	    public static final String KEY_KQHUMANID = "KqHumanID";
	    public static final String KEY_KQHUMANNAME = "KqHumanName";
	    public static final String KEY_PMHUMANID = "PmHumanID";
	    public static final String KEY_USER_NAME = "HumanName";
	    public static final String KEY_KQREMINDER = "KqReminder";

	    public static final String KEY_DUTYGRIDNAME = "DutyGridName";
	    public static final String KEY_DUTYGRIDCODE = "DutyGridCode"; 
	    public static final String KEY_SERVERURL = "ServerUrl";
	    public static final String KEY_DUTYGRIDs = "DutyGridsAll"; // 当前用户可以采集到的网格列表。
	    public static final String KEY_TOKEN = "token";
	    public static final String KEY_SKINTHEME = "SkinTheme"; //保存 Theme
	    public static final String KEY_IS_ONLINE = "IsOnline"; //在线还是 离线状态
	    //登陆 登出异常
	    public static final String KEY_LOGIN_CONFLIT = "LOGINCONFLIT"; // 登录冲突 重新登录。
	    //添加百度地图 缓存
	    /**
	     * 实时缓存地图坐标
	     */ 
	    public static final String KEY_BAIDUMAP_CACHE_COORD_X = "baiduMapCacheCoordX";
	    public static final String KEY_BAIDUMAP_CACHE_COORD_Y = "baiduMapCacheCoordY";
	    /**
	     * 
	     * 实时缓存地图放大比例
	     * 
	     */
	    public static final String KEY_BAIDUMAP_CACHE_COORD_ZOOM = "baiduMapCacheZOOM";
	    /**
	     * -1 is passed to TypeConvert.parseInt as the default, so -1 is the value callers see when
	     * no region is known.
	     */
	    public static int getRegionID(){
	        return TypeConvert.parseInt(getSessionData(DBSessionHelper.KEY_REGIONID),-1);
	    }
	    public static int getRegionType(){
	        return TypeConvert.parseInt(getSessionData(DBSessionHelper.KEY_REGIONTYPE),-1);
	    }
	    public static String getCardID(){
	        return getSessionData(DBSessionHelper.KEY_CARD_ID);
	    }
	    public static String getPatrolID(){
	        return getSessionData(DBSessionHelper.KEY_PATROLID);
	    }
	    /**
	     * Returns the value stored under DutyGridCode; the DutyGrid key is not read here.
	     */
	    public static String  getDutyGrid(){
	        return getSessionData(DBSessionHelper.KEY_DUTYGRIDCODE);
	    }
	    public static String  getDutyGrids(){
	        return getSessionData(DBSessionHelper.KEY_DUTYGRIDs);
	    }
	    public static String  getServerURL(){
	        return getSessionData(DBSessionHelper.KEY_SERVERURL);
	    }
	    public static void setServerURL(String serverURL) {
	        DBSessionHelper.saveSession(DBSessionHelper.KEY_SERVERURL,serverURL);
	    }
	    //当前坐标X
	    private static final String KEY_CACHECOORDX="CacheCoordX";
	    /**
	     * Null or empty text returns 0 before parsing, and 0 is also the parse fallback, so a
	     * stored 0 and a missing value look the same to callers.
	     */
	    public static double getCacheCoordX(){
	        String value = getSessionData(KEY_CACHECOORDX);
	        if(value == null || "".equals(value))
	            return  0;
	        return TypeConvert.parseDouble(value, 0) ;
	    }
	    /**
	     * coordX+"" stores the Double.toString form, e.g. 116.404 becomes "116.404", which
	     * getCacheCoordX parses back.
	     */
	    public static void setCacheCoordX(double coordX){
	        saveSession(KEY_CACHECOORDX, coordX+"");
	    }
	    //当前坐标Y
	    private static final String KEY_CACHECOORDY="CacheCoordY";
	    public static double getCacheCoordY(){
	        String value = getSessionData(KEY_CACHECOORDY);
	        if(value == null || "".equals(value))
	            return  0;
	        return TypeConvert.parseDouble(value, 0) ;
	    }

	    public static void setCacheCoordY(double coordY){
	        saveSession(KEY_CACHECOORDY, coordY+"");
	    }

	    //当前地图放大比例
	    private static final String KEY_CACHEZOOM="CacheZoom";
	    /**
	     * Same pattern as the coordinate getters, but parsed as an int with 0 for a missing, empty
	     * or unparsed value.
	     */
	    public static int getCacheZoom(){
	        String value = getSessionData(KEY_CACHEZOOM);
	        if(value == null || "".equals(value))
	            return  0;
	        return  TypeConvert.parseInt(value, 0) ;

	    }

	    public static void setCacheZoom(int zoom){
	        saveSession(KEY_CACHEZOOM, zoom+"");
	    }
	    
	     
	    /**
	     * The chat account keys are static fields read by both the getter and the setter of each
	     * pair, so the two always use the same row.
	     */
	    private static String imChatUserIdKey = "IM_ChatUserID";

	    /**
	    * @function 获取当前用户的id
	    */
	    public static String getIMChatUserID(){
	        return getSessionData(imChatUserIdKey);
	    }

	    public static void setIMChatUserID(String id){
	        saveSession(imChatUserIdKey,id);
	    }

	    private static String imChatUserPswKey = "IM_ChatUserPsw";
	    /**
	     * @function 获取当前用户的密码
	     */
	    public static String getIMChatUserPwd(){
	        return  getSessionData(imChatUserPswKey);
	    }

	    public static void setIMChatUserPwd(String pwd){
	        saveSession(imChatUserPswKey,pwd);
	    }

	    private static String imChatNameKey = "IM_ChatName";
	    /**
	    * @function 获取当前用户名
	    */ 
	    public static String getIMChatName(){
	            return getSessionData(imChatNameKey);
	    }

	    /**
	    * @function 设置当前用户名
	    */
	    public static void setIMChatName(String name){
	            saveSession(imChatNameKey,name);
	    }
	    
		/**
		 * The task box list is stored under the literal key TaskBoxList, which this getter and
		 * setTaskBoxList must spell the same way.
		 */
		public static String getTaskBoxList(){
			return getSessionData("TaskBoxList");
		}

	    public static void setTaskBoxList(String boxList){
	    	saveSession("TaskBoxList",boxList);
	    }

	    /**
	     * Returns the Value of the first matching row, or null when no row matches, the query
	     * returns null, or an Exception or Error is thrown, so callers must handle null.
	     */
	    public static String getSessionData(String key){
	        try {
		        // Only the Value column is selected, so the processor reads column 0 of each
		        // cursor it is handed.
		        List<String> returnValue = DBHelper.query("SessionData", new String[]{"Value"}, "Key like ?", new String[]{key}, new ICursorProcessor() {
		             @Override
		             public Object convert(Object source) {
		                 return readFirstString((Cursor) source);
		             }
		             public String readFirstString(Cursor cursor){
		                 return cursor.getString(0);
		             }
		         });
		        if(returnValue!=null){
		            if(returnValue.size()>0)
		               return returnValue.get(0);
		        }
			} catch (Exception e) {
				Logger.error("[DBSessionHelper]", "getSessionData异常！", e);
			}catch (Error e) {
				// Errors are caught as well, printed and turned into a null result instead of
				// propagating.
				e.printStackTrace();
			}
	        
	         return null;
	    }

	    /**
	     * Upserts by trying an update first and inserting only when no row changed, which keeps
	     * one row per key as long as all writes go through here; false is returned only when an
	     * exception is thrown.
	     */
	    public static boolean saveSession(String key, String value){
	        ContentValues values = new ContentValues();
	        boolean bSucc =true;
	        try {
	            values.put("Value", value);
	            int count = DBHelper.update("SessionData",values,"Key=?",new String[]{key});
	            if(count==0){
	                // Key is added only on the insert path, so the update above changes just the
	                // Value column of the existing row.
	                values.put("Key", key);
	                values.put("Value", value);
	                DBHelper.insert("SessionData", values);
	                // 值可能是密码或令牌，日志中只记录键
	                Logger.debug("[DBSessionHelper]", "插入SessionData("+key+")成功.");
	            }
	        } catch (Exception e) {
	            Logger.error("[DBSessionHelper]", "保存SessionData("+key+")错误.", e);
	            bSucc = false;
	        }
	        return bSucc;

	    }

	    public static boolean clearSession() {
	        // Deletes every row except ServerUrl so the configured server address survives
	        // clearing the session; success means the delete count was not negative.
	        boolean bSuccess = DBHelper.delete("SessionData",  "Key <> \"ServerUrl\"") > -1 ;
	        Logger.info("[DBSessionHelper]", "[clearSession]");
	        return bSuccess;
	    }

	    public static boolean removeSession(String key){
	        // Uses the same non-negative check as clearSession, so removing a key that is not
	        // stored still counts as success.
	        boolean succ = DBHelper.delete("SessionData", "Key=?", new String[]{key})> -1;
	        Logger.info("[DBSessionHelper]", "[removeSession]--删除key:"+key);
	        return succ;
	    }
	    
	    private static final String KEY_ISSELFCONTACT = "IsSelfContact";
	    public static void setIsSelfContact(int isSelfContact) {
    	// Stored as the decimal text of the int, e.g. 1 becomes "1".
    	saveSession(KEY_ISSELFCONTACT,""+isSelfContact);
    }
    
    public static double getBaiduMapCacheCoordX() {
    	// Reads the baiduMapCacheCoordX row, separate from the CacheCoordX row behind
    	// getCacheCoordX, with 0.0 as the parse fallback.
    	return TypeConvert.parseDouble(getSessionData(DBSessionHelper.KEY_BAIDUMAP_CACHE_COORD_X),0.0);
    }
   
    //百度地图缓存 
    public static double getBaiduMapCacheCoordY() {
    	return TypeConvert.parseDouble(getSessionData(DBSessionHelper.KEY_BAIDUMAP_CACHE_COORD_Y),0.0);
    }
    
    public static void setBaiduMapCacheCoordX(double coordx) {
    	saveSession(DBSessionHelper.KEY_BAIDUMAP_CACHE_COORD_X,String.valueOf(coordx));	
    }
    
    public static void setBaiduMapCacheCoordY(double coordy) {
    	saveSession(DBSessionHelper.KEY_BAIDUMAP_CACHE_COORD_Y,String.valueOf(coordy));	
    }
    
    public static float getBaiduMapCacheZoom() {
    	// Zoom is written by setBaiduMapCacheZoom as Float.toString text and read back with 0 as
    	// the fallback.
    	return TypeConvert.parseFloat(getSessionData(DBSessionHelper.KEY_BAIDUMAP_CACHE_COORD_ZOOM),0);
    }
    
    public static void setBaiduMapCacheZoom(float zoom) {
    	saveSession(DBSessionHelper.KEY_BAIDUMAP_CACHE_COORD_ZOOM,String.valueOf(zoom));
    }
    

    public static boolean isBaiduMapCacheNull() {
    	// Reports empty when either Baidu coordinate reads as 0, the value the getters fall back
    	// to; both must be non-zero to count as cached.
    	return (getBaiduMapCacheCoordX() == 0) || (getBaiduMapCacheCoordY()==0);   	
    }
}

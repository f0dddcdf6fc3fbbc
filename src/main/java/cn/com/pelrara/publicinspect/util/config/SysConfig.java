/*
 * Process-wide static settings for the app: product identity, server addresses, photo and
 * media-upload options, selected and located city, and cached config versions. initProduct sets
 * the title and directory root. initinalize loads the media and photo settings from the
 * SP_PELRARA_SYSCONFIG preferences. iniServerSysconfig applies a server-sent map to the same
 * fields and writes it into that same file, so the next start's initinalize restores it.
 * getServerURL picks between the fixed pelraraURL and serverURL through isPelraraData, and
 * setServerURL keeps imServer on the same host. Version numbers are cached in statics backed by
 * SP_PELRARA_OTHER_CONFIG, and save writes single key/value rows into the SysConfig database
 * table.
 */
package cn.com.pelrara.publicinspect.util.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.LoginDao;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.home.ChooseCityActivity;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Name:SysConfig.java
 * 
 * <br> Description:
 * 系统配置类
 */

public class SysConfig
{
    
    final public static int PRODUCT_ID_PUBLIC_INSPECT = 11; // 市民通
    
    // 默认选中的产品
    final public static int PRODUCT_ID = 11;
    
    final public static String NEED_CITY_CODE = "180";
    public static String serverCache;
    /**
     * Filled from the SERVERBAK setting, both by initinalize (empty string when never stored) and
     * by iniServerSysconfig from the server map.
     */
    public static String serverBak;
    /**
     * getServerURL returns this fixed address while isPelraraData is true; serverURL is then
     * ignored.
     */
    public static String pelraraURL = System.getProperty("pelrara.server.url", "http://server.example/MobileInspectServer");
    public static boolean isPelraraData = true; // tab页后端服务器是否使用默认服务器
    /**
     * Read only when isPelraraData is false. Set it through setServerURL so that imServer follows
     * it.
     */
    public static String serverURL;
    private static String phoneNumber = ""; // 本机号码
    public static String cardID = "市民通城管监督员";
    public static List<ChooseCityActivity.CityBo> supportedCityList;
    
    private static int historyListCount = 20; // 历史记录条数
    private static String methodName = "process";
    private static String md5Style = "all"; // 计算网页md5的方法
    private static String xunfeiAppId = "YOUR_XUNFEI_APP_ID";
    private static String voiceInputType = "GOOGLE";
    private static boolean useVoiceInput = true;
    private static boolean useVoiceControl = false;
    private static String photoWaterMark = "date";// 照片加水印
    private static int photoWidthHeight = 640; // 手机拍照照片宽度和高度
    /**
     * Replaced by the stored PICROOT value in initinalize, and by a path under
     * Directory.SDCARD_PATH when the server sends PICROOT.
     */
    private static String picRoot = Directory.SDCARD_PATH + "DCIM/Camera/";
    /**
     * initinalize overwrites this with the stored PICLSIZE or 1024, and iniServerSysconfig clamps
     * it to 200..2048; getPhotoLimitSize returns its own constant instead of reading this field.
     */
    private static int photoLimitSize = 200; // 照片大小,以K为单位
    private static int mediaRetryCount = 3;
    private static boolean usePelraraCamera = false; // 是否使用自定义相机
    private static boolean usePelraraRecorder = true; // 是否使用自定义录音功能
    private static String title = "市民通";
    private static String nowCityCode = null;//你当前选中的城市邮编
    private static String nowSeniorCityCode = null; //你当前选中的上级城市编码
    private static String nowCityName = null;//你当前选中的城市名称
    private static String nowLocateCityCode = null; //定位到的城市编码
    private static String nowLocateCityName = null; //定位到的城市名称
    private static int mediaBlockSize = 100;// 多媒体文件分块大小(线程)
    /**
     * Has no initializer, so it is false until initinalize runs (its default there is true) or the
     * server sends ISBLOCK.
     */
    private static boolean blockEnabled;// 多媒体文件分块传送是否开启?
    private static boolean dbData = false; // 是否使用数据库测试数据
    private static boolean useJson = false; // 是否使用json格式进行数据交换
    public static String curAPKVersion = "";
    /**
     * null means "not yet read"; getVerByKey fills these lazily, and setVer overwrites them.
     */
    private static String cityListVersion = null;
    private static String sysCfgVersion = null;
    /**
     * Taken from the pelrara.im.host system property when set; setServerURL later replaces it with
     * the host part of the new server URL.
     */
    private static String imServer = System.getProperty("pelrara.im.host", "192.168.0.31");
    /**
     * Integer.getInteger yields 5222 when the property is absent or is not a decimal integer.
     */
    private static int imServerPort = Integer.getInteger("pelrara.im.port", 5222);

    /**
     * 函数名称:initProduct 函数描述:初始化产品
     * 
     */
    public static void initProduct()
    {
        // PRODUCT_ID holds the same value 11 as PRODUCT_ID_PUBLIC_INSPECT, so this case is the one
        // taken, and the directory root is named publicinspect.
        switch (PRODUCT_ID)
        {
            case PRODUCT_ID_PUBLIC_INSPECT:
                SysConfig.title = "市民通";
                Directory.initDirectory("publicinspect");
                break;
            default:
                break;
        }
    }

    /**
     * 从配置文件中读取相关配置 函数名称:initinalize 函数描述:
     * 
     * @return 是否成功
     */
    public static boolean initinalize()
    {
        // Nothing below assigns result, so the method returns true.
        boolean result = true;
        if ((PRODUCT_ID == PRODUCT_ID_PUBLIC_INSPECT))
        {
            //读取存放到预存数据库
            SharedPreferences sp = PublicInspectApp.getInstance()
                    .getSharedPreferences(SPKeys.SP_PELRARA_SYSCONFIG,
                            Context.MODE_PRIVATE);
            // Each key is one of the names iniServerSysconfig matches, so a value it committed
            // under that spelling is restored here; a key never stored falls back to the literal
            // default on the line before its read.
            int retryCount = 3;
            retryCount = sp.getInt("MEDIARETRY", retryCount);
            mediaRetryCount = retryCount;
            int blockSize = 100;
            blockSize = sp.getInt("BLOCKSIZE", blockSize);
            mediaBlockSize = blockSize;
            boolean isBlock = true;
            isBlock = sp.getBoolean("ISBLOCK", isBlock);
            blockEnabled = isBlock;
            String photoMark = "date";
            photoMark = sp.getString("PICMARK", photoMark);
            photoWaterMark = photoMark;

            String server = "";
            server = sp.getString("SERVERBAK", server);
            serverBak = server;

            int width_height = 640;
            width_height = sp.getInt("PICWH", width_height);
            photoWidthHeight = width_height;
            String rootDir = Directory.SDCARD_PATH + "DCIM/Camera/";
            rootDir = sp.getString("PICROOT", rootDir);
            picRoot = rootDir;
            // When PICLSIZE was never stored, the limit becomes 1024 here, not the field's initial
            // 200.
            int limitSize = 1 * 1024;
            limitSize = sp.getInt("PICLSIZE", limitSize);
            photoLimitSize = limitSize;
            boolean pelraraRecorder = true;
            pelraraRecorder = sp.getBoolean("ISEREC", pelraraRecorder);
            usePelraraRecorder = pelraraRecorder;
            boolean pelraraCamera = false;
            pelraraCamera = sp.getBoolean("ISECAM", pelraraCamera);
            usePelraraCamera = pelraraCamera;
            useJson = sp.getBoolean("ISJSON", false);
        }
        return result;
    }

    /**
     * @return the xunfeiAppId
     */
    public static String getXunfeiAppId()
    {
        return xunfeiAppId;
    }

    /**
     * @param cxunfeiappid
     *            the xunfeiAppId to set
     */
    public static void setXunfeiAppId(String cxunfeiappid)
    {
        xunfeiAppId = cxunfeiappid;
    }

    /**
     * @return the voiceInputType
     */
    public static String getVoiceInputType()
    {
        return voiceInputType;
    }

    /**
     * @param voiceinputtype
     *            the voiceInputType to set
     */
    public static void setVoiceInputType(String voiceinputtype)
    {
        voiceInputType = voiceinputtype;
    }

    /**
     * @return the isUseVoiceInput
     */
    public static boolean isUseVoiceInput()
    {
        return useVoiceInput;
    }

    /**
     * @param isUseVoiceInput
     *            the isUseVoiceInput to set
     */
    public static void setUseVoiceInput(boolean isUseVoiceInput)
    {
        useVoiceInput = isUseVoiceInput;
    }

    /**
     * @return the isUseVoiceControl
     */
    public static boolean isUseVoiceControl()
    {
        return useVoiceControl;
    }

    /**
     * @param isUseVoiceControl
     *            the isUseVoiceControl to set
     */
    public static void setUseVoiceControl(boolean isUseVoiceControl)
    {
        useVoiceControl = isUseVoiceControl;
    }

    /**
     * 保存配置 函数名称:save 函数描述:
     * 
     * @param key
     *            关键字
     * @param value
     *            数据
     * @return 是否成功
     */
    public static boolean save(String key, String value)
    {
        // Update-then-insert: the update changes the row whose Key matches. Zero affected rows
        // means no such row exists, so the same ContentValues gets the Key column added and is
        // inserted. Success means either at least one row was updated or insert returned a
        // positive row id (SQLiteDatabase.insert returns -1 on failure).
        boolean successed = false;

        SQLiteDatabase db = null;
        try
        {
            db = DBOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Value", value);
            long affectedRows = db.update("SysConfig", values, "Key=?",
                    new String[] { key });
            // update of nothing
            if (affectedRows == 0)
            {
                values.put("Key", key);
                if (db.insert("SysConfig", null, values) > 0)
                {
                    successed = true;
                }
            }
            else
            {
                successed = true;
            }
        }
        catch (Exception e)
        {
            // Any exception is logged together with the key and value, and the method then returns
            // false.
            Logger.error("[SysConfig]", "保存SysConfig(" + key + "," + value + ")错误.", e);
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }
        return successed;
    }

    /**
     * @return the title
     */
    public static String getTitle()
    {
        return title;
    }

    /**
     * @return the phoneNumber
     */
    public static String getPhoneNumber()
    {
        return phoneNumber;
    }

    /**
     * @return the historyListCount
     */
    public static int getHistoryListCount()
    {
        return historyListCount;
    }

    /**
     * @param title
     *            the title to set
     */
    public static void setTitle(String title)
    {
        SysConfig.title = title;
    }

    /**
     * @return the serverURL
     */
    public static String getServerURL()
    {
        if (isPelraraData)
        {
            return pelraraURL;
        }
        else
        {
            return serverURL;
        }
    }

    public static String getPelraraURL()
    {
        return pelraraURL;
    }

    public static void setServerURL(String value)
    {
        SysConfig.serverURL = value;
        SysConfig.imServer = SysConfig.getServerIP(value);
    }

    public static String getServerIP(String url)
    {
        String result = "";
        try
        {
            // The text after "//" is taken and everything from the first "/" or ":" is dropped. A null
            // URL, or one without "//", throws inside the try, so the method returns "".
            result = url.split("//")[1].split("/")[0].split(":")[0];
        }
        catch (Exception e)
        {
            Logger.error("[SysConfig]", "解析服务端地址错误getServerIP()", e);
        }
        return result;
    }

    /**
     * @return the methodName
     */
    public static String getMethodName()
    {
        return methodName;
    }

    /**
     * @param methodName
     *            the methodName to set
     */
    public static void setMethodName(String methodName)
    {
        SysConfig.methodName = methodName;
    }

    /**
     * @return the mD5Style
     */
    public static String getMD5Style()
    {
        return md5Style;
    }

    /**
     * @param normal
     *            the mD5Style to set
     */
    public static void setMD5Style(String normal)
    {
        SysConfig.md5Style = normal;
    }

    /**
     * @return the photoWaterMark
     */
    public static String getPhotoWaterMark()
    {
        return photoWaterMark;
    }

    /**
     * @return the photoWidtHeigth
     */
    public static int getPhotoWidtHeigth()
    {
        return photoWidthHeight;
    }

    /**
     * @return the picRoot
     */
    public static String getPicRoot()
    {
        return picRoot;
    }

    /**
     * @return 照片大小限制,固定为200
     */
    public static int getPhotoLimitSize()
    {
        return 200;
    }

    /**
     * @return the mediaRetryCount
     */
    public static int getMediaRetryCount()
    {
        return mediaRetryCount;
    }

    /**
     * @return the usePelraraCamera
     */
    public static boolean isUsePelraraCamera()
    {
        return usePelraraCamera;
    }

    /**
     * @return the usePelraraRecorder
     */
    public static boolean isUsePelraraRecorder()
    {
        return usePelraraRecorder;
    }

    /**
     * @return the nowcitycode
     */
    public static String getNowcitycode()
    {
        return nowCityCode;
    }

    /**
     * @param nowCityCode
     *            the nowcitycode to set
     */
    public static void setNowcitycode(String nowCityCode)
    {
        SysConfig.nowCityCode = nowCityCode;
    }

    /**
     * @return the nowSeniorCityCode
     */
    public static String getNowSeniorCityCode()
    {
        // Before any code is set, this returns "" rather than null.
        return nowSeniorCityCode == null ? "" : nowSeniorCityCode;
    }

    /**
     * @param nowSeniorCityCode
     *            the nowSeniorCityCode to set
     */
    public static void setNowSeniorCityCode(String nowSeniorCityCode)
    {
        SysConfig.nowSeniorCityCode = nowSeniorCityCode;
    }
    
    /**
     * @return the nowCityName
     */
    public static String getNowcityName()
    {
        return nowCityName;
    }

    /**
     * @param nowCityName
     *            the nowCityName to set
     */
    public static void setNowcityName(String nowCityName)
    {
        SysConfig.nowCityName = nowCityName;
    }

    /**
     * 获得定位到的城市邮政编码.
     */
    public static String getNowLocateCitycode()
    {
        return nowLocateCityCode;
    }

    public static void setNowLocateCitycode(String nowLocateCityCode)
    {
        SysConfig.nowLocateCityCode = nowLocateCityCode;
    }

    /**
     * 获得定位到的城市名称
     */
    public static String getNowLocateCityName()
    {
        return nowLocateCityName;
    }

    public static void setNowLocateCityName(String nowLocateCityName)
    {
        SysConfig.nowLocateCityName = nowLocateCityName;
    }

    /**
     * @return the mediaBlockSize
     */
    public static int getMediaBlockSize()
    {
        return mediaBlockSize;
    }

    /**
     * @param mediaBlockSize
     *            the mediaBlockSize to set
     */
    public static void setMediaBlockSize(int mediaBlockSize)
    {
        SysConfig.mediaBlockSize = mediaBlockSize;
    }

    /**
     * 取最新的配置版本号,结果缓存在静态变量中
     * @param key 版本号的键
     * @return 版本号,未知的键返回空串
     */
    public static String getVerByKey(String key)
    {
        SharedPreferences sp = PublicInspectApp.getInstance()
                .getSharedPreferences("SP_PELRARA_OTHER_CONFIG", Context.MODE_PRIVATE);
        
    	// Only the two version keys are recognised. Each is read from preferences on first use and
    	// then served from its static field until setVer replaces it.
    	if (key.equals("curCityListVer"))
    	{
    		// The stored city-list version is kept only if the city list cache file exists;
    		// otherwise it becomes "". That result is cached, so a file deleted later goes
    		// unnoticed until setVer is called or the process restarts.
    		if (cityListVersion == null)
    		{
        		cityListVersion = sp.getString("curCityListVer", "");
    			File cacheFile = new File(
    					Directory.CACHE_CITYLIST + LoginDao.CITY_LIST_CACHE_NAME);
                // 城市列表缓存文件不存在时视为无版本
                if (!cacheFile.exists())
                {
                	cityListVersion = "";
                }
    		}
    		return cityListVersion;
    	}
    	else if (key.equals("curSysCfgVer"))
    	{
    		if (sysCfgVersion == null)
    			sysCfgVersion = sp.getString("curSysCfgVer", "");
    		return sysCfgVersion;
    	}
    	// Any other key returns "" without reading preferences or caching anything.
    	return "";
    }

    /**
     * 设置最新的版本号
     * 
     * <br> Description: 函数名称:setVer
     * 
     * @param key 版本号的键
     * @param value 版本号
     * 
     */
    public static void setVer(String key, String value)
    {
        SharedPreferences sp = PublicInspectApp.getInstance()
                .getSharedPreferences("SP_PELRARA_OTHER_CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously. The static caches are updated after it so that getVerByKey
        // returns the new value without reading the file again; keys other than the two version
        // keys are only persisted.
        editor.commit();
        if (key.equals("curCityListVer"))
        {
            cityListVersion = value;
        }
        else if (key.equals("curSysCfgVer"))
        {
            sysCfgVersion = value;
        }
    }

    /**
     * @return the dbData
     */
    public static boolean isDBdata()
    {
        return dbData;
    }

    /**
     * @return the useJson
     */
    public static boolean isUseJson()
    {
        return useJson;
    }

    /**
     * 取地图中心点:当前城市为定位城市时取定位城市坐标,否则取选中城市坐标.
     * <br>Description: 
     * 函数名称:getMapCenter
     * @return 地图中心点
     */
    public static GeoPoint getMapCenter()
    {
        // If the selected city code differs from the located city code saved in SP_LOCATE_CITY,
        // the chosen city's stored coordinates are used; otherwise the located city's are used.
        // Each coordinate is passed "-1" as the default string and -1 as the parse fallback.
        String s = SysConfig.getNowcitycode();
        String home = SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "");
        if (!s.equals(home))
        {
            return new GeoPoint(TypeConvert.parseInt(SharedPrefTool.getValue(
                    "SP_CHOOSED_CITY", "CHOOSED_CITY_LATITUDE", "-1"),-1),
                    TypeConvert.parseInt(SharedPrefTool.getValue(
                            "SP_CHOOSED_CITY", "CHOOSED_CITY_LONGITUDE", "-1"),-1));
        }
        else
        {
            return new GeoPoint(TypeConvert.parseInt(SharedPrefTool.getValue(
                    "SP_LOCATE_CITY", "LOCATE_CITY_LATITUDE", "-1"),-1),
                    TypeConvert.parseInt(SharedPrefTool.getValue(
                            "SP_LOCATE_CITY", "LOCATE_CITY_LONGITUDE", "-1"),-1));
        }

    }

    /**
     * 函数名称:iniServerSysconfig 函数描述:加载从服务器返回的系统运行参数
     * 
     * @param sysconfig
     *            系统运行参数集合
     * 
     */
    public static void iniServerSysconfig(Map<String, String> sysconfig)
    {
        // Keys are matched ignoring case, and keys matching nothing are skipped. Each match
        // updates its static field at once, and the preference value is written under the key
        // spelling the server sent.
        Set<String> set = sysconfig.keySet();
        SharedPreferences sp = PublicInspectApp.getInstance()
                .getSharedPreferences(SPKeys.SP_PELRARA_SYSCONFIG,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        for (String key : set)
        {
            String value = sysconfig.get(key);
            if (key.equalsIgnoreCase("MEDIARETRY"))
            {
                mediaRetryCount = TypeConvert.parseInt(value, 3);
                edit.putInt(key, mediaRetryCount);
            }
            else if (key.equalsIgnoreCase("BLOCKSIZE"))
            {
                mediaBlockSize = TypeConvert.parseInt(value, 100);
                edit.putInt(key, mediaBlockSize);
            }
            else if (key.equalsIgnoreCase("ISBLOCK"))
            {
                // Only the exact string "1" turns the flag on; any other value stores false.
                blockEnabled = value.equals("1");
                edit.putBoolean(key, blockEnabled);
            }
            else if (key.equalsIgnoreCase("PICMARK"))
            {
                // A null or empty value keeps the current watermark, but that current value is
                // still written back.
                if ((value != null) && (!"".equals(value))) photoWaterMark = value;
                edit.putString(key, photoWaterMark);
            }
            else if (key.equalsIgnoreCase("SERVERBAK"))
            {
                serverBak = value;
                edit.putString(key, serverBak);
            }
            else if (key.equalsIgnoreCase("PICWH"))
            {
                photoWidthHeight = TypeConvert.parseInt(value, 640);
                // Clamped to 150..1024: for example, 2000 becomes 1024, 100 becomes 150, and a
                // value that cannot be parsed falls back to 640.
                photoWidthHeight = photoWidthHeight > 1024 ? 1024
                        : photoWidthHeight;
                photoWidthHeight = photoWidthHeight < 150 ? 150
                        : photoWidthHeight;
                edit.putInt(key, photoWidthHeight);
            }
            else if (key.equalsIgnoreCase("PICROOT"))
            {
                // Normalised to a relative path with a trailing separator, then put under the SD
                // card path. For example, "/a/b" becomes "a/b/", and then Directory.SDCARD_PATH +
                // "a/b/". An empty value leaves picRoot unchanged.
                if ((value != null) && (!"".equals(value)))
                {
                    value = value.endsWith(File.separator) ? value : value
                            + File.separator;
                    if (value.startsWith(File.separator))
                    {
                        value = value.substring(1);
                    }
                    picRoot = value;
                    picRoot = Directory.SDCARD_PATH + picRoot;
                }
                // The directory is created even when picRoot was left unchanged; the result of
                // mkdirs is not checked.
                if (!new File(picRoot).exists())
                {
                    new File(picRoot).mkdirs();
                }
                edit.putString(key, picRoot);
            }
            else if (key.equalsIgnoreCase("PICLSIZE"))
            {
                photoLimitSize = TypeConvert.parseInt(value, 1024);
                // Clamped to 200..2048: for example, 5000 becomes 2048, 50 becomes 200, and an
                // unparsable value falls back to 1024.
                photoLimitSize = photoLimitSize > 2048 ? 2048 : photoLimitSize;
                photoLimitSize = photoLimitSize < 200 ? 200 : photoLimitSize;
                edit.putInt(key, photoLimitSize);
            }
            else if (key.equalsIgnoreCase("ISEREC"))
            {
                usePelraraRecorder = value.equals("1");
                edit.putBoolean(key, usePelraraRecorder);
            }
            else if (key.equalsIgnoreCase("ISECAM"))
            {
                usePelraraCamera = value.equals("1");
                edit.putBoolean(key, usePelraraCamera);
            }
            else if (key.equalsIgnoreCase("ISJSON"))
            {
                useJson = false;
                edit.putBoolean(key, useJson);
            }
        }
        // A single commit persists every key written in the loop; the in-memory fields were
        // already changed as each key was handled.
        edit.commit();
    }

    public static boolean isForOther()
    {
        return true;
    }

    /***
     * 是否开启统计数据上报功能
     * 
     * @return 是否开启
     */
    public static boolean isReportMonitorStatData()
    {
        return false;
    }

    /***
     * 上报数据的间隔时间
     * 
     * @return 间隔毫秒数
     */
    public static long getReportMonitorStatInterval()
    {
        // 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
        return 30 * 60 * 1000;
    }

    public static int getIMServerPort()
    {
        return SysConfig.imServerPort;
    }

    /**
     * @return the imServer
     */
    public static String getIMServer()
    {
        return imServer;
    }
    
    /**
     * 取是否清除webview的缓存
     * @return 是否清除
     */
    public static boolean isClearWebViewCache(){
    	String str = SharedPrefTool.getValue("SP_APK", "PUBLIC_WEBVIEW_ISCLEARCACHE", "false");
    	// The flag is kept as a string, and the comparison ignores case, so "TRUE" also counts;
    	// the default "false" gives false.
    	return str.equalsIgnoreCase("true");
    }
    
    public static void setIsClearWebViewCache(boolean flag){
    	// Concatenating with "" stores the literal text "true" or "false", which
    	// isClearWebViewCache reads back.
    	SharedPrefTool.setValue("SP_APK", "PUBLIC_WEBVIEW_ISCLEARCACHE", "" + flag);
    }

    private static boolean zyEnabled = true;// 是否驻云

    public static boolean isZY()
    {
        return zyEnabled;
    }

    public static void setIsZY(boolean isZY)
    {
        zyEnabled = isZY;
    }

    private static boolean pelraraServerZy = false;

    public static boolean isPelraraServerZY()
    {
        return pelraraServerZy;
    }
    
    public static final int HOME_Bottom_STYLE_BLANK = 0;
    public static final int HOME_Bottom_STYLE_TAB = 1;
    public static final int HOME_Bottom_STYLE_GRID = 2;
    public static final int HOME_Bottom_STYLE_LIST = 3;
    
    /**
     * 取首页底部上报风格
     * @return 风格
     */
    public static int getHomeBottomStyle(){
    	// The same style is returned every time; the other three HOME_Bottom_STYLE values are not
    	// returned here.
    	return HOME_Bottom_STYLE_TAB;
    }
    
    public static final String CUR_CITYLIST_VER = "curCityListVer";
    public static final String CUR_SYSCFG_VER = "curSysCfgVer";
}

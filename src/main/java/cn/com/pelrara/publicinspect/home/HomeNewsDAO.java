/*
 * Stores and reads news rows in a local SQLite table, pages them with pinned rows first, fetches
 * news pages from the server and posts news actions to it as XML requests, and formats publish
 * times relative to the server clock. The static totalNews is shared: local reads set it from the
 * table's row counts, and a successful server fetch overwrites it with the server's total.
 * getNewsFromServivce also refreshes HomeNewsBO.SERVER_DATE, which getNeedTime reads as "now".
 * Likes are tracked three ways: a per-id flag in SharedPreferences, the goodCount column, and an
 * in-memory counter map filled by writeTimesCache and updateTimes.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import android.content.Context;

public class HomeNewsDAO {
    private static String TAG = "[HomeNewsDAO]";
    //读取服务器查询到的返回结果使用的常量（key）
    public static final String KEY_PASS = "bPass";//true：表示服务器查询成功、false：表示服务器查询失败
    public static final String KEY_CODE = "errorcode";//错误代码
    public static final String KEY_RESULT = "result";//结果集

    /**
     * Shared handle that every database method reassigns from DBOpenHelper before querying, so no
     * method relies on an earlier call having opened it.
     */
    private static SQLiteDatabase database = null;
    /**
     * Column order matters: the readers fetch values by position, so newsid is 0, goodCount is 5,
     * readCount is 6 and setTop is 7; inserting or reordering a name shifts every getInt/getString
     * index below.
     */
    public static final String[] COLS_NEWS = new String[]{"newsid", "title", "content", "createtime", "picpath", "goodCount", "readCount","setTop"}; //表字段、COLS_NEWS定义
    //当前服务器端新闻总数
    private static int totalNews = 0;
    private static String newsTable = "toPublicNews";

    //返回新闻图片地址
    public static String getNewsUrl(String pic) {
        String newsPic;
        //0.图片是url + 文件名
        if (pic.startsWith("http://") || pic.startsWith("https://")) {
            newsPic = pic;
        } else {
            newsPic = System.getProperty("pelrara.media.url", "http://203.0.113.10:8990/MediaRoot/") + pic;
        }
        return newsPic;
    }

    //从数据库获取新闻（先置顶，后非置顶），参数：最大需要的记录数
    public static Hashtable<String, Object> getLearNews(int maxRecordNum) {

        Cursor cursor = null;
        ArrayList<Object> resultList = new ArrayList<Object>();
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        int recordCount = maxRecordNum;
        try {
            database = DBOpenHelper.getWritableDatabase();
            cursor = database.query(newsTable, COLS_NEWS, "setTop=?", new String[]{"1"}, null, null, "createtime desc");
            totalNews = cursor.getCount();
            while (cursor.moveToNext() && recordCount > 0) {
                HomeNewsBO newsBO = new HomeNewsBO();
                newsBO.setNewsId(cursor.getInt(0));
                newsBO.setTitle(cursor.getString(1));//新闻标题，
                newsBO.setContent(cursor.getString(2));//新闻内容，
                newsBO.setCreateTime(cursor.getString(3));//新闻发布时间，
                newsBO.setImagePath(cursor.getString(4));//新闻图片路径，
                newsBO.setGoodCount(cursor.getInt(5));//点赞数量，
                newsBO.setReadCount(cursor.getInt(6));//阅读数量
                newsBO.setNewsDing(cursor.getInt(7));
                resultList.add(newsBO);
                recordCount--;
            }
            // Closed here because the variable is reused for the second query; the finally block
            // only closes whichever cursor is current.
            cursor.close();

            //获取非置顶的新闻
            cursor = database.query(newsTable, COLS_NEWS, "setTop=?", new String[]{"0"}, null, null, "createtime desc");
            totalNews += cursor.getCount();
            while (cursor.moveToNext() && recordCount > 0) {
                HomeNewsBO newsBO = new HomeNewsBO();
                newsBO.setNewsId(cursor.getInt(0));
                newsBO.setTitle(cursor.getString(1));//新闻标题，
                newsBO.setContent(cursor.getString(2));//新闻内容，
                newsBO.setCreateTime(cursor.getString(3));//新闻发布时间，
                newsBO.setImagePath(cursor.getString(4));//新闻图片路径，
                newsBO.setGoodCount(cursor.getInt(5));//点赞数量，
                newsBO.setReadCount(cursor.getInt(6));//阅读数量
                newsBO.setNewsDing(cursor.getInt(7));
                resultList.add(newsBO);
                recordCount--;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "[getLearViews]", ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        result.put(KEY_PASS, true);//{bPass:true}
        result.put(KEY_CODE, CommonResult.CODE_SUCCESS);//{bPass:true，errorcode:0}
        result.put(KEY_RESULT, resultList == null ? new ArrayList<Object>() : resultList);
        return result;
    }

    //从数据库获取新闻（先置顶，后非置顶），参数：跳过的记录数、最大需要的记录数
    public static Hashtable<String, Object> getLearNews(int startIndex, int pageRecCount) {
        Cursor cursor = null;
        ArrayList<Object> resultList = new ArrayList<Object>();
        Hashtable<String, Object> result = new Hashtable<String, Object>();

        int recordCount = pageRecCount;
        int skippedCount = 0;//已跳过的记录数
        try {
            database = DBOpenHelper.getWritableDatabase();
            cursor = database.query(newsTable, COLS_NEWS, "setTop=?", new String[]{"1"}, null, null, "createtime desc");
            totalNews = cursor.getCount();
            while (cursor.moveToNext() && recordCount > 0) {
                // Rows are counted as skipped until startIndex is reached; after that every row is
                // kept until recordCount hits zero.
                if (skippedCount >= startIndex) {
                    HomeNewsBO newsBO = new HomeNewsBO();
                    newsBO.setNewsId(cursor.getInt(0));
                    newsBO.setTitle(cursor.getString(1));//新闻标题，
                    newsBO.setContent(cursor.getString(2));//新闻内容，
                    newsBO.setCreateTime(cursor.getString(3));//新闻发布时间，
                    newsBO.setImagePath(cursor.getString(4));//新闻图片路径，
                    newsBO.setGoodCount(cursor.getInt(5));//点赞数量，
                    newsBO.setReadCount(cursor.getInt(6));//阅读数量
                    newsBO.setNewsDing(cursor.getInt(7));
                    resultList.add(newsBO);
                    recordCount--;
                } else {
                    skippedCount++;
                }
            }
            cursor.close();
            cursor = database.query(newsTable, COLS_NEWS, "setTop=?", new String[]{"0"}, null, null, "createtime desc");
            totalNews += cursor.getCount();
            while (cursor.moveToNext() && recordCount > 0) {
                if (skippedCount >= startIndex) {
                    HomeNewsBO newsBO = new HomeNewsBO();
                    newsBO.setNewsId(cursor.getInt(0));
                    newsBO.setTitle(cursor.getString(1));//新闻标题，
                    newsBO.setContent(cursor.getString(2));//新闻内容，
                    newsBO.setCreateTime(cursor.getString(3));//新闻发布时间，
                    newsBO.setImagePath(cursor.getString(4));//新闻图片路径，
                    newsBO.setGoodCount(cursor.getInt(5));//点赞数量，
                    newsBO.setReadCount(cursor.getInt(6));//阅读数量
                    newsBO.setNewsDing(cursor.getInt(7));
                    resultList.add(newsBO);
                    recordCount--;
                } else {
                    skippedCount++;
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "[getLearViews]", ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        result.put(KEY_PASS, true);//{bPass:true}
        result.put(KEY_CODE, CommonResult.CODE_SUCCESS);//{bPass:true，errorcode:0}
        result.put(KEY_RESULT, resultList == null ? new ArrayList<Object>() : resultList);

        return result;
    }

    //在数据库中查找，参数：文章id号
    public static HomeNewsBO getNewsById(int newsId) {
        HomeNewsBO newsBO = new HomeNewsBO();
        Cursor cursor = null;
        try {
            database = DBOpenHelper.getWritableDatabase();
            //按新闻编号查询
            cursor = database.query(newsTable, COLS_NEWS, "newsid=?", new String[]{"" + newsId}, null, null, "newsid");
            while (cursor.moveToNext()) {
                newsBO.setNewsId(cursor.getInt(0));
                newsBO.setTitle(cursor.getString(1));//新闻标题，
                newsBO.setContent(cursor.getString(2));//新闻内容，
                newsBO.setCreateTime(cursor.getString(3));//新闻发布时间，
                newsBO.setImagePath(cursor.getString(4));//新闻图片路径，
                newsBO.setGoodCount(cursor.getInt(5));//点赞数量，
                newsBO.setReadCount(cursor.getInt(6));//阅读数量
                newsBO.setNewsDing(cursor.getInt(7));
            }
        } catch (Exception ex) {
            Logger.error(TAG, "[getViewsById]", ex);
        } finally {
            if (cursor != null) cursor.close();
        }
        return newsBO;
    }

    //保存
    public static boolean saveNews(HomeNewsBO newsBO) {
        return true;
    }

    //更新新闻的某个字段，始终返回false
    public static boolean updateNews(int newsId, String newsFiled, String newsValue) {
        Cursor cursor = null;
        try {
            database = DBOpenHelper.getWritableDatabase();
            //按新闻编号查询
            cursor = database.query(newsTable, COLS_NEWS, "newsid=?", new String[]{"" + newsId}, null, null, "newsid");
            if (cursor != null && cursor.moveToNext()) {
                String sqlText = String.format("update %s set %s=? where newsid=?", newsTable, newsFiled);
                // goodCount, readCount and setTop are integer columns, so their text is converted
                // with TypeConvert.parseInt using 0 as the default; every other column receives
                // the string unchanged.
                Object value = (!newsFiled.equals("goodCount") && !newsFiled.equals("readCount")&&!newsFiled.equals("setTop")) ?
                        newsValue :
                        TypeConvert.parseInt(newsValue, 0);
                database.execSQL(sqlText, new Object[]{value, newsId});
            }
        } catch (Exception ex) {
            Logger.error(TAG, "[updateNews]", ex);
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }

        return false;
    }

    //实现类似：接收第pageNo页，每页记录数为pageRecCount数据。
    public Hashtable<String, Object> getNewsFromServivce(int pageNo, int pageRecCount) {
        return getNewsFromServivce(pageNo, pageRecCount, 0);
    }

    /**
     * @param pageNo       第n页 页码
     * @param pageRecCount 每页多少
     * @param newsTypeId   新闻分类 默认为0
     */
    public Hashtable<String, Object> getNewsFromServivce(int pageNo, int pageRecCount, int newsTypeId) {
        // The request is assembled as plain XML text; the numeric parameters need no escaping,
        // unlike the free text in setNewsInfoByService.
        StringBuilder sb = new StringBuilder();//创建sb对象
        sb.append("<?xml version='1.0' encoding='gb2312'?>");
        sb.append("<request>");
        sb.append("<product name='11'/>").append("<function name='getPublicNews'/>").append("<params>");
        sb.append("<pageNo>").append(pageNo).append("</pageNo>");
        sb.append("<pageRecCount>").append(pageRecCount).append("</pageRecCount>");
        sb.append("<newsTypeID>").append(newsTypeId).append("</newsTypeID>");
        sb.append("</params>").append("</request>");
        //XML格式定义结束
        String xmlRequest = sb.toString();
        CommonResult result = DataAccessFacade.getInstance().requestServer(xmlRequest);//这里需要到服务器端进行访问
        Hashtable<String, Object> resultTable = new Hashtable<String, Object>();
        List<Object> newsList = new ArrayList<Object>();//这里返回的是一个结果集
        if (result.getErrorCode() == CommonResult.CODE_SUCCESS) {
            ArrayList<Object> resultList = null;
            // The list is read in one of two ways depending on SysConfig.isZY(): by
            // business-object name, or through HomeNewsBO's map processor.
            if (!SysConfig.isZY()) {
                resultList = (ArrayList<Object>) result.getBoList("HomeNewsBO");
            } else {
                resultList = (ArrayList<Object>) result.getDataList(HomeNewsBO.getMapProcessor());
            }
            // On success, the error description carries "total,serverTime". For example,
            // "120,<server time>" sets totalNews to 120 and SERVER_DATE to the time part. Any
            // other shape leaves both values as they were.
            String errorDesc = result.getErrorDesc();
            String[] params = errorDesc.split(",");
            if (params != null && params.length == 2) {
                totalNews = TypeConvert.parseInt(params[0], 0);//当前服务器端新闻总数
                HomeNewsBO.SERVER_DATE = params[1];//服务器时间
            }
            resultTable.put(KEY_PASS, true);
            resultTable.put(KEY_CODE, CommonResult.CODE_SUCCESS);
            resultTable.put(KEY_RESULT, resultList == null ? new ArrayList<Object>() : resultList);
        } else if (result.getErrorCode() == CommonResult.CODE_NET_ERROR) {
            resultTable.put(KEY_PASS, false);
            resultTable.put(KEY_CODE, CommonResult.CODE_NET_ERROR);
            resultTable.put(KEY_RESULT, newsList);
        } else {
            resultTable.put(KEY_PASS, false);
            resultTable.put(KEY_CODE, result.getErrorCode());
            resultTable.put(KEY_RESULT, newsList);
        }

        return resultTable;
    }

    /**
     * Sends a news action (type, id, actor and text) and maps the outcome to a string: the
     * server's result text on success, "already" for code -3, "empty" for code -10, and null for a
     * null result or any other code. Callers must handle the null case.
     */
    public static String setNewsInfoByService(int mainNews, int messageId, int type, String human, String content) {
        StringBuilder sb = new StringBuilder();//创建sb对象
        sb.append("<?xml version='1.0' encoding='gb2312'?>");
        sb.append("<request>");
        sb.append("<product name='11'/>").append("<function name='newsAction'/>").append("<params>");
        sb.append("<mainType>").append(mainNews).append("</mainType>");
        sb.append("<newsID>").append(messageId).append("</newsID>"); // 新闻ID
        sb.append("<actionType>").append(type).append("</actionType>");
        // human and content are free text, so they are escaped to keep characters such as "<" from
        // breaking the request XML.
        sb.append("<human>").append(escapeXml(human)).append("</human>");
        sb.append("<content>").append(escapeXml(content)).append("</content>");
        sb.append("</params>").append("</request>");//XML格式定义结束

        String requestXml = sb.toString();
        CommonResult result = DataAccessFacade.getInstance().requestServer(requestXml);
        String requestResult = null;
        //-3 已经有了  -10 空
        if (result != null && result.getErrorCode() == CommonResult.CODE_SUCCESS) {
            requestResult = result.getResultStr();
        } else if (result != null && result.getErrorCode() == -3) {
            requestResult = "already";
        } else if (result != null && result.getErrorCode() == -10) {
            requestResult = "empty";
        } else {
            if (result != null) {
                Logger.error(TAG, "setNewsInfoByService失败:" + result.toString());
            }
        }

        return requestResult;
    }

    //转义XML特殊字符，null原样返回
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // "&" must be replaced first. Otherwise the "&" in entities made by later replaces would
        // be escaped again, turning "<" into "&amp;lt;" instead of "&lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * A query-string fragment rather than a full URL; getNewsImageChuang appends the media name to
     * it.
     */
    private static String mediaUrlPrefix = "product=11&reqType=downloadMedia&mediaName=";

    /**
     * Unlike getNewsUrl, relative names get only the download query fragment prefixed, with no
     * host, so the result is a parameter string for the media request.
     */
    public static String getNewsImageChuang(String adr) {
        String url;
        if (adr.startsWith("http://") || adr.startsWith("https://")) {
            url = adr;
        } else {
            url = mediaUrlPrefix + adr;
        }
        return url;
    }


    public static int getTotalNews() {
        return totalNews;
    }

    //return 0 代表从数据库读数据失败， 或者 好评数量为 0
    //return count 好评的数量
    public static int getNewsGoodCount(int newsId) {
        int count = 0;
        Cursor cursor = null;
        try {
            database = DBOpenHelper.getWritableDatabase();

            //按新闻编号查询
            cursor = database.query(newsTable, COLS_NEWS, "newsid=?", new String[]{"" + newsId}, null, null, "newsid");

            while (cursor.moveToNext()) {
                count = cursor.getInt(5);
                break;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "[getNewsGoodCount]", ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return count;
    }

    //return 0 代表从数据库读数据失败， 或者 查看次数为 0
    //return count 查看的次数
    public static int getNewsReadCount(int newsId) {
        int count = 0;
        Cursor cursor = null;
        try {
            database = DBOpenHelper.getWritableDatabase();

            //按新闻编号查询
            cursor = database.query(newsTable, COLS_NEWS, "newsid=?", new String[]{"" + newsId}, null, null, "newsid");

            while (cursor.moveToNext()) {
                count = cursor.getInt(6);
                break;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "[getNewsReadCount]", ex);
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }


    /**
     * The flag is stored under the id as text in the "newsSP" preferences; commit writes
     * synchronously, so isSetNewsGood sees it immediately.
     */
    public static void setNewsGood(int newsId) {
        //记录已点赞
        SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences("newsSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(newsId + "", true);
        editor.commit();

        //将点过的赞加1存到数据库中
        int currentCount = getNewsGoodCount(newsId);
        currentCount++;
        updateNews(newsId, "goodCount", currentCount + "");

    }


    /**
     * Must use the same preference file and key form as setNewsGood; an id never liked defaults to
     * false.
     */
    public static boolean isSetNewsGood(int newsId) {

        SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences("newsSP", Context.MODE_PRIVATE);
        return sp.getBoolean(newsId + "", false);

    }


    //获取时间差 【x个小时前】
    public static String getNeedTime(String dateTime) {
        String time = dateTime;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {


            int index = time.indexOf("-");//年份
            String year1 = time.substring(0, index);
            int year = TypeConvert.parseInt(year1, 0);

            String d = time.substring(index + 1);
            index = d.indexOf("-");//月份
            String month1 = d.substring(0, index);
            int month = TypeConvert.parseInt(month1, 0);

            String d2 = d.substring(index + 1);
            index = d2.indexOf(" ");//天
            String day1 = d2.substring(0, index);
            int day = TypeConvert.parseInt(day1, 0);

            String d3 = d2.substring(index + 1);
            index = d3.indexOf(":");//小时
            String hour1 = d3.substring(0, index);
            int hour = TypeConvert.parseInt(hour1, 0);

            String d4 = d3.substring(index + 1);
            index = d4.indexOf(":");//分钟
            String minute1 = d4.substring(0, index);
            int minute = TypeConvert.parseInt(minute1, 0);

            String second1 = d4.substring(index + 1);//秒
            int second = TypeConvert.parseInt(second1, 0);


            Calendar calendar = Calendar.getInstance();
            // "Now" is taken from HomeNewsBO.SERVER_DATE and read in GMT+8 fields, so the result
            // depends on the last server fetch rather than the device clock.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

            Date date = format.parse(HomeNewsBO.SERVER_DATE);
            if (date != null) {
                calendar.setTime(date);
            }

            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;//Android手机月份设置上 0代表一月
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            int currentSecond = calendar.get(Calendar.SECOND);


            //不是同一天则只显示日期
            if (year != currentYear || month != currentMonth || day != currentDay) {
                time = time.substring(0, time.indexOf(" "));
            } else {
                //是否同一个小时
                if (hour != currentHour) {
                    time = Math.abs(currentHour - hour) + "个小时前";
                } else {
                    //是否同一分钟
                    if (minute != currentMinute) {
                        time = Math.abs(currentMinute - minute) + "分钟前";
                    } else {
                        //是否同一秒
                        boolean flag = (second != currentSecond && currentSecond - second > 10) ? true : false;
                        if (flag) {
                            time = Math.abs(currentSecond - second) + "秒前";
                        } else {
                            time = "刚刚";
                        }

                    }

                }

            }
        } catch (Exception e) {
            Logger.error(TAG, "getNeedTime", e);
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Id-keyed read and like counters kept in memory alongside the database; getNewsTimes exposes
     * this same map.
     */
    private static ConcurrentHashMap<Integer, NewsTimesPair> newsTimesCache = new ConcurrentHashMap<Integer, NewsTimesPair>();

    /**
     * 保存news_id与所有其扫描次数、点赞次数的对应关系
     *
     * @param newsList 所有最近获取到的news
     */
    public static void writeTimesCache(final List<HomeNewsBO> newsList) {
        Thread thread = new Thread(" update news scan and zan times") {
            @Override
            public void run() {
                if (newsList != null) {
                    try {
                        for (HomeNewsBO news : newsList) {
                            if (news != null) {
                                int newsId = news.getNewsId();
                                NewsTimesPair pair = newsTimesCache.get(newsId);
                                if (pair == null) {
                                    pair = new NewsTimesPair();
                                }
                                pair.scanTimes = news.getReadCount();
                                pair.zanTimes = news.getGoodCount();
                                newsTimesCache.put(newsId, pair);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "缓存新闻次数失败");
                    }
                }
            }
        };
        PublicInspectApp.getInstance().getExcutorService().execute(thread);
    }

    /**
     * timesType 0 sets the like count and 1 sets the read count. Ids of 0 or below are ignored,
     * and any other type still creates an empty pair with both counts at 0.
     */
    public static void updateTimes(int newsId, int timesType, int times) {
        if (newsId > 0) {
            NewsTimesPair pair = newsTimesCache.get(newsId);
            if (pair == null) {
                pair = new NewsTimesPair();
                newsTimesCache.put(newsId, pair);
            }
            switch (timesType) {
                case 0:
                    pair.zanTimes = times;
                    break;
                case 1:
                    pair.scanTimes = times;
                    break;
            }
        }
    }

    /**
     * Mutable pair of counters: scanTimes mirrors readCount and zanTimes mirrors goodCount.
     */
    public static class NewsTimesPair {
        private int scanTimes;
        private int zanTimes;

        public int getScanTimes() {
            return scanTimes;
        }

        public void setScanTimes(int scanTimes) {
            this.scanTimes = scanTimes;
        }

        public int getZanTimes() {
            return zanTimes;
        }

        public void setZanTimes(int zanTimes) {
            this.zanTimes = zanTimes;
        }
    }

    /**
     * Returns the live cache itself, so callers see later writes from writeTimesCache and
     * updateTimes.
     */
    public static ConcurrentHashMap<Integer, NewsTimesPair> getNewsTimes() {
        return newsTimesCache;
    }
}

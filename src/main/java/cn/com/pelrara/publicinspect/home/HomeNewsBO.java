/*
 * Holds one news item of a given type, built from a server map with short keys. getMapProcessor
 * returns a converter that reads those keys into a fresh instance through its setters. The image
 * field keeps a semicolon-separated path string, and its first entry serves as the main image. The
 * like and read getters prefer the counts in HomeNewsDAO's shared newsTimes map for this newsId
 * and fall back to the values set from the map.
 */
package cn.com.pelrara.publicinspect.home;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.im.basetlibrary.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 城管信息
 */
public class HomeNewsBO implements Serializable {

    /**
     * Each name pairs with the int code below it; newsTypeID is expected to hold one of these
     * codes, 0 through 4.
     */
    public static final String TYPE_NEWS_NAME = "城管发布";
    public static final int TYPE_NEWS = 0;
    public static final String TYPE_WORK_NAME = "工作动态";
    public static final int TYPE_WORK = 1;
    public static final String TYPE_FILE_NAME = "文件库";
    public static final int TYPE_FILE = 2;
    public static final String TYPE_NOTICE_NAME = "便民公告";
    public static final int TYPE_NOTICE = 3;

    public static final String TYPE_PIC_NAME = "首页图片";
    public static final int TYPE_PIC = 4;

    private static final long serialVersionUID = -7448101910229855730L;

    private static String logTag = "[HomeNewsBO]";

    /**
     * 服务器日期
     */
    public static String SERVER_DATE = "";

    private int newsId = 0;

    private String title = "";

    private String content = "";

    private String createTime = "";

    /**
     * Holds the unsplit value passed to setImagePath, which may be null, while imagePath keeps
     * only the first entry.
     */
    private String rawImagePath;

    private String imagePath = "";

    private String[] imagePathList;
    private int goodCount = 0;
    private int readCount = 0;
    private int newsDing = 0;
    /**
     * 0 城管新闻 1 工作动态 2 文件库 3 便民公告 4首页图片
     */
    private int newsTypeID = 0;

    private int isAdvise;

    /**
     * 评论量
     */
    private int commentCount;

    public void setNewsId(int newsId) {

        this.newsId = newsId;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {

        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setCreateTime(String createTime) {

        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * For "a.jpg;b.jpg" the list becomes [a.jpg, b.jpg] and imagePath becomes "a.jpg". A null or
     * empty argument does not reset the list, so a list from an earlier call stays and its first
     * entry is used. For ";" the split yields an empty array, so imagePath is ";" itself.
     */
    public void setImagePath(String imagePath) {
        if (imagePath != null && !"".equals(imagePath)) {
            imagePathList = imagePath.split(";");
        }
        this.rawImagePath = imagePath;
        if (imagePathList != null && imagePathList.length > 0)
            this.imagePath = imagePathList[0];
        else
            this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String[] getImagePathList()
    {
        return imagePathList;
    }

    public void setGoodCount(int goodCount) {

        this.goodCount = goodCount;
    }

    /**
     * If HomeNewsDAO's newsTimes map has an entry for this newsId, its like count wins over
     * goodCount. The lookup runs on every call, so the value can change without any setter being
     * called.
     */
    public int getGoodCount() {
        HomeNewsDAO.NewsTimesPair pair = HomeNewsDAO.getNewsTimes().get(newsId);

        return pair != null?pair.getZanTimes():goodCount;
    }

    public void setReadCount(int readCount) {

        this.readCount = readCount;
    }

    public int getCommentCount(){
        return this.commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Follows the same rule as getGoodCount: a DAO entry's scan count overrides readCount.
     */
    public int getReadCount() {
        HomeNewsDAO.NewsTimesPair pair = HomeNewsDAO.getNewsTimes().get(newsId);
        return pair != null?pair.getScanTimes():readCount;
    }

    public void setNewsDing(int newsDing) {

        this.newsDing = newsDing;
    }

    public int getNewsDing() {
        return newsDing;
    }

    /**
     * The path must not be null. Returns null when the path has no "/" or when the text after
     * that point has no ".".
     */
    public static String getImageName(String path) {
        // For "/img/a.png" the index points at the last slash and "a.png" is returned. For
        // "dir/readme" the name has no dot, so the result is null.
        int index = path.lastIndexOf("/");

        if (index != -1) {
            try {
                String name = path.substring(index + 1);
                if (name.contains(".")) {
                    return name;
                }
            } catch (Exception e) {
                Logger.error(logTag, "getImageName", e);
            }
        }
        return null;
    }

    public int getIsAdvise() {
        return isAdvise;
    }

    public void setIsAdvise(int isAdvise) {
        this.isAdvise = isAdvise;
    }

    public HomeNewsBO() {

        this.newsTypeID = TYPE_NEWS;
    }

    public int getNewsTypeID() {
        return newsTypeID;
    }

    public void setNewsTypeID(int newsTypeID) {
        this.newsTypeID = newsTypeID;
    }

    /**
     * Each call builds a new anonymous processor. convert casts its argument to a String map, so
     * input that is not a map fails with a ClassCastException.
     */
    public static IMapProcessor<HomeNewsBO> getMapProcessor() {
        return new IMapProcessor<HomeNewsBO>() {

            @SuppressWarnings("unchecked")
            @Override
            public HomeNewsBO convert(Object object) {
                return fromMap((Map<String, String>) object);

            }

            public HomeNewsBO fromMap(Map<String, String> map) {
                HomeNewsBO ret = new HomeNewsBO();
                ret.setNewsId(TypeConvert.parseInt(map.get("NID"), 0));
                // Absent keys give null, which replaces the empty-string defaults of title and
                // content.
                ret.setTitle(map.get("T"));
                ret.setContent(map.get("C"));
                ret.setImagePath(map.get("PIC"));
                // CT is read as epoch milliseconds. Only positive values set createTime, so a zero
                // or negative value leaves it at "".
                double d = TypeConvert.parseDouble(map.get("CT"), -1);
                if (d > 0) {
                    Date date = new Date((long) d);
                    ret.setCreateTime(DateUtil.format(date, DateUtil.FORMAT_YMDHMS));
                }
                ret.setGoodCount(TypeConvert.parseInt(map.get("GC"), 0));
                ret.setReadCount(TypeConvert.parseInt(map.get("RC"), 0));
                ret.setNewsDing(TypeConvert.parseInt(map.get("IT"), 0));
                ret.setIsAdvise(TypeConvert.parseInt(map.get("IA"), 0));
                ret.setNewsTypeID(TypeConvert.parseInt(map.get("TI"), 0));
                ret.setCommentCount(TypeConvert.parseInt(map.get("CC"), 0));
                ret.setNewsTypeID(TypeConvert.parseInt(map.get("TI"),0));
                return ret;
            }

        };

    }
}

/*
 * Plain holder for one entry in the more-apps grid: a title, an image resource id and an integer
 * type code that callers compare against the constants declared here. Type codes run from -1 to 47
 * with no constant for 28, GRID_TYPE_MORE sits apart at 1000, and group codes start at 10000, so
 * types and groups never share a value. Setters and getters only copy fields, and nothing checks
 * that a gridType matches a declared constant.
 */
package cn.com.pelrara.publicinspect.home.Model;

/***********************************************************************
 * Module:  MoreGridBO.java
 * Description: 更多应用的主题
 ***********************************************************************/

public class MoreGridBO {
    private String title;
    private int imageResoureceID;
    /**
     * Holds one of the type constants below; it is 0, the same value as GIRD_TYPE_GZDT, when
     * setGridType is never called.
     */
    private int gridType;//主题的类型标识
    public static final int GIRD_TYPE_GZDT=0;//工作动态
    /**
     * The only type code below zero.
     */
    public static final int GIRD_TYPE_XWZX=-1;
    public static final int GRID_TYPE_TZGG = 1;//通知公告
    public static final int GRID_TYPE_MYDC = 2;//民意调查

    public static final int GRID_TYPE_WYSB = 3;
    public static final int GRID_TYPE_WYLY = 4;//网友留言
    public static final int GRID_TYPE_BLT = 5;
    public static final int GRID_TYPE_GGCS = 6;//公共场所
    public static final int GRID_TYPE_ZXCTKD = 7;
    public static final int GRID_TYPE_GGZXD = 8;
    public static final int GRID_TYPE_GYJD = 9;//公益基地

    public static final int GRID_TYPE_FWXX = 10;//服务信息
    public static final int GRID_TYPE_SPJK = 11;//视频监控
    public static final int GRID_TYPE_GGJCX = 12;
    public static final int GRID_TYPE_JGWJK = 13;
    public static final int GRID_TYPE_JGZYHD = 14;
    public static final int GRID_TYPE_JGZYZ = 15;
    public static final int GRID_TYPE_JGZXWD = 16;

    public static final int GRID_TYPE_JGPHB = 17;
    public static final int GRID_TYPE_CGZYHD = 18;//城管志愿活动
    public static final int GRID_TYPE_CGZYZ  = 19;
    public static final int GRID_TYPE_CGPHB  = 20;//城管志愿排行榜
    public static final int GRID_TYPE_CGJFDH = 21;//城管积分兑换

    public static final int GRID_TYPE_WSFW  = 22;//网上服务
    public static final int GRID_TYPE_GW  = 23;
    public static final int GRID_TYPE_JD  = 24;
    public static final int GRID_TYPE_MS  = 25;
    public static final int GRID_TYPE_BUS  = 26;
    public static final int GRID_TYPE_ROUTE  = 27;
    public static final int GRID_TYPE_RULE  = 29;
    public static final int GRID_TYPE_GUIDE  = 30;//business guide
    public static final int GRID_TYPE_DIANHUA=31;
    public static final int GRID_TYPE_ILLEGAL_PARKING=32;



    public static final int GRID_TYPE_FWCK = 33;
    public static final int GRID_TYPE_SPCX = 34;
    public static final int GRID_TYPE_YLKP = 35;
    public static final int GRID_TYPE_TCYD = 36;

    /**
     * These four use a TYPE_ prefix instead of GRID_TYPE_ but continue the same numbering, so they
     * are ordinary type codes.
     */
    public static final int TYPE_MARK_SORT=37;
    public static final int TYPE_SURVEY=38;
    public static final int TYPE_HELP=39;
    public static final int TYPE_WEIBO=40;
    public static final int GRID_TYPE_ZDYC=41;
    public static final int GRID_TYPE_VOLUNTEER=42;
    public static final int GRID_TYPE_SHJF = 43;
    public static final int GRID_TYPE_WATER = 44;
    public static final int GRID_TYPE_ELECTRIC = 45;
    public static final int GRID_TYPE_GAS = 46;//煤气
    public static final int GRID_TYPE_WTJF = 47;



    //更多应用的分类
    public static final int GRID_GROUP_NEWS=10000;
    /**
     * Group codes are consecutive from 10000 to 10004 and live in a separate range from the item
     * type codes.
     */
    public static final int GRID_GROUP_PUBLIC=10001;
    public static final int GRID_GROUP_CONVENIENCE=10002;

    public static final int GRID_GROUP_WOMENVOL=10003;
    public static final int GRID_GROUP_MANAGERVOL=10004;


    /**
     * Lies outside both the type range and the group range, so it cannot collide with either.
     */
    public static final int GRID_TYPE_MORE=1000;
    public String getTitle() {
        return title;
    }

    public int getImageResoureceID() {
        return imageResoureceID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageResoureceID(int imageResoureceID) {
        this.imageResoureceID = imageResoureceID;
    }

    public void setGridType(int gridType) {
        this.gridType = gridType;
    }

    public int getGridType() {
        return gridType;
    }
}

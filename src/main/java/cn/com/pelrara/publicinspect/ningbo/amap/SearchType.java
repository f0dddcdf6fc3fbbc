/*
 * String constants passed to PoiSearch as the POI search type; the parking value also makes routes
 * open GPSNaviActivity.
 */
package cn.com.pelrara.publicinspect.ningbo.amap;

public class SearchType {
    /**
     * 公园
     */
    public static final String TYPE_GONGYUAN = "110101";
    /**
     * 厕所
     */
    public static final String TYPE_GONGCE = "200300";
    /**
     * 停车场
     */
    public static final String TYPE_TINGCHECHANG = "150900";
}

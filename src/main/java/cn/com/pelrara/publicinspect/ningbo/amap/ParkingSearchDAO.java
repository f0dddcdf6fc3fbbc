/*
 * Runs a parking-lot search around a given position and returns the lots the server reports.
 * searchParking converts the position with GpsCoordUtil.gcj02_To_Bd09 and sends a getPoiParkPot
 * XML request through DataAccessFacade. On success it reloads the saved favourites into the shared
 * static list. It then maps each returned row to a ParkingPoiBO with converted-back coordinates, a
 * distance and a favourite flag, and copies any server search radius into
 * ParkingSearchActivity.searchLimit.
 */
package cn.com.pelrara.publicinspect.ningbo.amap;

import android.text.TextUtils;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.GpsCoordUtil;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 停车搜索dao
 *
 */
public class ParkingSearchDAO {

    /**
     * Static favourites list shared by every call. A successful search replaces it only when the
     * stored JSON is non-empty, so otherwise it keeps its earlier contents (initially empty).
     */
    public static ArrayList<ParkingPoiBO> data=new ArrayList<ParkingPoiBO>();
    /**
     * 停车搜索
     */
    public static List<ParkingPoiBO> searchParking(double lat, double lng) {

        // result[0] is the converted latitude and result[1] the longitude; only these converted
        // values go into the request.
        double[] result = GpsCoordUtil.gcj02_To_Bd09(lat, lng);
        double latitude = result[0];
        double longitude = result[1];

        StringBuffer sb = new StringBuffer();
        // x carries the latitude and y the longitude, each multiplied by 1e6 and truncated to int,
        // e.g. 30.5 becomes 30500000.
        sb.append("<?xml version='1.0' encoding='gb2312'?>")
                .append("<request>")
                .append("<product name='").append(11).append("'/>")
                .append("<function name='").append("getPoiParkPot").append("'/>")
                .append("<params>")
                .append("<x>").append((int)(latitude * 1e6)).append("</x>")
                .append("<y>").append((int)(longitude * 1e6)).append("</y>")
                .append("</params>")
                .append("</request>");
        CommonResult commResult = DataAccessFacade.getInstance().requestServer(sb.toString());
        // Stays null when the error code is not success, so callers receive null rather than an
        // empty list.
        List<ParkingPoiBO> datalist=null;
        if (commResult.getErrorCode() == CommonResult.CODE_SUCCESS) {
            //获取收藏信息
            String collect= SharedPrefTool.getValue("SP_PARKING","COLLECT_LIST","");
            if(!TextUtils.isEmpty(collect)){
                // Decodes the stored JSON array of ParkingPoiBO before any row is converted, so
                // favourite checks below see the fresh list.
                data=new Gson().fromJson(collect,new TypeToken<ArrayList<ParkingPoiBO>>(){}.getType());
            }
            datalist= commResult.getDataList(new IMapProcessor() {
                @Override
                public Object convert(Object o) {
                    // Each row arrives as a map from server field names to string values.
                    Map<String, String> e = (Map<String, String>) o;
                    return parsePoi(e);
                }

                ;

                public ParkingPoiBO parsePoi(Map<String, String> e) {
                    ParkingPoiBO item = new ParkingPoiBO();
                    item.setPoiID(TypeConvert.parseInt(e.get("POIID"), -1));

                    // Undoes the 1e6 scaling and converts back with bd09_To_Gcj02; a missing or
                    // unparsable field becomes -1 before the division.
                    double[] r = GpsCoordUtil.bd09_To_Gcj02(TypeConvert.parseDouble(e.get("LAT"), -1) / 1E6, TypeConvert.parseDouble(e.get("LON"), -1) / 1E6);
                    double poiLat = r[0];
                    double poiLng = r[1];
                    // Straight-line distance in metres from the caller's original lat/lng, not the
                    // converted request values, truncated to int.
                    int d = (int) AMapUtils.calculateLineDistance(new LatLng(poiLat, poiLng), new LatLng(lat, lng));
                    item.setDistance(d);
                    item.setLat(poiLat);
                    item.setLng(poiLng);
                    item.setLatLonPoint(new LatLonPoint(poiLat, poiLng));
                    // Missing or unparsable counts default to 0.
                    item.setTotalCount(TypeConvert.parseInt(e.get("TOTALPARKLOTCOUNT"), 0));
                    item.setSurplusCount(TypeConvert.parseInt(e.get("FREEPARKLOTCOUNT"), 0));
                    item.setTitle(e.get("PARKPOTNAME"));
                    item.setAddress(e.get("PARKADDRESS"));
                    if (data != null) {
                        if (data.size() > 0) {
                            // Only positive ids are checked, so rows whose POIID failed to parse
                            // (-1) are never marked; matching uses ParkingPoiBO equality against
                            // the stored favourites.
                            if (item.getPoiID() > 0 && data.contains(item)) {
                                item.setHasCollect(true);
                            }
                        }
                    }
                    return item;
                }
            });
            //获取服务端返回的搜索范围
            int searchLimit = TypeConvert.parseInt(commResult.getResultInfo().data.get("searchR"), -1);
            if (searchLimit > 0) {
                ParkingSearchActivity.searchLimit = searchLimit;
            }
        }
        return datalist;
    }

}

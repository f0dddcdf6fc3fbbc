/*
 * Receives the asynchronous results of map searches and sends each one either to a callback
 * supplied by the caller or to default handling on the map. Point-of-interest results take one of
 * three paths. When the multi-search flag is set, they are numbered by a shared counter and passed
 * to MutiPoiSearchCaller. Otherwise, with no GetSearchPoint set, they are drawn as a tappable
 * overlay on the activity's map view; with one set, they are handed to it. Route results pass only
 * their first plan and start node to GetSearchPoint, and geocoding results go to GeoDecoderCaller.
 * The flag, counter and callbacks should be set before a search starts, because each result reads
 * them when it arrives.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

import java.util.List;

public class MySearchListener implements MKSearchListener {
    /**
     * The no-argument constructor leaves this null, and the overlay, info panel and bus-failure
     * Toast paths all dereference it.
     */
    private MapActivity mapActivity;// 地图
    /**
     * Used only by the overlay tap handler, to start a detail search for a tapped point that has
     * catering details.
     */
    private MKSearch mkSearch;// 地图搜索

    public static final String SEARCH_WOED = "市政府";

    public MySearchListener(MapActivity mapActivity, MKSearch mkSearch)
    {
        this.mapActivity = mapActivity;
        this.mkSearch = mkSearch;
    }

    public MySearchListener()
    {
    }

    /**
     * 地理编码及反地理编码的结果回调
     */
    @Override
    public void onGetAddrResult(MKAddrInfo result, int iError)
    {
        // Any nonzero code returns here before result is read, so result is only dereferenced on
        // success.
        if (iError != 0)
        {
            Logger.error("MySearchListener", "获取地理编码信息失败，百度地图错误号:" + iError);
            return;
        }
        // Types 0 and 1 are checked separately, and any other type value falls through both checks
        // without logging or a callback.
        if (result.type == 0)
        {
            // 地理编码：通过地址检索坐标点
            String strInfo = String.format("纬度：%f 经度：%f",
                    result.geoPt.getLatitudeE6() / 1e6,
                    result.geoPt.getLongitudeE6() / 1e6);
            // The E6 integers are divided by 1e6 to get degrees, so a latitude of 39915000 is
            // logged as 39.915000.
            Logger.debug("MySearchListener", strInfo);
            if (geoDecoderCaller != null)
            {
                geoDecoderCaller.onFinish(result);
            }
            else
            {
                Logger.warn("MySearchListener", "地理编码的回调没有设置！");
            }
        }
        if (result.type == 1)
        {
            // 反地理编码：通过坐标点检索详细地址及周边poi
            Logger.debug("MySearchListener", "strInfo: " + result.strAddr);

            if (geoDecoderCaller != null)
            {
                geoDecoderCaller.onFinish(result);
            }
            else
            {
                Logger.warn("MySearchListener", "反地理编码的回调没有设置！");
            }
        }
    }

    /**
     * MKSearchListener接口
     */
    @Override
    public void onGetPoiResult(MKPoiResult result, int type, int iError)
    {
        // The multi-search flag is checked before the error code, so handleMultiPoiResult also
        // receives failed and empty searches.
        if (multiSearch)
        {
            handleMultiPoiResult(result, type, iError);
            return;
        }
        // 100：未找到结果
        if (iError == 100)
        {
            Logger.info("MySearchListener", "未找到兴趣点信息");
            return;
        }
        else if (iError == 0 && result != null)
        {
            // 没有设置回调时，把搜索结果显示到地图上
            if (getSearchPointCaller == null)
            {
                // Tapping a point fills the info panel and, if the point has catering details,
                // starts a detail search whose result arrives in onGetPoiDetailSearchResult.
                PoiOverlay poiOverlay = new PoiOverlay(mapActivity,
                        mapActivity.mapView)
                {
                    @Override
                    protected boolean onTap(int i)
                    {
                        Logger.debug("MySearchListener", "兴趣点" + i + "被点击");
                        MKPoiInfo mkPoiInfo = getPoi(i);
                        // 显示包含大众需求的视图

                        showPoiSimpleInfo(mkPoiInfo);
                        if (mkPoiInfo.hasCaterDetails)
                        {
                            mkSearch.poiDetailSearch(mkPoiInfo.uid);
                        }
                        return super.onTap(i);
                    }
                };
                poiOverlay.setData(result.getAllPoi());
                // Clearing first leaves this result set's overlay as the only one on the map.
                mapActivity.mapView.getOverlays().clear();
                mapActivity.mapView.getOverlays().add(poiOverlay);
                mapActivity.mapView.refresh();
                // 设置地图的中心点到搜索的位置上
                for (MKPoiInfo poi : result.getAllPoi())
                {
                    // The map centres on the first point that has coordinates and stops there; if
                    // no point has any, the map does not move.
                    if (poi.pt != null)
                    {
                        mapActivity.mapView.getController().animateTo(poi.pt);
                        break;
                    }
                }
            }
            else
            {
                // An empty or missing point list is logged and the callback is skipped, so
                // onGetPoint is only called with at least one point.
                if (result == null || result.getAllPoi() == null
                        || result.getAllPoi().size() <= 0)
                {
                    Logger.error("MySearchListener", "获取城市的某个点作为中心点失败");
                }
                else
                {
                    this.getSearchPointCaller.onGetPoint(result);
                }
            }
        }
        else
        {
            Logger.warn("MySearchListener", "搜索出错了");
        }
    }

    /**
     * 处理可能有多个关键字的
     *
     * @param result
     * @param type
     * @param iError
     */
    private void handleMultiPoiResult(MKPoiResult result, int type, int iError)
    {
        Logger.debug("MySearchListener", "已经进入到多关键字查询");
        int currentKeyIndex;
        // 涉及到并发的问题
        synchronized (this.lock)
        {
            // The counter is incremented under the lock and copied to a local, so concurrent
            // results each report a distinct index. Indices follow the order in which results
            // arrive, not the order in which searches were started.
            this.keyIndex++;
            currentKeyIndex = this.keyIndex;
        }

        // On an error the caller is notified with a null list for the index already used.
        if (iError == 100)
        {
            Logger.info("MySearchListener", "未找到兴趣点信息");
            this.mutiPoiSearchCaller.onfinish(null, currentKeyIndex);
        }
        else if (iError != 0)
        {
            Logger.warn("MySearchListener", "搜索出错了");
            this.mutiPoiSearchCaller.onfinish(null, currentKeyIndex);
        }
        else if (result == null)
        {
            this.mutiPoiSearchCaller.onfinish(null, currentKeyIndex);
        }
        else
        {
            // Every branch calls mutiPoiSearchCaller, so setCaller must be called before the
            // multi-search flag is turned on.
            this.mutiPoiSearchCaller.onfinish(result.getAllPoi(), currentKeyIndex);
        }
    }

    /**
     * MKSearchListener接口
     */
    @Override
    public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError)
    {
        // 错误号可参考MKEvent中的定义
        if (iError == 4)
        {
            // Error code 4 returns silently, with no log and no callback.
            return;
        }
        else if (iError == 0 && result != null)
        {
            // Without a GetSearchPoint, a successful driving result is dropped. With one, only the
            // first plan and the start node are passed on.
            if (getSearchPointCaller != null)
            {
                if (result == null || result.getNumPlan() <= 0)
                {
                    Logger.error("MySearchListener", "获取城市的某个点作为中心点失败");
                }
                else
                {
                    this.getSearchPointCaller.onGetDriving(result.getPlan(0),
                            result.getStart());
                }
            }
        }
        else
        {
            Logger.info("MySearchListener", "未找到公交路线信息");
        }
    }

    /**
     * MKSearchListener接口
     */
    @Override
    public void onGetTransitRouteResult(MKTransitRouteResult result, int iError)
    {
        // 错误号可参考MKEvent中的定义
        if (iError == 4)
        {
            return;
        }
        else if (iError == 0 && result != null)
        {
            if (getSearchPointCaller != null)
            {
                if (result == null || result.getNumPlan() <= 0)
                {
                    Logger.error("MySearchListener", "获取城市的某个点作为中心点失败");
                }
                else
                {
                    this.getSearchPointCaller.onGetTransit(result.getPlan(0),
                            result.getStart());
                }
            }
        }
        else
        {
            if (getSearchPointCaller != null)
            {
                // Unlike the driving and walking handlers, a failed transit search notifies the
                // callback with two nulls, so onGetTransit must accept null arguments.
                getSearchPointCaller.onGetTransit(null, null);
            }
            Logger.info("MySearchListener", "未找到公交路线信息");
        }
    }

    /**
     * MKSearchListener接口
     */
    @Override
    public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError)
    {
        // 错误号可参考MKEvent中的定义
        if (iError == 4)
        {
            return;
        }
        else if (iError == 0 && result != null)
        {
            if (getSearchPointCaller != null)
            {
                if (result == null || result.getNumPlan() <= 0)
                {
                    Logger.error("MySearchListener", "获取城市的某个点作为中心点失败");
                }
                else
                {
                    this.getSearchPointCaller.onGetWalking(result.getPlan(0),
                            result.getStart());
                }
            }
        }
        else
        {
            Logger.info("MySearchListener", "未找到公交路线信息");
        }
    }

    /**
     * MKSearchListener接口
     */
    @Override
    public void onGetBusDetailResult(MKBusLineResult result, int iError)
    {
        // On success this forwards the result only when a GetSearchPoint is set; on failure it
        // shows a Toast that uses mapActivity as its context.
        if (iError == 0 && result != null)
        {
            if (getSearchPointCaller != null)
            {
                getSearchPointCaller.onGetBusDetailResult(result);
            }
        }
        else
        {
            Toast.makeText(this.mapActivity, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * MKSearchListener接口
     */
    @Override
    public void onGetSuggestionResult(MKSuggestionResult retult, int iError) {

    }

    /**
     * MKSearchListener接口
     */
    @Override
    public void onGetPoiDetailSearchResult(int type, int iError) {

    }

    /**
     * MKSearchListener接口
     */
    @Override
    public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {

    }

    /**
     * 设置标志多个关键字查询
     */
    private boolean multiSearch = Boolean.FALSE;

    public boolean isMutiSerach()
    {
        return multiSearch;
    }

    public void setMutiSerach(boolean multiSearch)
    {
        this.multiSearch = multiSearch;
    }

    /**
     * 多个关键字查询回调接口
     */
    private MutiPoiSearchCaller mutiPoiSearchCaller;

    public void setCaller(MutiPoiSearchCaller mutiPoiSearchCaller)
    {
        this.mutiPoiSearchCaller = mutiPoiSearchCaller;
    }

    /**
     * 显示兴趣点简要信息
     */
    private void showPoiSimpleInfo(MKPoiInfo mkPoiInfo)
    {
        // 如果添加了之前的
        mapActivity.mapPoiSimpleInfo.removeAllViews();
        // 点击后，显示该兴趣点的信息
        ((TextView) mapActivity.poiSimpleInfo.findViewById(R.id.map_poi_simple_info_name)).setText(mkPoiInfo.name);
        ((TextView) mapActivity.poiSimpleInfo.findViewById(R.id.map_poi_simple_info_addr)).setText(mkPoiInfo.address);
        // The same poiSimpleInfo view is reused on every tap. Emptying the container first
        // detaches it, so adding it again does not give it a second parent.
        mapActivity.mapPoiSimpleInfo.addView(mapActivity.poiSimpleInfo);

    }

    // 正在搜索兴趣点
    private int keyIndex = 0;

    /**
     * Resets the counter before a round of multi-keyword searches. After setKeyIndex(0), the first
     * result reports 1 and the second reports 2.
     */
    public void setKeyIndex(int keyIndex)
    {
        this.keyIndex = keyIndex;
    }

    // 同步的锁对象
    private Object lock = new Object();

    /**
     * 地理编码回调
     */
    private GeoDecoderCaller geoDecoderCaller;

    public void setGeoDecoderCaller(GeoDecoderCaller geoDecoderCaller)
    {
        this.geoDecoderCaller = geoDecoderCaller;
    }

    /**
     * 地理编码的回调接口
     */
    public static interface GeoDecoderCaller
    {
        /**
         * Receives both forward (type 0) and reverse (type 1) results through this one method, so
         * the implementation has to check result.type to tell them apart.
         */
        void onFinish(MKAddrInfo result);
    }

    /**
     * 获取中心点的接口
     */
    private GetSearchPoint getSearchPointCaller;

    public void setGetSearchPointCaller(GetSearchPoint getSearchPointCaller)
    {
        this.getSearchPointCaller = getSearchPointCaller;
    }

    /**
     * 获取搜索的中心点的回调接口
     */
    public static interface GetSearchPoint
    {
        void onGetPoint(MKPoiResult result);

        void onGetDriving(MKRoutePlan mkRoutePlan, MKPlanNode planNode);

        void onGetTransit(MKTransitRoutePlan plan, MKPlanNode start);

        void onGetWalking(MKRoutePlan mkRoutePlan, MKPlanNode start);

        void onGetBusDetailResult(MKBusLineResult result);
    }

    /**
     * 获取搜索的中心点的回调接口的默认实现
     */
    public static class GetSearchPoinImpl implements MySearchListener.GetSearchPoint
    {
        @Override
        public void onGetPoint(MKPoiResult result)
        {

            // This relies on onGetPoiResult passing only non-empty lists. The first point's E6
            // coordinates are stored as strings, so 39915000 is saved as "39915000", together with
            // its address, under SP_CHOOSED_CITY.
            MKPoiInfo mkPoiInfo = result.getAllPoi().get(0);

            if (mkPoiInfo != null && mkPoiInfo.pt != null)
            {
                SharedPrefTool.setValue("SP_CHOOSED_CITY",
                        "CHOOSED_CITY_LATITUDE",
                        mkPoiInfo.pt.getLatitudeE6() + "");
                SharedPrefTool.setValue("SP_CHOOSED_CITY",
                        "CHOOSED_CITY_LONGITUDE",
                        mkPoiInfo.pt.getLongitudeE6() + "");
                SharedPrefTool.setValue("SP_CHOOSED_CITY",
                        "CHOOSED_CITY_ADDR", mkPoiInfo.address);
            }
            else
            {
                Logger.warn("MySearchListener", "获取城市的中心点失败");
            }

        }

        @Override
        public void onGetDriving(MKRoutePlan mkRoutePlan, MKPlanNode planNode)
        {

        }

        @Override
        public void onGetTransit(MKTransitRoutePlan plan, MKPlanNode start)
        {

        }

        @Override
        public void onGetWalking(MKRoutePlan mkRoutePlan, MKPlanNode start)
        {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult result)
        {

        }

    }

    /**
     * 针对有多个关键字查询的回调接口
     */
    public static interface MutiPoiSearchCaller
    {
        /**
         * keyIndex is the counter value handed out by handleMultiPoiResult. poiInfos is null when
         * that search failed or found nothing.
         */
        void onfinish(List<MKPoiInfo> poiInfos, int keyIndex);
    }
}

/*
 * Contract for map radar sources. An implementation opens a page of items of a given type around a
 * center point and radius. It also counts nearby points and returns them through
 * CallBackOnGetData, and it can stop that count for a page type.
 */
package cn.com.pelrara.publicinspect.radar;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public interface IMapRadarItem {

    void gotoItemPage(int pageType, GeoPoint center, double mRadius);

    // 查询周边项目存在的点个数
    void getItemDataCount(final int pageType, final GeoPoint center, final double mRadius, int arrowId, CallBackOnGetData callBackOnGetData);

    void stopGetItemDataCount(final int pageType);

    interface CallBackOnGetData {
        /**
         * arrowId is handed back unchanged, so the caller can match each result list to its
         * request.
         */
        void onFinish(int arrowId, List<GeoPoint> list);
    }
}

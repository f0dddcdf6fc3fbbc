// Stand-in for the AMap map SDK's AMapUtils: the distance in metres between two points, the
// great-circle distance of the Baidu stand-in's DistanceUtil.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class AMapUtils {
	public static float calculateLineDistance(LatLng a, LatLng b) {
		return (float) DistanceUtil.getDistance(AMap.geoPoint(a), AMap.geoPoint(b));
	}
}

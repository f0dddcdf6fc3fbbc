package cn.com.pelrara.publicinspect.generalsearch;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;

/**
 * 我的位置图层：MapActivity、SwitchActivity 建好后交给 MyMapView 保管，
 * 每次定位成功后用 setData 更新所示位置。
 */
public class LocationOverlay extends MyLocationOverlay {

	public LocationOverlay(MapView mapView) {
		super(mapView);
	}
}

/*
 * Base overlay for map marker items: tapping an item reports it handled, while a tap elsewhere on
 * the map is passed to the parent overlay first and then reported unhandled.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class BaseItemedOverlay extends ItemizedOverlay<OverlayItem> {

	public BaseItemedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	@Override
	protected boolean onTap(int i) {
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mMapView) {
		super.onTap(pt, mMapView);
		return false;
	}
}

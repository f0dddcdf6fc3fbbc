/*
 * A Baidu MapView subclass that holds references to its location, POI and route overlays. It can
 * rebuild the map's overlay list from them or remove one overlay.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;

public class MyMapView extends MapView {
	private LocationOverlay locOverlay;
	private PoiOverlay poiOverlay;
	private RouteOverlay routeOverlay;

	public MyMapView(Context context) {
		super(context);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns true whatever the superclass does, so the map view claims every touch event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!super.onTouchEvent(event)) {

		}
		return true;
	}

	public LocationOverlay getLocOverlay() {
		return locOverlay;
	}

	public void setLocOverlay(LocationOverlay locOverlay) {
		this.locOverlay = locOverlay;
	}

	public PoiOverlay getPoiOverlay() {
		return poiOverlay;
	}

	public void setPoiOverlay(PoiOverlay poiOverlay) {
		this.poiOverlay = poiOverlay;
	}

	/**
	 * Clears the list and re-adds only the non-null overlays, in this order: location, POI, route.
	 * Later entries are added after earlier ones. Then it redraws.
	 */
	public void updateMapView() {
		this.getOverlays().clear();
		if (locOverlay != null) {
			this.getOverlays().add(locOverlay);
		}

		if (poiOverlay != null) {
			this.getOverlays().add(poiOverlay);
		}

		if (routeOverlay != null) {
			this.getOverlays().add(routeOverlay);
		}
		this.refresh();
	}

	/**
	 * Redraws only when the overlay was actually in the list. Otherwise it does nothing.
	 */
	public void removeOverlay(Overlay overlay) {
		if (getOverlays().contains(overlay)) {
			getOverlays().remove(overlay);
			this.refresh();
		}
	}
}

// Stand-in for the old Baidu map SDK's map controller (not served), reached through
// MapView.getController(): keeps the centre and zoom level (3 to 19) of the stand-in map.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;

	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12f;
	boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** A null point leaves the centre where it is. */
	public void setCenter(GeoPoint point) {
		if (point != null)
			center = point;
		mapView.refresh();
	}

	/** Moves at once; the listener hears the end of the "animation" on the main thread. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
		mapView.post(new Runnable() {
			@Override
			public void run() {
				mapView.onAnimationFinish();
			}
		});
	}

	public void setZoom(float level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		mapView.refresh();
	}

	public boolean zoomIn() {
		float old = zoom;
		setZoom(zoom + 1);
		return zoom != old;
	}

	public boolean zoomOut() {
		float old = zoom;
		setZoom(zoom - 1);
		return zoom != old;
	}

	/** Picks the largest whole zoom level at which the span fits in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (latSpanE6 <= 0 && lonSpanE6 <= 0)
			return;
		int w = mapView.getWidth() > 0 ? mapView.getWidth() : 480;
		int h = mapView.getHeight() > 0 ? mapView.getHeight() : 800;
		double cos = Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6));
		double level = MAX_ZOOM;
		if (lonSpanE6 > 0)
			level = Math.min(level, log2(w * 360.0 / (256 * lonSpanE6 / 1E6)));
		if (latSpanE6 > 0)
			level = Math.min(level, log2(h * 360.0 * cos / (256 * latSpanE6 / 1E6)));
		setZoom((float) Math.floor(level));
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}

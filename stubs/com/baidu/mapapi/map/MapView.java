// Stand-in for the old Baidu map SDK's MapView (not served). The map renderer is not here: this
// is a plain View that keeps the overlays, the centre and the zoom level, turns taps, double taps,
// long presses and drags into geographic points (a simple equirectangular projection around the
// centre, 256 px per world width at zoom 0) and reports them to the overlays and listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final GestureDetector gestures;
	private MKMapViewListener mapViewListener;
	private MKMapTouchListener touchListener;
	private boolean moved;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(0xFFE9E5DC);
		gestures = new GestureDetector(context, new Gestures());
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void refresh() {
		invalidate();
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.mapViewListener = listener;
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		this.touchListener = listener;
	}

	/**
	 * onPause and onResume do nothing in this stub, unlike the Baidu SDK's MapView, where they
	 * pause and resume the map's rendering and are meant to be called from the activity's own
	 * onPause and onResume.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		mapViewListener = null;
		touchListener = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (mapViewListener != null)
					mapViewListener.onMapLoadFinish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && moved) {
			moved = false;
			if (mapViewListener != null)
				mapViewListener.onMapMoveFinish();
		}
		return true;
	}

	void onAnimationFinish() {
		if (mapViewListener != null)
			mapViewListener.onMapAnimationFinish();
	}

	/** Degrees of longitude per pixel at the current zoom. */
	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, controller.zoom));
	}

	private double cosCenterLat() {
		return Math.cos(Math.toRadians(controller.center.getLatitudeE6() / 1E6));
	}

	GeoPoint fromPixels(float x, float y) {
		double dx = x - getWidth() / 2.0;
		double dy = y - getHeight() / 2.0;
		double lng = controller.center.getLongitudeE6() / 1E6 + dx * degreesPerPixel();
		double lat = controller.center.getLatitudeE6() / 1E6 - dy * degreesPerPixel() * cosCenterLat();
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	public Point toPixels(GeoPoint point) {
		double dLng = (point.getLongitudeE6() - controller.center.getLongitudeE6()) / 1E6;
		double dLat = (point.getLatitudeE6() - controller.center.getLatitudeE6()) / 1E6;
		int x = (int) Math.round(getWidth() / 2.0 + dLng / degreesPerPixel());
		int y = (int) Math.round(getHeight() / 2.0 - dLat / (degreesPerPixel() * cosCenterLat()));
		return new Point(x, y);
	}

	private class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (!controller.clickEnabled)
				return false;
			GeoPoint point = fromPixels(e.getX(), e.getY());
			// The topmost overlay (last added) sees the tap first.
			for (int i = overlays.size() - 1; i >= 0; i--) {
				Overlay overlay = overlays.get(i);
				if (overlay instanceof ItemizedOverlay
						&& ((ItemizedOverlay<?>) overlay).onTap(point, MapView.this))
					break;
			}
			if (touchListener != null)
				touchListener.onMapClick(point);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			GeoPoint point = fromPixels(e.getX(), e.getY());
			controller.zoomIn();
			if (touchListener != null)
				touchListener.onMapDoubleClick(point);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (touchListener != null)
				touchListener.onMapLongClick(fromPixels(e.getX(), e.getY()));
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			controller.setCenter(fromPixels(getWidth() / 2f + dx, getHeight() / 2f + dy));
			moved = true;
			return true;
		}
	}
}

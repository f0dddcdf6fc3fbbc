// Stand-in for the AMap 3D map SDK's AMap, the map of a MapView (see there). It keeps the markers,
// circles and lines added to it, the camera (centre and zoom, held by the Baidu map stand-in under
// it) and the location layer: setMyLocationEnabled(true) activates the LocationSource, whose fixes
// become the layer's location. Each marker is drawn as a plain dot at its place, from the centre
// and zoom; a tap on a dot reaches the marker-click listener, other taps and long presses reach
// the map listeners as points. The app's InfoWindowAdapter and info-window listener are kept,
// nothing draws a window.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final com.baidu.mapapi.map.MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	OnMarkerClickListener markerClickListener;
	InfoWindowAdapter infoWindowAdapter;
	OnInfoWindowClickListener infoWindowClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	MyLocationStyle myLocationStyle;
	Location myLocation;

	private final LocationSource.OnLocationChangedListener locationLayer = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	AMap(com.baidu.mapapi.map.MapView view) {
		this.view = view;
		view.regMapTouchListner(new MKMapTouchListener() {
			@Override
			public void onMapClick(GeoPoint point) {
				Marker marker = markerAt(AMap.this.view.toPixels(point));
				if (marker != null) {
					if (markerClickListener != null)
						markerClickListener.onMarkerClick(marker);
				} else if (mapClickListener != null)
					mapClickListener.onMapClick(latLng(point));
			}

			@Override
			public void onMapDoubleClick(GeoPoint point) {
			}

			@Override
			public void onMapLongClick(GeoPoint point) {
				if (mapLongClickListener != null)
					mapLongClickListener.onMapLongClick(latLng(point));
			}
		});
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		MapController camera = view.getController();
		if (update.target != null)
			camera.setCenter(geoPoint(update.target));
		if (update.bounds != null) {
			LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
			camera.setCenter(geoPoint(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2)));
			camera.zoomToSpan((int) Math.round((ne.latitude - sw.latitude) * 1E6),
					(int) Math.round((ne.longitude - sw.longitude) * 1E6));
		}
		if (update.zoom != null)
			camera.setZoom(update.zoom);
	}

	/** Moves at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		view.refresh();
		return marker;
	}

	/** Radius of a marker's dot in pixels. */
	private float dotRadius() {
		return 6 * view.getResources().getDisplayMetrics().density;
	}

	void drawMarkers(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFE53935);
		for (Marker marker : markers) {
			if (marker.getPosition() != null) {
				Point at = view.toPixels(geoPoint(marker.getPosition()));
				canvas.drawCircle(at.x, at.y, dotRadius(), paint);
			}
		}
	}

	/** The topmost (last added) marker whose dot, with a finger's margin, holds the point. */
	private Marker markerAt(Point point) {
		for (int i = markers.size() - 1; i >= 0; i--) {
			LatLng position = markers.get(i).getPosition();
			if (position != null) {
				Point at = view.toPixels(geoPoint(position));
				if (Math.hypot(at.x - point.x, at.y - point.y) <= 2 * dotRadius())
					return markers.get(i);
			}
		}
		return null;
	}

	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	/** The markers on the map (the stand-in does not tell those off the screen apart). */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Takes off the markers, circles and lines; the location layer stays. */
	public void clear() {
		markers.clear();
		circles.clear();
		polylines.clear();
		view.refresh();
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled || locationSource == null)
			return;
		myLocationEnabled = enabled;
		if (enabled)
			locationSource.activate(locationLayer);
		else
			locationSource.deactivate();
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	void destroy() {
		setMyLocationEnabled(false);
		clear();
	}

	static GeoPoint geoPoint(LatLng point) {
		return new GeoPoint((int) Math.round(point.latitude * 1E6), (int) Math.round(point.longitude * 1E6));
	}

	private static LatLng latLng(GeoPoint point) {
		return new LatLng(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}
}

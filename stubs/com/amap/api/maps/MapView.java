// Stand-in for the AMap 3D map SDK's MapView (the SDK needs a native renderer and AMap's servers,
// neither of which is here). A plain view holding the Baidu map stand-in
// (com.baidu.mapapi.map.MapView), which keeps the centre and zoom and turns taps, long presses and
// drags into points; the AMap of getMap() keeps the markers, circles, lines and the location
// layer. Nothing is drawn but the map's background and the markers, as plain dots.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final com.baidu.mapapi.map.MapView view;
	private final AMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = new com.baidu.mapapi.map.MapView(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				map.drawMarkers(canvas);
			}
		};
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		map = new AMap(view);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		view.onResume();
	}

	public void onPause() {
		view.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.destroy();
		view.destroy();
	}
}

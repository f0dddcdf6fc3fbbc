// Stand-in for the old Baidu map SDK's ItemizedOverlay (not served): a list of markers on a
// MapView. A tap on the map is matched to the nearest marker within its half size (or 20dp) and
// reported through onTap(int).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	protected Drawable defaultMarker;
	protected MapView mapView;
	final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void addItem(List<Item> list) {
		items.addAll(list);
	}

	public boolean removeItem(Item item) {
		return items.remove(item);
	}

	/** The item's marker or point was changed in place; it is drawn so on the next refresh. */
	public boolean updateItem(Item item) {
		return items.contains(item);
	}

	public ArrayList<Item> getAllItem() {
		return new ArrayList<Item>(items);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		Point tap = mapView.toPixels(pt);
		int hit = -1;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			if (item.point == null)
				continue;
			Point p = mapView.toPixels(item.point);
			double d = Math.hypot(p.x - tap.x, p.y - tap.y);
			if (d <= hitRadius(item, mapView) && d < best) {
				best = d;
				hit = i;
			}
		}
		return hit >= 0 && onTap(hit);
	}

	private double hitRadius(Item item, MapView mapView) {
		Drawable marker = item.marker != null ? item.marker : defaultMarker;
		int size = marker == null ? 0 : Math.max(marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		return size > 0 ? size / 2.0 : 20 * mapView.getResources().getDisplayMetrics().density;
	}
}

// Stand-in for the old Baidu map SDK's PoiOverlay (not served): one marker per MKPoiInfo of a POI
// search result; marker i is POI i.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

public class PoiOverlay extends ItemizedOverlay<OverlayItem> {
	private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		pois.clear();
		items.clear();
		if (data == null)
			return;
		pois.addAll(data);
		for (MKPoiInfo poi : data) {
			items.add(new OverlayItem(poi.pt, poi.name, poi.address));
		}
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	@Override
	protected boolean onTap(int index) {
		return true;
	}
}

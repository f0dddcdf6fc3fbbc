// Stand-in for the AMap search SDK's PoiItem: a place found by the search, with its distance in
// metres from the centre of the search (-1 when the search had none).
package com.amap.api.services.core;

public class PoiItem {
	private final String poiId;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private final int distance;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet, int distance) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.distance = distance;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public int getDistance() {
		return distance;
	}
}

// Stand-in for the old Baidu map SDK's MapPoi (not served): a base-map POI handed to
// MKMapViewListener.onClickMapPoi. The stand-in map draws no base-map POIs, so it never sends one.
package com.baidu.mapapi.map;

public class MapPoi {
}

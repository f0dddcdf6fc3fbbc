// Stand-in for the old Baidu map SDK's Overlay (not served): base of everything kept in
// MapView.getOverlays().
package com.baidu.mapapi.map;

public abstract class Overlay {
}

// Stand-in for the old Baidu search SDK's MKBusLineResult (not served): a bus line as a route
// whose steps are its stops.
package com.baidu.mapapi.search;

public class MKBusLineResult {
	MKRoute busRoute;

	public MKRoute getBusRoute() {
		return busRoute;
	}
}

// Stand-in for the old Baidu search SDK's MKGeocoderAddressComponent (not served): parts of a
// geocoded address.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String district;
	public String street;
}

// Stand-in for the old Baidu location SDK's BDLocation (not served): one fix of the stand-in
// LocationClient. Latitude/longitude in degrees. getLocType(): 161 a network fix, 167 no fix
// (the device could not locate). Address fields are empty unless the option asked for an address.
package com.baidu.location;

public class BDLocation {
	int locType;
	double latitude;
	double longitude;
	float radius;
	float direction;
	String addrStr;
	String city;
	String cityCode;
	String district;
	String street;

	BDLocation() {
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}

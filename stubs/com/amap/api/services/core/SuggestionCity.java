// Stand-in for the AMap search SDK's SuggestionCity: a city that would hold what a search did not
// find. The back end's map search suggests no city, so PoiResult's list of them stays empty.
package com.amap.api.services.core;

public class SuggestionCity {
	private String cityName;
	private String cityCode;
	private String adCode;

	private SuggestionCity() {
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}
}

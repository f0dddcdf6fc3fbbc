// Stand-in for the AMap search SDK's GeocodeResult: the answer of a geocoding (address to point),
// which the app never asks for; it only names the type in its listener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
	private GeocodeResult() {
	}
}

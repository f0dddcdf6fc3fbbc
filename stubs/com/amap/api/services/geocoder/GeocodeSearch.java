// Stand-in for the AMap search SDK's GeocodeSearch (AMap's server is the back end's map search
// here, see com.amap.api.services.core.MapSearchCall): getFromLocationAsyn() asks
// /mapsearch/reversegeocode?lat=&lng= and hands the listener the address of the nearest place
// (empty when no place is near enough).
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.MapSearchCall;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int code);

		void onGeocodeSearched(GeocodeResult result, int code);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		MapSearchCall.putPoint(params, "", query.point);
		new MapSearchCall<RegeocodeResult>() {
			@Override
			protected RegeocodeResult parse(JSONObject answer) {
				return new RegeocodeResult(query, new RegeocodeAddress(answer.optString("address")));
			}

			@Override
			protected void deliver(RegeocodeResult result, int code) {
				if (listener != null)
					listener.onRegeocodeSearched(result, code);
			}
		}.send("reversegeocode", params);
	}
}

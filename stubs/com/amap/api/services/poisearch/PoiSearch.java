// Stand-in for the AMap search SDK's PoiSearch (AMap's server is the back end's map search here,
// see com.amap.api.services.core.MapSearchCall). searchPOIAsyn() asks
//   /mapsearch/poi?key=<keyword>&type=<type code>&lat=&lng=&radius=   (with a SearchBound)
//   /mapsearch/poi?key=<keyword>&type=<type code>&city=<city>         (without)
// and hands the listener a PoiResult of the places found (nearest first with a bound, each with
// its distance from the bound's centre) for the same Query object.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.MapSearchCall;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the Query and optional SearchBound into one map search and wraps each answered place as a
 * PoiItem.
 */
public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int code);

		void onPoiItemSearched(PoiItem item, int code);
	}

	public static class Query {
		final String keyword;
		final String type;
		final String city;
		/**
		 * Kept but never sent, unlike AMap, which returns results page by page by these.
		 */
		int pageSize = 20;
		int pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		/**
		 * distanceSort is ignored here, unlike AMap, where it sets whether results are ordered by
		 * distance.
		 */
		public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
			this.center = center;
			this.radius = radius;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;
	private SearchBound bound;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final SearchBound around = bound;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("key", query.keyword);
		params.put("type", query.type);
		if (around != null) {
			MapSearchCall.putPoint(params, "", around.center);
			params.put("radius", String.valueOf(around.radius));
		} else {
			params.put("city", query.city);
		}
		new MapSearchCall<PoiResult>() {
			@Override
			protected PoiResult parse(JSONObject answer) throws JSONException {
				ArrayList<PoiItem> items = new ArrayList<PoiItem>();
				JSONArray pois = array(answer, "pois");
				for (int i = 0; i < pois.length(); i++) {
					JSONObject o = pois.getJSONObject(i);
					LatLonPoint at = point(o);
					int distance = around == null ? -1 : (int) distance(around.center, at);
					items.add(new PoiItem(o.optString("uid"), at, o.optString("name"), o.optString("address"), distance));
				}
				return new PoiResult(query, items);
			}

			@Override
			protected void deliver(PoiResult result, int code) {
				if (listener != null)
					listener.onPoiSearched(result, code);
			}
		}.send("poi", params);
	}
}

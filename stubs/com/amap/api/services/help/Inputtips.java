// Stand-in for the AMap search SDK's Inputtips (AMap's server is the back end's map search here,
// see com.amap.api.services.core.MapSearchCall): requestInputtipsAsyn() asks
// /mapsearch/poi?key=<text>&city=<city> and hands the listener a Tip for each place found
// (none when nothing fits).
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.MapSearchCall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int code);
	}

	private final InputtipsQuery query;
	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsQuery query) {
		this.query = query;
	}

	public void setInputtipsListener(InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtipsAsyn() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("key", query.keyword);
		params.put("city", query.city);
		new MapSearchCall<List<Tip>>() {
			@Override
			protected List<Tip> parse(JSONObject answer) throws JSONException {
				List<Tip> tips = new ArrayList<Tip>();
				JSONArray pois = array(answer, "pois");
				for (int i = 0; i < pois.length(); i++) {
					JSONObject o = pois.getJSONObject(i);
					tips.add(new Tip(o.optString("uid"), point(o), o.optString("name"), o.optString("address")));
				}
				return tips;
			}

			@Override
			protected void deliver(List<Tip> tips, int code) {
				if (listener != null)
					listener.onGetInputtips(tips, code);
			}
		}.send("poi", params);
	}
}

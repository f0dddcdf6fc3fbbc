/*
 * Bridges a POI type code to the map radar interface. Counts are fetched by an async task built
 * from the map point, distance and zoom. Opening an item starts the nearby-search screen with a
 * search item whose name comes from the POI type list in shared preferences.
 */
package cn.com.pelrara.publicinspect.radar;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.generalsearch.GeneralSearchFragment;
import cn.com.pelrara.publicinspect.generalsearch.NearBySearchActivity;
import cn.com.pelrara.publicinspect.generalsearch.NearBySearchAsyTask;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class RadarItem {
	public static class RadarItemCase implements IMapRadarItem {
		private int type;
		private NearBySearchAsyTask.LoadNearbyPOINumsAndData loadTask;
		private Context context;

		public RadarItemCase(int type, Context context) {
			this.type = type;
			this.context = context;
		}

		@Override
		public void getItemDataCount(int index, GeoPoint pt, double distance,
				int zoom, IMapRadarItem.CallBackOnGetData callback) {

			// Each call replaces loadTask, so stopGetItemDataCount can only cancel the most
			// recently started request.
			loadTask = new NearBySearchAsyTask.LoadNearbyPOINumsAndData(callback);
			// Arguments go as strings in the order type, distance, zoom, latitude E6, longitude
			// E6, then an empty string; the distance is truncated before formatting, so 1500.7 is
			// sent as "1500".
			loadTask.execute(new String[] { type + "", (int) distance + "", zoom + "",
					pt.getLatitudeE6() + "", pt.getLongitudeE6() + "", "" });
		}

		@Override
		public void stopGetItemDataCount(int itemCode) {
			if (loadTask != null) {
				// itemCode is ignored; cancel(true) may interrupt the running task, and calling it
				// again on a finished task has no effect.
				loadTask.cancel(true);
			}
		}

		@Override
		public void gotoItemPage(int index, GeoPoint currentLocation,
				double distance) {
			Intent intent = new Intent(context, NearBySearchActivity.class);
			// An index of 0 or below starts no screen at all.
			if (index >= 1) {
				GeneralSearchFragment.SearchItem item = new GeneralSearchFragment.SearchItem();
				item.setKey(index);
				item.setSkey("" + index);
				String allTypeName = "";
				List<NameValueBO> nvBOs = SharedPrefTool.getValueList(
						"SP_PUBLIC_POI_TYPE",
						"SP_PUBLIC_POI_TYPE");
				if (nvBOs != null && nvBOs.size() > 0) {
					// Every entry is scanned and the last one whose name parses to index wins;
					// names that fail to parse become 0 and so never match an index of 1 or more,
					// leaving the name empty.
					for (int i = 0; i < nvBOs.size(); i++) {
						//取与类型编号匹配的名称
						allTypeName = (TypeConvert.parseInt(nvBOs.get(i)
								.getName(), 0) == index) ? nvBOs.get(i)
								.getValue() : allTypeName;
					}
				}
				item.setName(allTypeName);
				intent.putExtra("key", item);
				context.startActivity(intent);
			}
		}

	}
}

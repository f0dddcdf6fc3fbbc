package cn.com.pelrara.publicinspect.ningbo.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import com.amap.api.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Car parks around a point pressed on the map come from the city server (getPoiParkPot); one is
 * kept as a favourite and shows in the favourites list. (The AMap location client gets no fix
 * here, so the search starts from a long press on the map, as the user can do.)
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingSearchTest {

	private BackendServer server;

	@Before
	public void startBackEnd() throws Exception {
		server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
		SysConfig.isPelraraData = false;
		SysConfig.setServerURL(server.getUrl() + "/city180");
		SysConfig.setIsZY(true);
		SysConfig.setNowcitycode("180");
	}

	@After
	public void stopBackEnd() {
		server.stop();
		SysConfig.isPelraraData = true;
	}

	@Test
	public void parksAroundThePressedPointAndAFavourite() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingSearchActivity.class)
				.putExtra("searchType", "150900").putExtra("titieName", "停车场");
		ParkingSearchActivity activity = Robolectric.buildActivity(ParkingSearchActivity.class, intent).setup().get();
		activity.onMapLongClick(new LatLng(29.8700, 121.5540));

		ListView results = (ListView) activity.findViewById(R.id.listView_result);
		long end = System.currentTimeMillis() + 20000;
		while (results.getAdapter() == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			activity.findViewById(R.id.result_list).performClick();
		}
		// The two Ningbo car parks within the search radius; the Beijing ones are left out.
		assertEquals(2, results.getAdapter().getCount());

		results.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.poi_detail).getVisibility());
		assertEquals("停车场名称：天一广场地下停车场", ((TextView) activity.findViewById(R.id.poi_name)).getText().toString());
		assertEquals("剩余车位：120", ((TextView) activity.findViewById(R.id.surplus_count)).getText().toString());
		String distance = ((TextView) activity.findViewById(R.id.poi_info)).getText().toString();
		int metres = Integer.parseInt(distance.replaceAll("\\D", ""));
		assertTrue(distance, metres > 100 && metres < 3000);

		activity.findViewById(R.id.btn_collect).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btn_collection).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		ParkingCollectionActivity favourites = Robolectric.buildActivity(ParkingCollectionActivity.class, next).setup().get();
		ListView list = (ListView) favourites.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
	}

	/**
	 * Public toilets (HomeUtils 6): the screen opens with its title and waits for the first AMap
	 * fix before it asks AMap's own PoiSearch (AMap's servers, not the city's, so nothing more runs
	 * here).
	 */
	@Test
	public void toiletSearchWaitsForTheFirstFix() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiSearchActivity.class)
				.putExtra("searchType", "200300").putExtra("titieName", "公共厕所");
		PoiSearchActivity activity = Robolectric.buildActivity(PoiSearchActivity.class, intent).setup().get();
		assertEquals("公共厕所", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}

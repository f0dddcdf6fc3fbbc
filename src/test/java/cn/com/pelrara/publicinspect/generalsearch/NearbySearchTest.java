/*
 * Tests the nearby screen, the bus-line lookup and the keyword search of LocateService against a
 * local back end, with the device position taken from the publicinspect.location system property.
 * startBackEnd sets that property before the server starts, and a test that needs another position
 * overrides it before calling locate(). locate() creates the service, requires a last position and
 * publishes the service through MainActivity.locateService, so screens opened afterwards search
 * around that position. waitFor and the other polling loops run the main looper until results
 * arrive or 20 seconds pass. stopBackEnd undoes the shared state: the server, the SysConfig flag
 * and the property.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import com.baidu.mapapi.search.MKPoiInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;


/**
 * Nearby search on a set location (the location stand-in reads publicinspect.location), answered
 * by the back end: the POIs of a type around the fix on the nearby screen, and the keyword search
 * of the location service through the back end's map search.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbySearchTest {

	/**
	 * Used as the context for building Intents and for inflating the service's list layout.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void startBackEnd() throws Exception {
		// Set before the server starts and before any LocateService is created, because the
		// service takes its position when it is set up.
		System.setProperty("publicinspect.location", JobTestSupport.NINGBO_FIX);
		server = JobTestSupport.startBackend();
		// As after the city config of city 180 is read: its own server, over the ZY route.
	}

	@After
	public void stopBackEnd() {
		JobTestSupport.stopBackend(server);
		// SysConfig keeps its values in static fields that outlive a test, so the flag is put back
		// to true for the next one.
		SysConfig.isPelraraData = true;
		System.clearProperty("publicinspect.location");
	}

	private LocateService locate() {
		// setupService runs the service's create step; idling the main looper then lets the
		// position arrive before getLastGeoPoint is checked.
		LocateService service = Robolectric.setupService(LocateService.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("no fix", service.getLastGeoPoint());
		// Screens opened after this call use the service stored in this static field, which is why
		// every test that opens a screen calls locate() first.
		MainActivity.locateService = service;
		return service;
	}

	private static void waitFor(ListView list) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// The loop ends on the first non-empty adapter or after 20000 ms; a list that stays empty
		// falls through to the caller's count check, which then fails.
		while ((list.getAdapter() == null || list.getAdapter().getCount() == 0) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void nearbyScreenListsPoisOfTheTypeAroundTheFix() throws Exception {
		locate();
		Intent intent = new Intent(app, NearBySearchActivity.class)
				.putExtra("key", new GeneralSearchFragment.SearchItem(6, "公共自行车", "6"));
		NearBySearchActivity activity = Robolectric.buildActivity(NearBySearchActivity.class, intent).setup().get();

		ListView list = ((StepLoadListView) activity.findViewById(R.id.map_poi_detail_info_listview)).getListView();
		waitFor(list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("天一广场公共自行车点", ((PublicPOIBO) adapter.getItem(0)).getPOIName());
	}

	@Test
	public void bikeSitesNearTheDeviceInTongzhouComeFromItsBikeService() throws Exception {
		// Replaces the Ningbo position set in startBackEnd; it must be set before locate() creates
		// the service.
		System.setProperty("publicinspect.location", "39.9100,116.6560,北京市,2951,通州区,新华大街");
		SysConfig.setNowcitycode("2951"); // its bikes: the Tongzhou service (pelrara.tongzhou.url)
		locate();
		NearBySearchActivity activity = JobTestSupport.open(JobTestSupport.fromCatalogue("公共自行车"));
		ListView list = ((StepLoadListView) activity.findViewById(R.id.map_poi_detail_info_listview)).getListView();
		waitFor(list);
		assertEquals(1, list.getAdapter().getCount()); // the sites of Ningbo and Wuhan are far away
		PublicPOIBO site = (PublicPOIBO) list.getAdapter().getItem(0);
		assertEquals("通州区政府公共自行车点", site.getPOIName());
		assertEquals(12, site.getBikeLeft()); // bikes to take, which only the bike service tells
	}

	/** Searches the keywords within 2 km of the fix and checks the names listed, in order. */
	private void assertKeywordSearchLists(String[] keywords, String... expected) throws Exception {
		LocateService service = locate();
		// The list comes from the service's own layout, whose adapter requestSearch fills; 2000 is
		// the radius in metres.
		ListView list = (ListView) service.getListLayout(app).findViewById(R.id.choose_location_listview);
		service.requestSearch(keywords, service.getLastGeoPoint(), 2000);

		long end = System.currentTimeMillis() + 20000;
		// isLocateSearch stays true while the keywords are being searched, so the loop waits for
		// the whole search, not just the first results.
		while (service.isLocateSearch && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The count and then each name are compared in order, so both missing and extra or
		// reordered places fail.
		assertEquals(expected.length, list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], ((MKPoiInfo) list.getAdapter().getItem(i)).name);
	}

	@Test
	public void keywordSearchListsPlacesWithinRadiusNearestFirst() throws Exception {
		// The current position, then each keyword's places within 2 km, nearest first; the
		// company 6 km away is left out.
		assertKeywordSearchLists(new String[] { "美食", "公司" }, "我的当前位置", "天一广场美食街", "鼓楼小吃城", "海曙商贸公司");
	}

	@Test
	public void keywordSearchEndsWhenOneKeywordFindsNothing() throws Exception {
		// No place of the second keyword shows up, while those the first keyword found are kept in
		// the list.
		assertKeywordSearchLists(new String[] { "美食", "火星基地" }, "我的当前位置", "天一广场美食街", "鼓楼小吃城");
	}

	@Test
	public void typedSearchBeforeAnyFixIsNotSent() throws Exception {
		System.setProperty("publicinspect.location", "none"); // the fixes fail
		LocateService service = Robolectric.setupService(LocateService.class);
		shadowOf(Looper.getMainLooper()).idle();
		View layout = service.getListLayout(app);
		((EditText) layout.findViewById(R.id.choose_locationlist_search_content)).setText("美食");
		// The test has no assertion: it passes as long as the click and the following idle throw
		// nothing.
		layout.findViewById(R.id.choose_locationlist_search_btn).performClick(); // threw before
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void busLineFromTheCatalogueListsTheStopsOfAGivenLine() throws Exception {
		locate();
		SysConfig.setNowLocateCityName("宁波");
		BusRouteMapActivity activity = JobTestSupport.open(JobTestSupport.fromCatalogue("公交"));
		// With the line field still empty the lookup is refused and only the toast appears.
		JobTestSupport.tap(activity.findViewById(R.id.pull_img)); // no line given: refused
		assertEquals("请正确填写信息", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.map_title_search_text)).setText("1路");
		JobTestSupport.tap(activity.findViewById(R.id.pull_img));

		ListView list = (ListView) activity.findViewById(R.id.map_route_plan_list);
		waitFor(list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1路", list.getAdapter().getItem(0));

		// Clicking the single line row replaces it with that line's stops, so the wait below ends
		// once the count is no longer 1.
		list.performItemClick(null, 0, 0);
		long end = System.currentTimeMillis() + 20000;
		while (list.getAdapter().getCount() == 1 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The stops must appear in this order along the line.
		String[] stops = { "鼓楼站", "中山公园站", "天一广场站", "宁穿路站" };
		assertEquals(stops.length, list.getAdapter().getCount());
		for (int i = 0; i < stops.length; i++)
			assertEquals(stops[i], list.getAdapter().getItem(i));
	}
}

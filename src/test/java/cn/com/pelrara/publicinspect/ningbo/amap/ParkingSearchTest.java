package cn.com.pelrara.publicinspect.ningbo.amap;

import static cn.com.pelrara.publicinspect.JobTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.home.Model.MoreGridBO;
import cn.com.pelrara.publicinspect.home.MoreActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.report.ReportActivity;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The AMap screens of the 便民服务 entries of MoreActivity, at a fix in Ningbo: the parking search
 * (car parks of the city server's getPoiParkPot, a favourite, a route), the toilet search (places of
 * the type from the back end's map search, drawn as dots, a place's detail) and the report's 修改位置
 * (a place and its address).
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingSearchTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		System.setProperty("publicinspect.location", JobTestSupport.NINGBO_FIX);
		server = JobTestSupport.startBackend();
		JobTestSupport.bindAppServices();
	}

	@After
	public void tearDown() {
		JobTestSupport.stopBackend(server);
		System.clearProperty("publicinspect.location");
	}

	@Test
	public void carParksNearTheFixAFavouriteAndARouteToOne() throws Exception {
		ParkingSearchActivity parking = JobTestSupport.open(fromMore(catalogue(), 36));
		ListView results = (ListView) parking.findViewById(R.id.listView_result);
		BackgroundWork.until(() -> {
			parking.findViewById(R.id.result_list).performClick();
			return results.getAdapter() != null;
		});
		// the two Ningbo car parks within the server's radius; the Beijing ones are left out
		assertEquals(2, results.getAdapter().getCount());
		JobTestSupport.tapRow(results, 1);
		assertEquals("停车场名称：中山公园停车场", text(parking, R.id.poi_name));
		assertEquals("剩余车位：35", text(parking, R.id.surplus_count));
		int metres = Integer.parseInt(text(parking, R.id.poi_info).replaceAll("\\D", ""));

		JobTestSupport.tap(parking.findViewById(R.id.btn_collect));
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		JobTestSupport.tap(parking.findViewById(R.id.btn_collection));
		ParkingCollectionActivity favourites = JobTestSupport.open(JobTestSupport.nextStarted());
		ListView kept = (ListView) favourites.findViewById(R.id.listView);
		assertEquals(1, kept.getAdapter().getCount());

		JobTestSupport.tap(parking.findViewById(R.id.btn_route));
		Activity route = JobTestSupport.open(JobTestSupport.nextStarted());
		TextView summary = (TextView) ((ViewGroup) ((ViewGroup) route.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		BackgroundWork.until(() -> summary.getText().toString().startsWith("距离"));
		// driving from the fix to that car park: as long as the distance the parking screen showed
		int driven = Integer.parseInt(summary.getText().toString().replaceAll("米.*|\\D", ""));
		assertTrue(driven + " m driven, " + metres + " m away", Math.abs(driven - metres) <= 1);
	}

	@Test
	public void longPressSearchesAroundThePlacePressed() throws Exception {
		// the screen opened without a type to search for at the first fix
		ParkingSearchActivity parking = JobTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ParkingSearchActivity.class));
		ListView results = longPressTheMiddle(parking);
		assertEquals(2, results.getAdapter().getCount());
	}

	@Test
	public void withoutAFixTheSearchDialogClosesAndARouteOpensWithoutAStart() throws Exception {
		System.setProperty("publicinspect.location", "无");
		ParkingSearchActivity parking = JobTestSupport.open(fromMore(catalogue(), 36));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the user moves the map to Ningbo himself and long-presses it
		((MapView) parking.findViewById(R.id.mapView)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.87, 121.554), 14));
		ListView results = longPressTheMiddle(parking);
		JobTestSupport.tapRow(results, 0);
		JobTestSupport.tap(parking.findViewById(R.id.btn_route));
		Activity route = JobTestSupport.open(JobTestSupport.nextStarted());
		TextView summary = (TextView) ((ViewGroup) ((ViewGroup) route.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals("缺少起点或终点", summary.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void toiletsNearTheFixAndAKeywordThatFindsNone() throws Exception {
		// from the start: the home grid's 便民服务 opens its section of the catalogue
		HomeActivity home = JobTestSupport.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.home_report_xgView);
		for (int i = 0; i < grid.getChildCount(); i++)
			if ("便民服务".equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString()))
				JobTestSupport.tap(grid.getChildAt(i));
		PoiSearchActivity toilets = JobTestSupport.open(fromMore(JobTestSupport.nextStarted(), 6));
		assertEquals("公共厕所", text(toilets, R.id.tv_title));
		BackgroundWork.until(() -> !places(toilets).isEmpty());
		// the two toilets within 5 km, nearest first; the park and the bus stop nearby are no toilets
		assertEquals("[中山公园公共厕所, 鼓楼公共厕所]", places(toilets).toString());

		// a finger on a dot of the drawn map (the map's dot colour) opens that place's detail
		View window = toilets.getWindow().getDecorView();
		Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shown));
		int[] pixels = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		int at = 0;
		while (at < pixels.length && pixels[at] != 0xFFE53935)
			at++;
		long t = SystemClock.uptimeMillis();
		float x = at % shown.getWidth(), y = at / shown.getWidth();
		toilets.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		toilets.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(toilets.findViewById(R.id.poi_detail).isShown());
		assertTrue(text(toilets, R.id.poi_name), places(toilets).contains(text(toilets, R.id.poi_name)));
		((EditText) toilets.findViewById(R.id.input_edittext)).setText("体育馆");
		JobTestSupport.tap(toilets.findViewById(R.id.btn_search));
		BackgroundWork.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("对不起，没有搜索到相关数据！", ShadowToast.getTextOfLatestToast());
		assertFalse(places(toilets).isEmpty());
	}

	@Test
	public void reportPlaceIsPickedOnTheMapWithItsAddress() throws Exception {
		InfoPersonalBO user = new InfoPersonalBO();
		user.setName("张三");
		user.setTelPhone("13800000077");
		new InfoPersonalDAO().saveInfoPerson(user);
		// from the start, so that the report takes the fix of the app's location service
		JobTestSupport.launch();
		ReportActivity report = JobTestSupport.open(fromMore(catalogue(), 3));
		JobTestSupport.tap(report.findViewById(R.id.locationLL));
		JobTestSupport.tap(report.findViewById(R.id.edit_location));
		Intent pick = JobTestSupport.nextStarted();
		AMapChooseLocationActivity choose = JobTestSupport.open(pick);

		// a long press 100 px (about 100 m) east of the report's place, in the middle of the map
		View map = choose.findViewById(R.id.map);
		long t = SystemClock.uptimeMillis();
		float x = map.getWidth() / 2f + 100, y = map.getHeight() / 2f;
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		BackgroundWork.until(() -> text(choose, R.id.choose_location_map_addr).equals("宁波市海曙区中山东路"));
		assertEquals("宁波市海曙区中山东路", text(choose, R.id.choose_location_map_addr));
		JobTestSupport.tap(choose.findViewById(R.id.choose_location_map_confirm_btn));
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals(29.87, shadowOf(choose).getResultIntent().getDoubleExtra("latitude", 0), 0.0002);
		assertEquals(121.555, shadowOf(choose).getResultIntent().getDoubleExtra("longtitude", 0), 0.0002);

		shadowOf(report).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertEquals("宁波市海曙区中山东路", text(report, R.id.location_desc));
	}

	/** Long-presses the middle of the map and returns the result list once the search is done. */
	private static ListView longPressTheMiddle(ParkingSearchActivity parking) throws Exception {
		View map = parking.findViewById(R.id.mapView);
		long t = SystemClock.uptimeMillis();
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		ListView results = (ListView) parking.findViewById(R.id.listView_result);
		BackgroundWork.until(() -> {
			parking.findViewById(R.id.result_list).performClick();
			return results.getAdapter() != null;
		});
		return results;
	}

	/** MoreActivity with all its sections. */
	private static Intent catalogue() {
		return new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class);
	}

	/** Taps the entry of that grid type in the MoreActivity opened and returns what it starts. */
	private static Intent fromMore(Intent opened, int gridType) throws Exception {
		MoreActivity more = JobTestSupport.open(opened);
		ListView sections = (ListView) more.findViewById(R.id.v2_more_list);
		for (int row = 0; row < sections.getAdapter().getCount(); row++) {
			sections.setSelection(row);
			shadowOf(Looper.getMainLooper()).idle();
			GridView grid = grid(sections.getChildAt(row - sections.getFirstVisiblePosition()));
			for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
				if (((MoreGridBO) grid.getAdapter().getItem(i)).getGridType() == gridType) {
					JobTestSupport.tapRow(grid, i);
					return JobTestSupport.nextStarted();
				}
			}
		}
		fail("no entry of grid type " + gridType);
		return null;
	}

	private static GridView grid(View v) {
		if (v instanceof GridView)
			return (GridView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView found = grid(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** The places the search put on the map, in their order. */
	private static List<String> places(PoiSearchActivity screen) {
		List<String> names = new ArrayList<String>();
		for (Marker m : ((MapView) screen.findViewById(R.id.mapView)).getMap().getMapScreenMarkers())
			if (m.getObject() instanceof PoiItem)
				names.add(((PoiItem) m.getObject()).getTitle());
		return names;
	}
}

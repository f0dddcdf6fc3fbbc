/*
 * Walks through route planning from start to plan. First, typed names are refused. Then the start
 * is filled by the my-location button and the end by a long press on ChooseLocActivity's map.
 * Last, the walking steps shown by BusMapActivity are checked against the distance the map library
 * computes between the two points. Setup starts its own BackendServer from the default seed and
 * points SysConfig and the stored city choice at city 180 on that server. At each screen change
 * the test reads the started intent from Robolectric's shadow and builds the next activity from it
 * itself.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.report.ChooseLocActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Route planning, opened from the catalogue: the start is the user's own position, the end a point
 * long-pressed on the map screen; the walking route between them comes from the back end's map search.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void startBackEnd() throws Exception {
		System.setProperty("publicinspect.location", JobTestSupport.NINGBO_FIX);
		// The address is read back through getUrl, so the port passed here is not relied on later.
		server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
		SysConfig.isPelraraData = false;
		// The app's server URL is the local back end's URL plus the city path, so every request of
		// the screens goes to this server.
		SysConfig.setServerURL(server.getUrl() + "/city180");
		SysConfig.setIsZY(true);
		SysConfig.setNowcitycode("180");
		SysConfig.setNowLocateCityName("宁波");
		// The stored city choice is given the same code as SysConfig, so both sources name city
		// 180.
		SharedPrefTool.setValue("SP_CHOOSED_CITY", "CHOOSED_CITY_CODE", "180");
	}

	@After
	public void stopBackEnd() {
		server.stop();
		// Static configuration outlives the test instance, so the flag is restored to true here.
		SysConfig.isPelraraData = true;
		System.clearProperty("publicinspect.location");
	}

	/**
	 * Polls the condition, idling the main looper with 50 ms sleeps, for at most 20 s; a timeout
	 * returns quietly, leaving the failure to the next assertion.
	 */
	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Depth-first search of the view tree, root included, returning the first view of the given
	 * type or null; the test uses it to reach the map, which it does not look up by id.
	 */
	private static View find(View root, Class<?> type) {
		if (type.isInstance(root))
			return root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = find(((android.view.ViewGroup) root).getChildAt(i), type);
				if (v != null)
					return v;
			}
		return null;
	}

	@Test
	public void walkingRouteFromMyPositionToAPressedPoint() throws Exception {
		LocateService service = Robolectric.setupService(LocateService.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The service must be set up and idled before it is placed where the route screen reads
		// it.
		MainActivity.locateService = service;

		RouteSearchActivity_new route = JobTestSupport.open(JobTestSupport.fromCatalogue("路径规划"));
		EditText start = (EditText) route.findViewById(R.id.startPoint);
		start.setText("天一广场"); // names typed alone are no places: the screen asks for points
		((EditText) route.findViewById(R.id.endPoint)).setText("鼓楼");
		JobTestSupport.tap(route.findViewById(R.id.bSearch));
		// Typed names alone are refused with this toast, and no plan is started.
		assertEquals("请从地图中选择起点", ShadowToast.getTextOfLatestToast());
		// The start field is focused before the my-location button, and the end field before the
		// map-point button, so that each point goes into the field the test means.
		start.requestFocus();
		JobTestSupport.tap(route.findViewById(R.id.bMyLoc));
		// Six seconds of simulated time let the location fix arrive and fill the field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("我的位置", start.getText().toString());

		route.findViewById(R.id.endPoint).requestFocus();
		JobTestSupport.tap(route.findViewById(R.id.bMapPoint));
		// The map-point button starts ChooseLocActivity; its intent is kept so the result can be
		// delivered against it.
		Intent pick = shadowOf(route).getNextStartedActivity();
		assertEquals(ChooseLocActivity.class.getName(), pick.getComponent().getClassName());

		final ChooseLocActivity choose = Robolectric.buildActivity(ChooseLocActivity.class, pick).setup().get();
		MapView map = (MapView) find(choose.getWindow().getDecorView(), MapView.class);
		// A long press is simulated as a down and an up at the same pixel (400, 100), 1000 ms
		// apart, with one second of looper time between them so a long-press timeout can fire.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 400, 100, 0));
		final TextView addr = (TextView) choose.findViewById(R.id.choose_location_map_addr);
		// The address label reads "正在加载数据" until the lookup of the pressed point finishes.
		idleUntil(() -> !"正在加载数据".equals(addr.getText().toString()));
		JobTestSupport.tap(choose.findViewById(R.id.choose_location_map_confirm_btn));
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		// Robolectric does not deliver results between separately built activities, so the
		// picker's result is handed to the route screen here.
		shadowOf(route).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertEquals(addr.getText().toString(), ((EditText) route.findViewById(R.id.endPoint)).getText().toString());

		JobTestSupport.tap(route.findViewById(R.id.bSearch));
		// With both points set, the search tap now starts the plan screen instead of showing a
		// toast.
		Intent plan = shadowOf(route).getNextStartedActivity();
		assertNotNull(plan);
		// The points travel as int extras; the start must equal the fixed position's latitude
		// value checked here.
		assertEquals(29870000, plan.getIntExtra("startLat", 0));

		BusMapActivity bus = Robolectric.buildActivity(BusMapActivity.class, plan).setup().get();
		// Switches the plan screen to walking, which loads the step list.
		bus.findViewById(R.id.map_bus_title_walking).performClick();
		final ListView steps = (ListView) bus.findViewById(R.id.map_route_plan_list);
		idleUntil(() -> steps.getAdapter() != null && steps.getAdapter().getCount() > 0);
		// from the fix to the pressed point, as far as the two are apart, then the arrival
		assertEquals(2, steps.getAdapter().getCount());
		String first = String.valueOf(steps.getAdapter().getItem(0));
		// The first step must read "第1步", optional spaces, a departure with a direction, then
		// "步行", a number of metres and "米".
		assertTrue(first, first.matches("第1步 *从起点出发，向.+步行\\d+米"));
		double apart = DistanceUtil.getDistance(new GeoPoint(plan.getIntExtra("startLat", 0), plan.getIntExtra("startLon", 0)),
				new GeoPoint(plan.getIntExtra("endLat", 0), plan.getIntExtra("endLon", 0)));
		// Stripping non-digits leaves the step number followed by the metres, for example "第1步
		// 从起点出发，向东步行523米" gives "1523", and substring(1) gives 523. The points must be over 100 m
		// apart, and the stated metres within 1 m of the computed distance.
		assertTrue(first + " for " + apart + " m", apart > 100 && Math.abs(Integer.parseInt(first.replaceAll("\\D", "").substring(1)) - apart) <= 1);
		// The second and last step is the arrival.
		assertTrue(String.valueOf(steps.getAdapter().getItem(1)).contains("到达"));
	}
}

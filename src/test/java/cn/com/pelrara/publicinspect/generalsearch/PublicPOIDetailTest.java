/*
 * Drives the nearby-search list for the public-bike category against a local back end, then
 * follows one row into the detail screen and another row's rating link into the comment screen.
 * Each test first calls nearbyList, which installs a LocateService into MainActivity's static
 * field before building the search activity and then waits for rows to load. Rows and screens are
 * handed on through JobTestSupport's tap, nextStarted and open helpers. The rating test checks its
 * result by querying the server's POI list directly rather than through the app.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.StarRatingView;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A POI found nearby opens in its detail screen; its row's rating link opens the comment screen,
 * whose rating and text go to the back end (updatePOIComment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublicPOIDetailTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void startBackEnd() throws Exception {
		// Set before the back end starts and cleared in stopBackEnd, so the fixed position applies
		// to this test alone.
		System.setProperty("publicinspect.location", JobTestSupport.NINGBO_FIX);
		server = JobTestSupport.startBackend();
	}

	@After
	public void stopBackEnd() {
		JobTestSupport.stopBackend(server);
		// SysConfig's static flag outlives the test instance, so it is put back to true here
		// whatever the test changed it to.
		SysConfig.isPelraraData = true;
		System.clearProperty("publicinspect.location");
	}

	/**
	 * Runs the main looper's queued work and sleeps 50 ms between checks, for at most 20000 ms; on
	 * timeout it returns without failing, so the assertion after each call reports the failure.
	 */
	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private ListView nearbyList() throws Exception {
		// The service is started and the looper idled, so its startup work has run before the
		// activity can reach it through MainActivity.locateService.
		LocateService service = Robolectric.setupService(LocateService.class);
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity.locateService = service;
		Intent intent = new Intent(app, NearBySearchActivity.class)
				.putExtra("key", new GeneralSearchFragment.SearchItem(6, "公共自行车", "6"));
		NearBySearchActivity activity = Robolectric.buildActivity(NearBySearchActivity.class, intent).setup().get();
		final ListView list = ((StepLoadListView) activity.findViewById(R.id.map_poi_detail_info_listview)).getListView();
		// Rows arrive asynchronously, and both tests read row 0, so the wait lasts until at least
		// one row is present.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void tappedPoiShowsItsDetail() throws Exception {
		ListView list = nearbyList();
		// the row's name (its middle holds the rating stars, which take a touch)
		JobTestSupport.tap(JobTestSupport.shownRow(list, 0).findViewById(R.id.map_search_nearby_jigou_name));
		Intent next = JobTestSupport.nextStarted();
		// The intent started by the tap must name the detail activity, not just any screen.
		assertEquals(PublicPOIDetailActivity.class.getName(), next.getComponent().getClassName());

		PublicPOIDetailActivity detail = JobTestSupport.open(next);
		// The first nearby row is expected to be the seeded 天一广场 bike point, and its detail header
		// must carry that name.
		assertEquals("天一广场公共自行车点", ((TextView) detail.findViewById(R.id.publicpoi_detail_head_title)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.publicpoi_detail_address)).getText().length() > 0);
	}

	@Test
	public void ratingIsStoredAsThePoisLevel() throws Exception {
		ListView list = nearbyList();
		View row = JobTestSupport.shownRow(list, 0);
		// The rating link on the same row opens the comment screen instead of the detail screen.
		JobTestSupport.tap(row.findViewById(R.id.map_search_nearby_jigou_rate));
		final PublicPOICommentActivity comment = JobTestSupport.open(JobTestSupport.nextStarted());
		// No star chosen yet: refused on the screen.
		((EditText) comment.findViewById(R.id.publicpoi_comment_desc)).setText("车辆很多，取还方便");
		JobTestSupport.tap(comment.findViewById(R.id.publicpoi_comment_button));
		// With no star set, the screen shows this toast instead of sending.
		assertEquals("请先选择星级评价！", ShadowToast.getTextOfLatestToast());

		((StarRatingView) comment.findViewById(R.id.publicpoi_comment_level)).setRating(4);
		JobTestSupport.tap(comment.findViewById(R.id.publicpoi_comment_button));
		// After a successful send the comment activity finishes itself; the wait ends once it
		// does.
		idleUntil(() -> comment.isFinishing());
		assertEquals("评论发送成功", ShadowToast.getTextOfLatestToast());
		// the only rating of the POI is now its level on the server
		for (Map<String, Object> poi : server.getBackend().call("getPublicPOIList", new HashMap<String, String>(), server.getUrl()).rows) {
			if ("天一广场公共自行车点".equals(poi.get("PN"))) {
				assertEquals(4, ((Number) poi.get("LVL")).intValue());
				return;
			}
		}
		// Reached only when no returned row has the expected name.
		throw new AssertionError("POI not on the server");
	}
}

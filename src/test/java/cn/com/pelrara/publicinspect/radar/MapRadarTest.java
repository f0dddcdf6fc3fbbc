/*
 * Runs the radar screen against the backend, with the location fix given through the
 * publicinspect.location system property. A LocateService is set up and stored in
 * MainActivity.locateService before the radar opens. The test then polls until the second slot of
 * the first row shows a count other than empty or 0, checks the type name and count, and taps that
 * slot. The tap must open the nearby search screen, with a SearchItem for that type.
 */
package cn.com.pelrara.publicinspect.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.generalsearch.GeneralSearchFragment;
import cn.com.pelrara.publicinspect.generalsearch.LocateService;
import cn.com.pelrara.publicinspect.generalsearch.NearBySearchActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The radar reads the POI types from the server (execSQL on dlsys.tcDicPublicPOIType), counts each
 * type around the fix (getPublicPOINum) and opens the nearby screen of a tapped type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapRadarTest {

	/**
	 * The started-activity queue read after the tap belongs to this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void startBackEnd() throws Exception {
		// Set before the backend starts and cleared in tearDown, so the fix does not carry over to
		// other tests.
		System.setProperty("publicinspect.location", JobTestSupport.NINGBO_FIX);
		server = JobTestSupport.startBackend();
	}

	@After
	public void stopBackEnd() {
		JobTestSupport.stopBackend(server);
		// Restores the static flag to true after each test, so a change made during one test does
		// not reach later ones.
		SysConfig.isPelraraData = true;
		System.clearProperty("publicinspect.location");
	}

	@Test
	public void radarCountsEachTypeAndOpensTheNearbyScreenOfOne() throws Exception {
		LocateService service = Robolectric.setupService(LocateService.class);
		// Runs the work that the service's start-up posted to the main looper before the service
		// is handed to MainActivity.
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity.locateService = service;

		MapRadarActivity radar = Robolectric.buildActivity(MapRadarActivity.class).setup().get();
		ListView list = (ListView) radar.findViewById(R.id.map_radar_item_list);
		// Waits up to 20 seconds; an empty or "0" count means the counts from the server have not
		// been applied yet.
		long end = System.currentTimeMillis() + 20000;
		View row = null;
		TextView offices = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The row is fetched again on every pass, so the text checked is the one currently
			// shown.
			row = JobTestSupport.shownRow(list, 0);
			offices = (TextView) row.findViewById(R.id.map_radar_item_no2);
			if (offices.getText().length() > 0 && !"0".equals(offices.getText().toString()))
				break;
			Thread.sleep(50);
		}
		// Three types from the server, slot 2 is 城管机关 with its one POI near the fix.
		assertEquals(3, radar.getMapRadarItemCount());
		assertEquals("城管机关", ((TextView) row.findViewById(R.id.map_radar_item_name2)).getText().toString());
		assertEquals("1", offices.getText().toString());

		JobTestSupport.tap(row.findViewById(R.id.map_radar_item2));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(NearBySearchActivity.class.getName(), next.getComponent().getClassName());
		// The item sent under "key" must carry skey "3" and the name of the tapped type.
		GeneralSearchFragment.SearchItem item = (GeneralSearchFragment.SearchItem) next.getSerializableExtra("key");
		assertEquals("3", item.getSkey());
		assertEquals("城管机关", item.getName());
		// Ends by tapping the title's back button; nothing is asserted about it.
		JobTestSupport.tap(radar.findViewById(R.id.radar_title_back));
	}
}

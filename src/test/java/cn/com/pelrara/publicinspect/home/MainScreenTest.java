/*
 * Exercises HomeActivity, the main screen, launched with a fixed location against a local back
 * end. The tests cover the 首页 grid and the catalogue it opens, the 更多 item editor in several
 * cities, the 发现 page's nearby counts, the city chooser and a second launch. Much of the flow sits
 * in the helpers: editor opens the editor through the grid's last cell, addEveryItem selects every
 * item and hands the editor's result back to HomeActivity itself, and named finds a cell by its
 * label text. settle gives the main looper two seconds of simulated time after each launch or
 * screen change, so asynchronous loads land before views are searched. The location property set
 * in setUp is cleared in tearDown.
 */
package cn.com.pelrara.publicinspect.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.generalsearch.NearBySearchActivity;
import cn.com.pelrara.publicinspect.home.manage.HomeManageActivity;
import cn.com.pelrara.publicinspect.home.manage.ItemEntry;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalLoginActivity;
import cn.com.pelrara.publicinspect.radar.MapRadarActivity;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen as a user meets it after the start: the 首页 grid, the catalogues it opens, the
 * items 更多's editor adds, the 发现 page's nearby counts with the places
 * they count and the city switch, against the local back end, the device located in 海曙区.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		System.setProperty("publicinspect.location", JobTestSupport.NINGBO_FIX);
		server = JobTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		JobTestSupport.stopBackend(server);
		System.clearProperty("publicinspect.location");
	}

	@Test
	public void gridItemsOpenTheirScreensAndTheCatalogue() throws Exception {
		HomeActivity home = JobTestSupport.launch();
		// The grid is filled after launch, so the looper must run before its cells can be found.
		settle();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.home_report_xgView);
		JobTestSupport.tap(named(grid, R.id.tv_item_name, "雷达"));
		// The radar item starts the radar map screen directly, with no catalogue in between.
		assertEquals(MapRadarActivity.class.getName(), JobTestSupport.nextStarted().getComponent().getClassName());

		JobTestSupport.tap(named(grid, R.id.tv_item_name, "市民参与"));
		MoreActivity catalogue = JobTestSupport.open(JobTestSupport.nextStarted());
		ListView sections = (ListView) catalogue.findViewById(R.id.v2_more_list);
		assertEquals(2, sections.getCount()); // the 市民参与 section only: its title and its grid
		// Row 1 of the section list is the grid under the section title.
		AdapterView<?> items = (AdapterView<?>) sections.getChildAt(1).findViewById(R.id.motr_classes_listview_gridview);
		// tapRow takes a position, so the named cell's index among the grid's children serves as
		// that position.
		JobTestSupport.tapRow(items, items.indexOfChild(named(items, R.id.more_grid_item_textview, "积分排行榜")));
		assertEquals(UserListActivity.class.getName(), JobTestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void everyItemTheEditorAddsShowsAndOpens() throws Exception {
		JobTestSupport.reporter("13800000021");
		HomeActivity home = JobTestSupport.launch();
		ViewGroup items = (ViewGroup) home.findViewById(R.id.home_items_grid);
		// Each title the editor offered must now be on the 首页 grid; named fails the test for any
		// title that is missing.
		for (String title : addEveryItem(home)) {
			JobTestSupport.tapRow((AdapterView<?>) items, items.indexOfChild(named(items, R.id.more_grid_item_textview, title)));
			// The intent started by each tap is taken before the next tap, so each tap has its own
			// check.
			JobTestSupport.nextStarted();
		}
	}

	@Test
	public void inCity2927ANewUsersEditorReloadsTheItemsToo() throws Exception {
		JobTestSupport.reporter("13800000022"); // no age, no region
		// Launches in city 2927 instead of the default city.
		HomeActivity home = JobTestSupport.launch("2927");
		List<String> titles = addEveryItem(home);
		// named throws when the last added title is absent, so this line checks that the grid
		// reloaded after the editor.
		named((ViewGroup) home.findViewById(R.id.home_items_grid), R.id.more_grid_item_textview, titles.get(titles.size() - 1));
		assertNull(shadowOf(home).getNextStartedActivity()); // no 个人资料 after the editor
	}

	@Test
	public void inCity153OnlyTheServicesHeaderOffersItsAddMark() throws Exception {
		HomeManageActivity editor = editor(JobTestSupport.launch("153"));
		JobTestSupport.tap(editor.findViewById(R.id.home_manage_edit));
		// In city 153 the editor has five groups, against the three asserted in addEveryItem for
		// the other cities.
		assertEquals(5, ((ExpandableListView) editor.findViewById(R.id.home_manage_list)).getExpandableListAdapter().getGroupCount());
		headerMarks(editor, true);
		// The same button ends editing, after which no header may show the mark.
		JobTestSupport.tap(editor.findViewById(R.id.home_manage_edit)); // 完成
		headerMarks(editor, false);
	}

	/** Scrolls down the editor's groups: the add mark shows on the 便民服务 header while editing, and on no other. */
	private static void headerMarks(HomeManageActivity editor, boolean editing) {
		ExpandableListView groups = (ExpandableListView) editor.findViewById(R.id.home_manage_list);
		// The editor shows each group as a header row followed by one grid row, so headers sit at
		// the even flat positions 0, 2, 4 and so on.
		for (int flat = 0; flat < groups.getCount(); flat += 2) {
			View header = JobTestSupport.shownRow(groups, flat);
			String title = ((TextView) header.findViewById(R.id.more_list_header_title)).getText().toString();
			// The title is the assertion message; the mark must be visible exactly when editing
			// and the header is 便民服务.
			assertEquals(title, editing && "便民服务".equals(title), header.findViewById(R.id.more_list_header_add).isShown());
		}
	}

	@Test
	public void consultingLoggedOutIn153AsksToLogInAndKeepsTheMainScreen() throws Exception {
		HomeActivity home = JobTestSupport.launch("153");
		settle();
		ViewGroup items = (ViewGroup) home.findViewById(R.id.home_items_grid);
		JobTestSupport.tapRow((AdapterView<?>) items, items.indexOfChild(named(items, R.id.more_grid_item_textview, "我要咨询")));
		// The consulting item is refused with this toast when no one is logged in.
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		InfoPersonalLoginActivity login = JobTestSupport.open(JobTestSupport.nextStarted());
		// Backing out of the login screen must finish only the login screen, leaving the main
		// screen running.
		JobTestSupport.tap(login.findViewById(R.id.infoperson_login_back));
		assertTrue(login.isFinishing());
		assertFalse(home.isFinishing());
	}

	/** 首页's 更多: the editor of its items. */
	private static HomeManageActivity editor(HomeActivity home) throws Exception {
		settle();
		ViewGroup items = (ViewGroup) home.findViewById(R.id.home_items_grid);
		// The last cell is tapped by position, and the assertion below confirms it was the 更多
		// cell.
		JobTestSupport.tapRow((AdapterView<?>) items, items.getChildCount() - 1);
		assertEquals("更多", ((TextView) items.getChildAt(items.getChildCount() - 1).findViewById(R.id.more_grid_item_textview)).getText().toString());
		return JobTestSupport.open(JobTestSupport.nextStarted());
	}

	/** 首页's 更多 → 编辑, adds every item, 完成, back: answers their titles, 首页 reloaded. */
	private static List<String> addEveryItem(HomeActivity home) throws Exception {
		HomeManageActivity editor = editor(home);
		JobTestSupport.tap(editor.findViewById(R.id.home_manage_edit));
		ExpandableListView groups = (ExpandableListView) editor.findViewById(R.id.home_manage_list);
		// Outside city 153 the editor has three groups.
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount()); // the volunteer groups only in city 153
		List<String> titles = new ArrayList<String>();
		for (int flat = 1; flat < groups.getCount(); flat += 2) { // each group's grid, rebuilt by each add
			for (int i = 0; i < ((AdapterView<?>) JobTestSupport.shownRow(groups, flat)).getCount(); i++) {
				// The grid is fetched again at each step because an add rebuilds it, and an
				// earlier reference would point at stale views.
				AdapterView<?> cells = (AdapterView<?>) JobTestSupport.shownRow(groups, flat);
				ItemEntry entry = (ItemEntry) cells.getItemAtPosition(i);
				titles.add(entry.getTitle());
				// Only unselected cells are tapped, so at the end every item is selected and every
				// title is recorded.
				if (!entry.getSelected()) {
					JobTestSupport.tapRow(cells, i);
				}
			}
		}
		JobTestSupport.tap(editor.findViewById(R.id.home_manage_edit)); // 完成
		JobTestSupport.tap(editor.findViewById(R.id.home_manage_back));
		assertTrue(editor.isFinishing());
		// HomeActivity started the editor for a result with request code 1000; the result is
		// handed back here, with the editor's code and no data, to trigger the reload.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		shadowOf(home).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
		settle();
		return titles;
	}

	@Test
	public void discoverPageCountsThePlacesNearTheDevice() throws Exception {
		HomeActivity home = JobTestSupport.launch();
		settle();
		JobTestSupport.tap(named((ViewGroup) home.findViewById(R.id.topbar), R.id.home_bottom_bar_text, "发现"));
		settle();
		final View nearby = home.findViewById(R.id.general_search_contents_new);
		// The counts start at "（0）"; the wait lasts until the 城管机关 label shows a loaded figure.
		BackgroundWork.until(() -> JobTestSupport.text(nearby, "城管机关") != null && !JobTestSupport.text(nearby, "城管机关").getText().toString().endsWith("（0）"));
		// 城管案件 reads the counts N1 + N2, 城管机关 N3 of the places within 10 km
		assertEquals("城管案件（2）", JobTestSupport.text(nearby, "城管案件").getText().toString());
		assertEquals("城管机关（1）", JobTestSupport.text(nearby, "城管机关").getText().toString());
		JobTestSupport.tap(JobTestSupport.text(nearby, "城管机关"));
		Intent open = JobTestSupport.nextStarted();
		assertEquals(NearBySearchActivity.class.getName(), open.getComponent().getClassName());
		// The count's label opens the nearby list of that category, which must hold the single
		// office counted.
		NearBySearchActivity offices = JobTestSupport.open(open);
		ListView list = ((StepLoadListView) offices.findViewById(R.id.map_poi_detail_info_listview)).getListView();
		BackgroundWork.until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("海曙区城管局", ((PublicPOIBO) list.getAdapter().getItem(0)).getPOIName());
	}

	@Test
	public void cityChosenFromTheHomeScreenShowsItsHome() throws Exception {
		HomeActivity home = JobTestSupport.launch();
		settle();
		// The fragment shown before the switch is kept so the new one can be compared by identity.
		Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.framefull);
		JobTestSupport.tap(home.findViewById(R.id.btn_back_home));
		Intent chooser = JobTestSupport.nextStarted();
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		// Robolectric does not pause or stop the main screen when another activity opens, so the
		// test does it as the system would.
		android.callActivityOnPause(home); // the city list covers the main screen
		android.callActivityOnStop(home);
		ChooseCityActivity choose = JobTestSupport.open(chooser);
		ListView cities = (ListView) choose.findViewById(R.id.choose_city_list);
		int at = -1;
		for (int i = 0; i < cities.getCount(); i++) {
			Object city = cities.getItemAtPosition(i);
			// Picks the first list row that is a city with code 153, skipping rows of other types.
			if (at < 0 && city instanceof ChooseCityActivity.CityBo && "153".equals(((ChooseCityActivity.CityBo) city).getCityCode())) {
				at = i;
			}
		}
		JobTestSupport.tapRow(cities, at);
		// Choosing a city finishes the chooser once its work is done.
		BackgroundWork.until(choose::isFinishing);
		settle();
		// Restart, start and resume mirror the user's return to the main screen.
		android.callActivityOnRestart(home);
		android.callActivityOnStart(home);
		android.callActivityOnResume(home);
		settle();
		Fragment after = home.getSupportFragmentManager().findFragmentById(R.id.framefull);
		// A new HomeFragment instance must be shown, not the one from before the switch.
		assertTrue("the old city's home is still shown", after != before && after instanceof HomeFragment && after.isVisible());
		// City 153's home shows its own city name.
		assertEquals("洛阳市", ((TextView) after.getView().findViewById(R.id.home_city_text)).getText().toString());
		assertNotNull(JobTestSupport.text(home.findViewById(R.id.navbar_more_list), "资讯首页")); // the new city's tabs
	}

	@Test
	public void aSecondMainScreenLeavesTheFirstInCharge() throws Exception {
		HomeActivity home = JobTestSupport.launch();
		settle();
		// The second main screen is only created; it finishes itself during creation.
		ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).create();
		assertTrue(again.get().isFinishing());
		again.destroy(); // as Android does for an activity finished in onCreate
		// The application still points at the first main screen after the second is destroyed.
		assertSame(home, PublicInspectApp.getInstance().getMainActivity());
	}

	private static void settle() {
		// Two seconds of simulated looper time are given to every pending task and delayed post.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The child of the group whose text view (id) reads name. */
	private static View named(ViewGroup group, int id, String name) {
		// Searches only the direct children, in order, and returns the first whose labelled view
		// has exactly that text.
		for (int i = 0; i < group.getChildCount(); i++) {
			TextView label = (TextView) group.getChildAt(i).findViewById(id);
			if (label != null && name.equals(label.getText().toString())) {
				return group.getChildAt(i);
			}
		}
		// Throwing here lets callers use a lookup as an assertion that the item is shown.
		throw new AssertionError("no " + name + " shown");
	}
}

/*
 * Drives the approval query against a backend started for each test. query() types a project name,
 * taps the query button and waits until either a toast or a started activity shows up. When
 * records are found, the list screen opens; the test waits for its first record to load and taps
 * it to open the detail screen. When nothing is found, no activity starts and only a toast
 * appears. In the first test the start date is moved back with the date picker before querying;
 * with the default range, the same name finds nothing.
 */
package cn.com.pelrara.publicinspect.ningbo.spcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Approval query: a project name and a date range go to the city server (XZSPQuery); the records
 * found open in the list screen, and a tapped record in the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SPCXQueryTest {

	/**
	 * Started in setUp and stopped in tearDown, so every test queries its own backend.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = JobTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		JobTestSupport.stopBackend(server);
	}

	/**
	 * Returns the intent of the list screen, or null when the query ended with only a toast; the
	 * wait covers the background request that the button starts.
	 */
	private Intent query(SPCXActivity activity, String name) throws InterruptedException {
		((EditText) activity.findViewById(R.id.et_service_name)).setText(name);
		JobTestSupport.tap(activity.findViewById(R.id.query));
		// peekNextStartedActivity looks without consuming, so the intent is still there for the
		// getNextStartedActivity call below.
		BackgroundWork.until(() -> ShadowToast.getLatestToast() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void recordsInTheChosenRangeOpenInTheListAndTheDetail() throws Exception {
		SPCXActivity activity = Robolectric.buildActivity(SPCXActivity.class).setup().get();
		JobTestSupport.tap(activity.findViewById(R.id.btn_startDate));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero based, as in DatePicker.updateDate; the chosen date only
		// reaches the activity through the positive button's callback, so the tap that follows is
		// needed.
		picker.updateDate(2024, 0, 1);
		JobTestSupport.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));

		Intent next = query(activity, "天一广场");
		assertNotNull("no list opened", next);
		SPCXListActivity list = JobTestSupport.open(next);
		ListView listView = ((StepLoadListView) list.findViewById(R.id.listview)).getListView();
		// The list fills asynchronously; wait until at least one row beyond the header views is
		// laid out.
		BackgroundWork.until(() -> listView.getChildCount() > listView.getHeaderViewsCount());
		// The adapter count includes header and footer views; subtracting both leaves the number
		// of records, and exactly one is expected here.
		assertEquals(1, listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount());
		// The first record comes right after the headers, so its adapter position equals the
		// header count, for example 1 when there is one header.
		JobTestSupport.tapRow(listView, listView.getHeaderViewsCount());

		SPCXDetailActivity detail = JobTestSupport.open(JobTestSupport.nextStarted());
		assertEquals("天一广场广告牌设置", ((TextView) detail.findViewById(R.id.project_name)).getText().toString());
		assertEquals("户外广告设置审批", ((TextView) detail.findViewById(R.id.service_name)).getText().toString());
		assertEquals("通过", ((TextView) detail.findViewById(R.id.trans_act_result)).getText().toString());
	}

	@Test
	public void nothingInTheDefaultWeekOnlyToasts() throws Exception {
		SPCXActivity activity = Robolectric.buildActivity(SPCXActivity.class).setup().get();
		// The start date is not widened here, so the default range returns no records for the same
		// name, and no list opens.
		assertNull(query(activity, "天一广场"));
		assertEquals("未查询到结果！", ShadowToast.getTextOfLatestToast());
	}
}

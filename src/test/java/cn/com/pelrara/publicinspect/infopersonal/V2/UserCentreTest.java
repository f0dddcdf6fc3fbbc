/*
 * Drives the V2 user centre through the main screen against a loopback backend started before and
 * stopped after each test, with a user holding PHONE saved as the local user. userCentre() reaches
 * the centre from the 我 tab's title button and waits until the phone is shown, and the sign-in and
 * points tests start from there. The receiver test builds the centre on its own and checks what it
 * leaves registered after destroy. The points test first writes an exchange straight to the
 * backend so that the exchange list has a row to open.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import static cn.com.pelrara.publicinspect.JobTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.infopersonal.CreditExcDetailActivity;
import cn.com.pelrara.publicinspect.infopersonal.CreditExchangedListActivity;
import cn.com.pelrara.publicinspect.infopersonal.CreditHisListActivity;
import cn.com.pelrara.publicinspect.infopersonal.CreditRulesActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;
import cn.com.pelrara.publicinspect.widget.StepLoadListViewNoScroll;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The V2 user centre as a logged-in citizen reaches it: the main screen's 我 tab, its title
 * button, then the daily sign-in and the points pages (balance, rules, history, an exchange).
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
	/**
	 * The same number is saved as the local user, used for the seeded exchange and expected in the
	 * centre's phone field.
	 */
	private static final String PHONE = "13800000001";
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = JobTestSupport.startBackend();
		InfoPersonalBO me = new InfoPersonalBO();
		me.setId(1);
		me.setName("张三");
		me.setTelPhone(PHONE);
		new InfoPersonalDAO().saveInfoPerson(me);
		// a fresh install: no city config kept from an earlier test (it names that test's server)
		new File(Directory.FILE_CITY_CONFIG + "180.config").delete();
	}

	@After
	public void tearDown() {
		JobTestSupport.stopBackend(server);
	}

	/** The main screen, its 我 tab and the tab's title button. */
	private InfoPersonActivity userCentre() throws Exception {
		HomeActivity home = JobTestSupport.launch();
		JobTestSupport.tab(home, "我");
		JobTestSupport.tap(home.findViewById(R.id.infoperson_title_right_btn));
		InfoPersonActivity centre = JobTestSupport.open(JobTestSupport.nextStarted());
		// The assert below makes the test fail here if the phone never appeared, rather than at a
		// later step on a half-loaded screen.
		BackgroundWork.until(() -> PHONE.equals(text(centre, R.id.v2_me_info_phone)));
		assertEquals(PHONE, text(centre, R.id.v2_me_info_phone));
		return centre;
	}

	private static String toastAfterTap(View v) throws InterruptedException {
		// Resetting first keeps a toast from an earlier step from being read as this tap's answer.
		ShadowToast.reset();
		JobTestSupport.tap(v);
		BackgroundWork.until(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void dailySignInCountsOnceADay() throws Exception {
		InfoPersonActivity centre = userCentre();
		// Read before the first tap; if the score text is not a plain integer, parseInt throws and
		// the test fails here.
		int before = Integer.parseInt(text(centre, R.id.v2_me_score_num));

		assertEquals("签到成功", toastAfterTap(centre.findViewById(R.id.v2_me_sign_ll)));
		// The toast and the score are separate conditions, so the test waits for the score to rise
		// on its own before reading it.
		BackgroundWork.until(() -> Integer.parseInt(text(centre, R.id.v2_me_score_num)) > before);
		int after = Integer.parseInt(text(centre, R.id.v2_me_score_num));
		assertTrue(after > before);

		// A second tap on the same day; finish() runs any work still pending so a late score
		// change would show in the comparison.
		assertEquals("今天已签到", toastAfterTap(centre.findViewById(R.id.v2_me_sign_ll)));
		BackgroundWork.finish();
		assertEquals(after, Integer.parseInt(text(centre, R.id.v2_me_score_num)));
	}

	@Test
	public void closedCentreLeavesNoReceiverBehind() throws Exception {
		// Built without an extra intent and taken through pause, stop and destroy, so any receiver
		// it registered should be gone afterwards.
		ActivityController<InfoPersonActivity> centre = Robolectric.buildActivity(InfoPersonActivity.class).setup();
		centre.pause().stop().destroy();
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("ACTION_NEW_MESSAGE_CASE"))) {
			// Matching by name prefix also catches nested and anonymous receivers such as
			// InfoPersonActivity$1; if no receiver is registered for the action, the loop never
			// runs and the test passes.
			assertFalse(receiver.getClass().getName().startsWith(InfoPersonActivity.class.getName()));
		}
	}

	@Test
	public void pointsShowRulesHistoryAndAnExchange() throws Exception {
		// an exchange the citizen made earlier: 1 元 of phone credit for 100 points
		Map<String, String> exchange = new HashMap<String, String>();
		exchange.put("human", PHONE);
		exchange.put("convertType", "1");
		exchange.put("convertNum", "1");
		// Sent before the centre opens, so the exchange list loaded later already holds this row.
		server.getBackend().call("markConvert", exchange, server.getUrl());
		InfoPersonActivity centre = userCentre();

		JobTestSupport.tap(centre.findViewById(R.id.v2_me_score_rl));
		MyCreditActivity points = JobTestSupport.open(JobTestSupport.nextStarted());
		assertEquals("20", text(points, R.id.mycredit_item_curcredit_text));
		assertEquals("150", text(points, R.id.mycredit_item_sumcredit_text));

		JobTestSupport.tap(points.findViewById(R.id.mycredit_item_creditRule));
		CreditRulesActivity rules = JobTestSupport.open(JobTestSupport.nextStarted());
		ListView ruleRows = ((StepLoadListViewNoScroll) rules.findViewById(R.id.credit_rule_listview)).getListView();
		// The adapter is checked for null first, because calling getCount on a list that has no
		// adapter yet would throw.
		BackgroundWork.until(() -> ruleRows.getAdapter() != null && ruleRows.getAdapter().getCount() > 0);
		assertTrue(ruleRows.getAdapter().getCount() > 0);

		JobTestSupport.tap(points.findViewById(R.id.mycredit_item_sumcredit));
		CreditHisListActivity history = JobTestSupport.open(JobTestSupport.nextStarted());
		ListView historyRows = ((StepLoadListView) history.findViewById(R.id.creditHis_list_listview)).getListView();
		BackgroundWork.until(() -> historyRows.getAdapter() != null && historyRows.getAdapter().getCount() > 0);
		assertTrue(historyRows.getAdapter().getCount() > 0);

		JobTestSupport.tap(points.findViewById(R.id.mycredit_item_exchangedcredit));
		CreditExchangedListActivity exchanges = JobTestSupport.open(JobTestSupport.nextStarted());
		ListView exchangeRows = ((StepLoadListView) exchanges.findViewById(R.id.credit_exchangedHis_list_listview)).getListView();
		// Child count, not adapter count, is awaited because row 0 must exist as a laid-out view
		// before it can be tapped.
		BackgroundWork.until(() -> exchangeRows.getAdapter() != null && exchangeRows.getChildCount() > 0);
		JobTestSupport.tap(exchangeRows.getChildAt(0));
		CreditExcDetailActivity detail = JobTestSupport.open(JobTestSupport.nextStarted());
		assertTrue(text(detail, R.id.credit_exchangeeddetai_result).endsWith("话费"));
		// The detail of the seeded exchange shows its phone-credit result and the 100 points it
		// cost.
		assertEquals("100", text(detail, R.id.credit_exchangeeddetai_credit_count_right));
	}
}

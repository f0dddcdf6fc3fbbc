package cn.com.pelrara.publicinspect.infopersonal.V2.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The main screen of a logged-in citizen polls for case messages over and over (a repeating
 * alarm starts PollingService); once a checker has handled the citizen's case, the next poll
 * posts the case notice, which opens the case history.
 */
@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {
	private BackendServer server;
	private ServiceController<PollingService> poller;
	private int starts;

	@Before
	public void setUp() throws Exception {
		server = JobTestSupport.startBackend();
		InfoPersonalBO me = new InfoPersonalBO();
		me.setId(1);
		me.setName("张三");
		me.setTelPhone("13800000001");
		new InfoPersonalDAO().saveInfoPerson(me);
	}

	@After
	public void tearDown() {
		JobTestSupport.stopBackend(server);
	}

	/**
	 * Android's part: the poll's repeating alarm goes off; the service it starts is created once
	 * and given each start.
	 */
	private void pollAlarmGoesOff() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm poll = alarms.peekNextScheduledAlarm();
		assertNotNull("no poll is scheduled", poll);
		assertEquals(HomeActivity.POLL_INTERVAL_MS, poll.getIntervalMs());
		alarms.fireAlarm(poll);
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (PollingService.ACTION.equals(started.getAction())) {
				if (poller == null) {
					poller = Robolectric.buildService(PollingService.class, started).create();
				}
				poller.withIntent(started).startCommand(0, ++starts);
			}
		}
	}

	private static boolean pollsEnded() {
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PollingService.PollingThread);
	}

	@Test
	public void handledCaseIsNotifiedByTheNextPoll() throws Exception {
		JobTestSupport.launch();
		pollAlarmGoesOff();
		// the first poll starts the watch from now, and ends before the case is handled
		BackgroundWork.until(() -> SharedPrefTool.getValue("SP_MESSAGE", "LASTTIME_POLLONG", "").length() > 0
				&& pollsEnded());
		assertTrue(starts > 0);

		// a checker handles the citizen's case (report 1) on another device
		Map<String, String> check = new HashMap<String, String>();
		check.put("patrolTaskID", "1");
		check.put("isOK", "1");
		check.put("extendIn", "已处理");
		server.getBackend().call("checkReport", check, server.getUrl());

		final ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(0, notices.size());
		pollAlarmGoesOff();
		// the poll notifies before it counts the case, so the count is read once the poll has ended
		BackgroundWork.until(() -> notices.size() > 0 && pollsEnded());

		Notification shown = notices.getAllNotifications().get(0);
		assertEquals("案件处理通知", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(1, SharedPrefTool.getIntValue("SP_MESSAGE", "CASE_COUNT", 0));
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MyCaseHistroyActivity.class.getName(), opens.getComponent().getClassName());
		JobTestSupport.open(opens);
		assertEquals(0, SharedPrefTool.getIntValue("SP_MESSAGE", "CASE_COUNT", 0));
	}
}

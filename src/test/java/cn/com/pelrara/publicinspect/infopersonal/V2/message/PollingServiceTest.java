package cn.com.pelrara.publicinspect.infopersonal.V2.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * A poll of the message service finds a case message for the citizen newer than the last poll:
 * a notification leading to the case history appears, the case count goes up, and the next poll
 * starts after that message.
 */
@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = JobTestSupport.startBackend();
		InfoPersonalBO me = new InfoPersonalBO();
		me.setId(1);
		me.setTelPhone("13800000001");
		new InfoPersonalDAO().saveInfoPerson(me);
	}

	@After
	public void tearDown() {
		JobTestSupport.stopBackend(server);
	}

	@Test
	public void caseMessageRaisesANotification() throws Exception {
		SharedPrefTool.setValue("SP_MESSAGE", "LASTTIME_POLLONG", "2024-05-01 00:00:00");
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(PollingService.class, new Intent(app, PollingService.class)).create().startCommand(0, 1);
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		long end = System.currentTimeMillis() + 20000;
		while (notices.size() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(1, notices.size());
		Notification shown = notices.getAllNotifications().get(0);
		assertEquals("案件处理通知", shown.extras.getString(Notification.EXTRA_TITLE));
		ShadowPendingIntent opens = shadowOf(shown.contentIntent);
		assertEquals(MyCaseHistroyActivity.class.getName(), opens.getSavedIntent().getComponent().getClassName());
		// the poll thread moves the lower bound last
		while (SharedPrefTool.getValue("SP_MESSAGE", "LASTTIME_POLLONG", "").startsWith("2024-05-01")
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(1, SharedPrefTool.getIntValue("SP_MESSAGE", "CASE_COUNT", 0));
		assertEquals("2024-05-09 10:00:00", SharedPrefTool.getValue("SP_MESSAGE", "LASTTIME_POLLONG", ""));
	}
}

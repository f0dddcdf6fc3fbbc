package cn.com.pelrara.publicinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A first launch while the server can't be reached: the app says it could not connect, stays on
 * its start screen, and BasicDataService's stage loop ends.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchServerDownTest {

	@Test
	public void firstLaunchEndsOnTheAppsMessage() throws Exception {
		BackendServer server = JobTestSupport.startBackend();
		JobTestSupport.stopBackend(server); // the settings point at a closed port
		JobTestSupport.bindAppServices();
		LoginActivity login = JobTestSupport.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class));

		BackgroundWork.until(() -> ShadowToast.getTextOfLatestToast() != null && !stageLoopRuns());
		assertEquals("连接服务器失败，请检查您的网络是否开启！", ShadowToast.getTextOfLatestToast());
		assertTrue("BasicDataService's stage loop still runs", !stageLoopRuns());
		assertTrue(!login.isFinishing());
	}

	private static boolean stageLoopRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(BasicDataService.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}
}

package cn.com.pelrara.publicinspect.ningbo.fwck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A service-window category lists the windows the city server keeps for it (getServiceWindow). */
@RunWith(RobolectricTestRunner.class)
public class FWCKActivityTest {

	private BackendServer server;

	@Before
	public void startBackEnd() throws Exception {
		server = JobTestSupport.startBackend();
	}

	@After
	public void stopBackEnd() {
		JobTestSupport.stopBackend(server);
		SysConfig.isPelraraData = true;
	}

	@Test
	public void categoryListsItsWindows() throws Exception {
		FWCKActivity activity = Robolectric.buildActivity(FWCKActivity.class).setup().get();
		((ListView) activity.findViewById(R.id.service_List)).performItemClick(null, 0, 0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);

		FWCKItemListActivity items = Robolectric.buildActivity(FWCKItemListActivity.class, next).setup().get();
		assertEquals(FWCKActivity.TYPE_XZSP, ((TextView) items.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) items.findViewById(R.id.service_List);
		long end = System.currentTimeMillis() + 20000;
		while (list.getAdapter() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("城管审批窗口", ((FWCKItemBO) list.getAdapter().getItem(0)).getName());
	}
}

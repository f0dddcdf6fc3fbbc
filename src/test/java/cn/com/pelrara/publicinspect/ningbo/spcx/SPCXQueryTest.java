package cn.com.pelrara.publicinspect.ningbo.spcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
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

import java.io.File;

/**
 * Approval query: a project name and a date range go to the city server (XZSPQuery); the records
 * found open in the list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SPCXQueryTest {

	private BackendServer server;

	@Before
	public void startBackEnd() throws Exception {
		server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
		SysConfig.isPelraraData = false;
		SysConfig.setServerURL(server.getUrl() + "/city180");
		SysConfig.setIsZY(true);
		SysConfig.setNowcitycode("180");
	}

	@After
	public void stopBackEnd() {
		server.stop();
		SysConfig.isPelraraData = true;
	}

	private Intent query(SPCXActivity activity, String name) throws InterruptedException {
		((EditText) activity.findViewById(R.id.et_service_name)).setText(name);
		activity.findViewById(R.id.query).performClick();
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(50);
		}
		return next;
	}

	@Test
	public void recordsInTheChosenRangeOpenInTheList() throws Exception {
		SPCXActivity activity = Robolectric.buildActivity(SPCXActivity.class).setup().get();
		activity.findViewById(R.id.btn_startDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = query(activity, "天一广场");
		assertNotNull("no list opened", next);
		SPCXListActivity list = Robolectric.buildActivity(SPCXListActivity.class, next).setup().get();
		ListAdapter adapter = ((StepLoadListView) list.findViewById(R.id.listview)).getListView().getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("天一广场广告牌设置", ((XZSPBO) adapter.getItem(0)).getProject_name());
	}

	@Test
	public void nothingInTheDefaultWeekOnlyToasts() throws Exception {
		SPCXActivity activity = Robolectric.buildActivity(SPCXActivity.class).setup().get();
		assertNull(query(activity, "天一广场"));
		assertEquals("未查询到结果！", ShadowToast.getTextOfLatestToast());
	}
}

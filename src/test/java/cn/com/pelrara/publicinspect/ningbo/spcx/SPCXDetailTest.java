package cn.com.pelrara.publicinspect.ningbo.spcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.File;

/** A record of the approval list opens in the detail screen with its fields. */
@RunWith(RobolectricTestRunner.class)
public class SPCXDetailTest {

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

	@Test
	public void tappedRecordShowsItsDetail() throws Exception {
		SPCXActivity activity = Robolectric.buildActivity(SPCXActivity.class).setup().get();
		activity.findViewById(R.id.btn_startDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.et_service_name)).setText("天一广场");
		activity.findViewById(R.id.query).performClick();
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertNotNull("no list opened", next);

		SPCXListActivity list = Robolectric.buildActivity(SPCXListActivity.class, next).setup().get();
		ListView listView = ((StepLoadListView) list.findViewById(R.id.listview)).getListView();
		listView.performItemClick(null, listView.getHeaderViewsCount(), 0);
		Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SPCXDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

		SPCXDetailActivity detail = Robolectric.buildActivity(SPCXDetailActivity.class, detailIntent).setup().get();
		assertEquals("天一广场广告牌设置", ((TextView) detail.findViewById(R.id.project_name)).getText().toString());
		assertEquals("户外广告设置审批", ((TextView) detail.findViewById(R.id.service_name)).getText().toString());
		assertEquals("通过", ((TextView) detail.findViewById(R.id.trans_act_result)).getText().toString());
	}
}

package cn.com.pelrara.publicinspect.law;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.generalsearch.GeneralSearchFragment;
import cn.com.pelrara.publicinspect.generalsearch.LawSerachListener;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.update.UpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The law screen's refresh finds the law data update the back end offers (the update item named
 * "Law"), installs it when the citizen agrees, and the laws of the update show in the tree.
 */
@RunWith(RobolectricTestRunner.class)
public class LawUpdateTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void refreshInstallsTheLawUpdateAndTheLawsShow() throws Exception {
        HomeActivity home = JobTestSupport.launch();
        // the 发现 page's law section header
        GeneralSearchFragment.SearchItem header = new GeneralSearchFragment.SearchItem();
        header.setName("法律法规");
        header.setSkey("ALL");
        new LawSerachListener(home).onSearch(header);
        LawActivity law = JobTestSupport.open(JobTestSupport.nextStarted());
        AlertDialog online = ShadowAlertDialog.getLatestAlertDialog();
        if (online != null && online.isShowing()) {
            // "将使用在线法律数据…" asked when an update was recorded at the start: keep to local data
            click(online, DialogInterface.BUTTON_NEGATIVE);
        }
        ListView laws = (ListView) law.findViewById(R.id.law_menu_list);
        assertEquals(null, laws.getAdapter());

        JobTestSupport.tap(law.findViewById(R.id.law_menu_refresh_btn));
        BackgroundWork.until(() -> ShadowAlertDialog.getLatestAlertDialog() != online
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(law.getString(R.string.law_view_refresh_dialog), shadowOf(offer).getMessage().toString());
        click(offer, DialogInterface.BUTTON_POSITIVE);
        Intent progress = JobTestSupport.nextStarted();
        assertEquals(UpdateActivity.class.getName(), progress.getComponent().getClassName());
        JobTestSupport.open(progress);

        BackgroundWork.until(() -> laws.getAdapter() != null && laws.getChildCount() > 0);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, laws.getAdapter().getCount());
        assertEquals("城市管理", ((LawItemBO) laws.getAdapter().getItem(0)).getName());
        assertEquals("国家法律", ((LawItemBO) laws.getAdapter().getItem(1)).getName());
        // opening the category shows its laws
        JobTestSupport.tap(laws.getChildAt(0).findViewById(R.id.text));
        assertEquals(4, laws.getAdapter().getCount());
        assertEquals("城市市容和环境卫生管理条例", ((LawItemBO) laws.getAdapter().getItem(1)).getName());
    }

    private static void click(AlertDialog dialog, int which) {
        // a dialog's window is not laid out under Robolectric, so its button is clicked directly
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package cn.com.pelrara.publicinspect.generalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.share.ShareActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start, the 发现 page's 城管案件 row (skey cg_anjian) opens the nearby screen, which
 * lists the cases around the device (and no other place) with NearbyCaseAdaptor, rows without the
 * buttons of the user's own cases; a case's share icon opens the share screen with the case's text
 * and each share channel named, and WeChat's share hands that text to the WeChat app.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NearbyCaseShareTest {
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
    public void caseFromTheCaseRowIsShared() throws Exception {
        HomeActivity home = JobTestSupport.launch();
        JobTestSupport.tab(home, "发现");
        BackgroundWork.until(() -> JobTestSupport.text(home.findViewById(R.id.general_search_contents_new), "城管案件（") != null
                && JobTestSupport.text(home.findViewById(R.id.general_search_contents_new), "城管案件（0）") == null);
        JobTestSupport.tap(JobTestSupport.text(home.findViewById(R.id.general_search_contents_new), "城管案件（"));
        NearBySearchActivity nearby = JobTestSupport.open(JobTestSupport.nextStarted());

        ListView list = ((StepLoadListView) nearby.findViewById(R.id.map_poi_detail_info_listview)).getListView();
        BackgroundWork.until(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter() instanceof NearbyCaseAdaptor);
        BackgroundWork.until(() -> list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getCount()); // the cases its count counts, no other place
        for (int button : new int[] { R.id.retry_send1, R.id.del_failedreport1, R.id.mycase_satisfy }) {
            assertFalse(list.getChildAt(0).findViewById(button).isShown());
        }
        PublicPOIBO first = (PublicPOIBO) list.getAdapter().getItem(0);
        JobTestSupport.tap(list.getChildAt(0).findViewById(R.id.case_list_item_share_img));

        Intent opened = JobTestSupport.nextStarted();
        assertEquals(ShareActivity.class.getName(), opened.getComponent().getClassName());
        ShareActivity share = JobTestSupport.open(opened);
        assertEquals("【" + SysConfig.getTitle() + "】" + first.getDetailDesp(),
                ((TextView) share.findViewById(R.id.share_info)).getText().toString());
        // each channel a row that names it (its state, 未授权 here, beside the name)
        for (int channel : new int[] { R.id.share_weixin, R.id.share_sina, R.id.share_qq, R.id.share_sohu }) {
            View row1 = share.findViewById(channel);
            assertTrue(row1.isShown() && row1 instanceof ViewGroup);
            TextView name = (TextView) ((ViewGroup) row1).getChildAt(0);
            assertTrue("channel unnamed", name.isShown() && name.getText().length() > 0);
        }
        // WeChat, the channel that goes through a host app, is handed the case's text
        JobTestSupport.tap(share.findViewById(R.id.share_weixin));
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.received.get(WXAPIFactory.received.size() - 1);
        assertEquals("【" + SysConfig.getTitle() + "】" + first.getDetailDesp(), ((WXTextObject) sent.message.mediaObject).text);
    }
}

/*
 * Loads seeded case 1 for its owner and opens its detail screen, with the record passed in the
 * "reportBO" extra the way the case list hands it over. Before opening, a four-byte handling photo
 * is uploaded to the back end, so the viewer's file can later be traced to that upload. The test
 * checks the text fields and the timeline and the photo download, then the like, in that order.
 * Each wait is a loop that idles the main looper with 50 ms sleeps until a deadline, and the
 * assertion that follows reports a timeout. Setup starts the back end and registers PHONE as the
 * reporter; teardown stops it.
 */
package cn.com.pelrara.publicinspect.home;

import static cn.com.pelrara.publicinspect.JobTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.mycase.CaseDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A citizen opens one of their cases (as the case list hands it over): the description, place,
 * handling-result photo (downloaded from the city server on a tap) and the processing timeline
 * show, and a like reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseDetailActivityTest {
    private static final String PHONE = "13800000001"; // owner of seeded case 1
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
        // The reporter is the owner of case 1, so the list query and the like both act as that
        // citizen.
        JobTestSupport.reporter(PHONE);
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void caseShowsTimelineAndResultPhotoAndTakesALike() throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        p.put("reportID", "1");
        p.put("dealType", "1");
        p.put("mediaName", "20240506160000.jpg");
        // The upload is attached to report 1 as handling media; its four bytes are the size
        // checked on the downloaded file.
        server.getBackend().post("uploadMedia", p, new byte[] { 1, 2, 3, 4 });
        // Takes the first record of the first page the list query returns for PHONE, the same
        // object type the case list passes on.
        PublicReportBO report = CaseDAO.getReportListData(1, CaseDAO.BUFFER_NUM, 0, PHONE).get(0);

        CaseDetailActivity detail = Robolectric.buildActivity(CaseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaseDetailActivity.class).putExtra("reportBO", report))
                .setup().get();
        assertEquals("人民路与中山路口井盖缺失", text(detail, R.id.report_desc));
        assertEquals("人民路与中山路口", text(detail, R.id.location_desc));
        assertEquals("办理经过", text(detail, R.id.detail_list_title));
        ListView timeline = ((cn.com.pelrara.publicinspect.widget.StepLoadListViewNoScroll)
                detail.findViewById(R.id.comments_list_listview)).getListView();
        long end = System.currentTimeMillis() + 15000;
        // The timeline adapter is set only once its asynchronous load finishes, so the loop waits
        // up to 15 s for it.
        while (timeline.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Case 1's seeded processing history gives two timeline entries.
        assertEquals(2, timeline.getAdapter().getCount());

        // the handling-result photo is fetched on a tap
        GridView dealMedia = (GridView) detail.findViewById(R.id.deal_media_gallery);
        // One handling photo, the one uploaded above, sits in the gallery.
        assertEquals(1, dealMedia.getAdapter().getCount());
        JobTestSupport.tapRow(dealMedia, 0);
        end = System.currentTimeMillis() + 15000;
        Intent viewer = null;
        // getNextStartedActivity removes the intent it returns, so the loop keeps the first
        // non-null one, which appears once the download completes.
        while ((viewer = shadowOf(detail).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("image/jpeg", viewer.getType());
        // The opened file holds the four uploaded bytes, proving the tap downloaded this upload.
        assertEquals(4, new File(viewer.getData().getPath()).length());

        JobTestSupport.tap(detail.findViewById(R.id.news_good_info_button));
        end = System.currentTimeMillis() + 15000;
        // The like count is read from the server, not the screen, so the wait ends only once the
        // request has landed.
        while (likes() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, likes());
        end = System.currentTimeMillis() + 5000;
        // The toast can appear after the server count changes, so it gets a separate wait of up to
        // 5 s.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("赞+1", ShadowToast.getTextOfLatestToast());
    }

    private int likes() {
        // Reads the GC field of the first report the server lists for PHONE, which the test takes
        // to be case 1.
        return ((Number) server.getBackend().call("getPublicReportList", phone(), server.getUrl()).rows.get(0).get("GC")).intValue();
    }

    private Map<String, String> phone() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("cellPhone", PHONE);
        return p;
    }
}

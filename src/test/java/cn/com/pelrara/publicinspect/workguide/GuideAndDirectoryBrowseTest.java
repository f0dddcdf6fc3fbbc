/*
 * Robolectric tests cover the work-guide chain (type list, subtype list, process list, process
 * detail), the conduct-process list and detail, and the unit phone book with its name search. Each
 * reads rows from a local backend started for every test. Screens are built one at a time: click
 * performs an item click on a row and returns the intent it started, and that intent builds the
 * next activity. Rows load in the background, so waitForRows, waitFor and the search loops keep
 * calling BackgroundWork.finish and sleeping until the expected rows or text arrive or 15 seconds
 * pass. rows, rowText and click offset by header views so row indexes refer to data rows only.
 */
package cn.com.pelrara.publicinspect.workguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.SeedRows;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.conductprocess.ConductProcessDetailActivity;
import cn.com.pelrara.publicinspect.conductprocess.ConductProcessListActivity;
import cn.com.pelrara.publicinspect.unittellist.TelListActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Work guides, how-to-apply procedures and the unit phone book, read from the city server. */
@RunWith(RobolectricTestRunner.class)
public class GuideAndDirectoryBrowseTest {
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
    public void workGuideTypeSubTypeProcessDetail() throws Exception {
        WorkGuideListActivity main = Robolectric.buildActivity(WorkGuideListActivity.class).setup().get();
        // Two seeded types are expected in server order, 市容管理 before 道路管理.
        ListView list = waitForRows(main, 2);
        assertEquals("市容管理", rowText(list, 0, R.id.name));
        assertEquals("道路管理", rowText(list, 1, R.id.name));

        // Row 1 is 道路管理, whose subtype list holds the single 占道许可 entry.
        Intent next = click(main, list, 1);
        WorkGuideSubListActivity sub = Robolectric.buildActivity(WorkGuideSubListActivity.class, next).setup().get();
        list = waitForRows(sub, 1);
        assertEquals("占道许可", rowText(list, 0, R.id.name));

        next = click(sub, list, 0);
        WorkProcessListActivity processes = Robolectric.buildActivity(WorkProcessListActivity.class, next).setup().get();
        list = waitForRows(processes, 1);
        assertEquals("临时占道审批", rowText(list, 0, R.id.name));

        next = click(processes, list, 0);
        WorkProcessDetailActivity detail = Robolectric.buildActivity(WorkProcessDetailActivity.class, next).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.process_content);
        // The detail text arrives in the background, so the content is awaited first; the title is
        // checked only after that.
        waitFor(content, "提交申请表和现场示意图，3个工作日内答复。");
        assertEquals("临时占道审批", ((TextView) detail.findViewById(R.id.process_title)).getText().toString());
    }

    @Test
    public void workGuideSearchFindsANameWithAnAmpersand() throws Exception {
        // A third type row whose name holds an ampersand is seeded, so the type list now waits for
        // 3 rows.
        SeedRows.add(server, "workGuideTypes", "ID", 3, "TID", 3, "MID", 3, "MN", "园林&绿化", "SID", 31, "SN", "树木移植");
        WorkGuideListActivity main = Robolectric.buildActivity(WorkGuideListActivity.class).setup().get();
        ListView list = waitForRows(main, 3);

        ((EditText) main.findViewById(R.id.tel_edit)).setText("园林&绿化");
        // The search must return exactly the one row with this full name, ampersand included.
        JobTestSupport.tap(main.findViewById(R.id.btn_search));
        long end = System.currentTimeMillis() + 15000;
        // The list starts with 3 rows, so the loop waits for the filtered count of 1 before
        // asserting.
        while (rows(list) != 1 && System.currentTimeMillis() < end) {
            BackgroundWork.finish();
            Thread.sleep(50);
        }
        assertEquals(1, rows(list));
        assertEquals("园林&绿化", rowText(list, 0, R.id.name));
    }

    @Test
    public void conductProcessListAndDetail() throws Exception {
        ConductProcessListActivity main = Robolectric.buildActivity(ConductProcessListActivity.class).setup().get();
        ListView list = waitForRows(main, 1);
        assertEquals("临时占用城市道路许可", rowText(list, 0, R.id.name));

        Intent next = click(main, list, 0);
        ConductProcessDetailActivity detail = Robolectric.buildActivity(ConductProcessDetailActivity.class, next).setup().get();
        waitFor((TextView) detail.findViewById(R.id.conductWin), "区行政服务中心城管窗口");
        assertEquals("20个工作日", ((TextView) detail.findViewById(R.id.legalTimeLimit)).getText().toString());
        // The process_msg view is expected to stay hidden for this seeded process.
        assertEquals(View.GONE, detail.findViewById(R.id.process_msg).getVisibility());
    }

    @Test
    public void phoneBookListsUnitsAndSearchesByName() throws Exception {
        TelListActivity tel = Robolectric.buildActivity(TelListActivity.class).setup().get();
        ListView list = waitForRows(tel, 2);
        assertEquals("海曙区城管局", rowText(list, 0, R.id.name));
        // The tel column of the first unit is read from the same row view as its name.
        assertEquals("0574-87000001", rowText(list, 0, R.id.tel));

        ((EditText) tel.findViewById(R.id.tel_edit)).setText("江北");
        JobTestSupport.tap(tel.findViewById(R.id.btn_search));
        long end = System.currentTimeMillis() + 15000;
        // Waiting on both count and name means a one-row list still showing an earlier unit does
        // not end the loop.
        while (!(rows(list) == 1 && "江北区城管局".equals(rowText(list, 0, R.id.name))) && System.currentTimeMillis() < end) {
            BackgroundWork.finish();
            Thread.sleep(50);
        }
        assertEquals(1, rows(list));
        assertEquals("江北区城管局", rowText(list, 0, R.id.name));
        assertEquals("地址：人民路200号", rowText(list, 0, R.id.address));
    }

    private static int rows(ListView list) {
        // With header or footer views the adapter's count includes them, so they are subtracted;
        // e.g. 2 data rows plus 1 header give 3 − 1 = 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void waitFor(TextView view, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!text.equals(view.getText().toString()) && System.currentTimeMillis() < end) {
            BackgroundWork.finish();
            Thread.sleep(50);
        }
        // Asserted after the loop so a timeout fails with the expected and actual text.
        assertEquals(text, view.getText().toString());
    }

    private static ListView waitForRows(Activity activity, int n) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.list);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            BackgroundWork.finish();
            // The adapter may still be null before the first load; ">= n" lets extra rows pass.
            if (list.getAdapter() != null && rows(list) >= n) {
                return list;
            }
            Thread.sleep(50);
        }
        // The error names the activity whose rows did not arrive within 15 seconds.
        throw new AssertionError("rows did not arrive in " + activity.getClass().getSimpleName());
    }

    private static String rowText(ListView list, int row, int id) {
        // Header views come first in the adapter, so a data row index is shifted by their count.
        int pos = row + list.getHeaderViewsCount();
        // getView with a null convertView builds a fresh row, so rows not laid out on screen can
        // still be read.
        View v = list.getAdapter().getView(pos, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity activity, ListView list, int row) {
        int pos = row + list.getHeaderViewsCount();
        // The item click gets the header-shifted position with id 0.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
        // getNextStartedActivity takes the intent out of the shadow's queue; the assertion fails
        // when the click started nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}

/*
 * Drives the citizen's own case list against the loopback back end. Each test first puts cases in
 * place, either as local records through saveRecord or as server reports through the back end's
 * publicReport call. It then opens MyCaseHistroyActivity, waits for its rows, and acts on a row by
 * tapping it and confirming the dialog. Outcomes are checked on both sides: the list adapter's
 * items and the server's getPublicReportList rows. setUp starts the back end before
 * JobTestSupport.reporter is given the phone, and tearDown stops it after each test.
 */
package cn.com.pelrara.publicinspect.mycase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.backend.Reply;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.home.CaseDetailActivity;
import cn.com.pelrara.publicinspect.report.ReportSatisfyActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The citizen's own case list (MyCaseHistroyActivity) against the back-end replacement on
 * loopback: server cases show their state and reply, a report kept locally after a failed upload
 * is resubmitted or deleted from its row, a row opens the case detail, and a closed case is rated
 * through ReportSatisfyActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCaseTest {
    /**
     * Every local record and every server call through phone() uses this number, so server cases
     * and local records belong to the same owner's list.
     */
    private static final String PHONE = "13800000001"; // 张三 of the seed, owner of case 1
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
        JobTestSupport.reporter(PHONE);
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void myCasesListAndFailedOnesAreResentOrDeleted() throws Exception {
        failedRecord("小区门口垃圾堆积", 0);
        // reported, but its photos never arrived: the row offers a delete that also reaches the server
        long halfSent = serverReport("路灯不亮");
        // The local copy carries the id the server returned, which ties it to that server report;
        // the later delete is expected to remove it from getPublicReportList as well.
        failedRecord("路灯不亮", (int) halfSent);

        MyCaseHistroyActivity activity = Robolectric.buildActivity(MyCaseHistroyActivity.class).setup().get();
        // waitForRows passes only with exactly four rows, so an extra or missing case fails here.
        ListView list = waitForRows(activity, 4);

        assertEquals("(4)", ((TextView) activity.findViewById(R.id.case_num)).getText().toString());
        View seeded = row(list, "人民路与中山路口井盖缺失");
        assertEquals("海曙区城管局", text(seeded, R.id.case_list_item_unitname_txt1));
        View unsentRow = row(list, "小区门口垃圾堆积");
        assertEquals(View.VISIBLE, unsentRow.findViewById(R.id.retry_send1).getVisibility());

        // resubmit: "是否确认提交？"
        JobTestSupport.tap(unsentRow.findViewById(R.id.retry_send1));
        confirm();
        // The resubmission runs off the test thread, so the server is polled for up to 15 s before
        // the count is asserted.
        long end = System.currentTimeMillis() + 15000;
        while (serverCases("小区门口垃圾堆积") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, serverCases("小区门口垃圾堆积"));
        end = System.currentTimeMillis() + 5000;
        // The main looper is idled on each pass so that work posted back to the main thread can
        // clear the record's failed flag.
        while (unsent(list).isFailed() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(unsent(list).isFailed());

        // delete: "是否确认删除？"
        JobTestSupport.tap(row(list, "路灯不亮").findViewById(R.id.del_failedreport1));
        confirm();
        end = System.currentTimeMillis() + 15000;
        // Both conditions must hold before the wait ends: the server copy is gone and the list has
        // shrunk to three rows. The 15 s limit lets the asserts below report whichever did not
        // happen.
        while ((serverCases("路灯不亮") > 0 || list.getAdapter().getCount() > 3) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, serverCases("路灯不亮"));
        assertEquals(3, list.getAdapter().getCount());

        // a sent case opens its detail
        JobTestSupport.tap(row(list, "人民路与中山路口井盖缺失"));
        // The started intent is only recorded, not launched. Report id 1 is the seeded case named
        // in PHONE's comment.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((PublicReportBO) detail.getSerializableExtra("reportBO")).getReportID());
    }

    @Test
    public void closedCaseIsRatedFromItsRow() throws Exception {
        long id = serverReport("道路积水");
        // Checking the new case through the back end with isOK "1" is what lets the list show it
        // with a close time and the 反馈 link.
        Map<String, String> check = new HashMap<String, String>();
        check.put("patrolTaskID", String.valueOf(id));
        check.put("isOK", "1");
        check.put("extendIn", "已排水");
        server.getBackend().call("checkReport", check, server.getUrl());

        MyCaseHistroyActivity list = Robolectric.buildActivity(MyCaseHistroyActivity.class).setup().get();
        View closed = row(waitForRows(list, 2), "道路积水");
        // the close time of the check, as yyyy-MM-dd HH:mm:ss
        assertEquals("结案时间：", text(closed, R.id.txt_dealtime_name));
        // The pattern accepts only the full date and time, for example 2024-01-05 09:30:00; a date
        // alone fails.
        assertTrue(text(closed, R.id.case_list_item_dealTime_txt).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        TextView satisfy = (TextView) closed.findViewById(R.id.mycase_satisfy);
        assertEquals("反馈", satisfy.getText().toString());
        JobTestSupport.tap(satisfy);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ReportSatisfyActivity.class.getName(), started.getComponent().getClassName());

        ReportSatisfyActivity rate = Robolectric.buildActivity(ReportSatisfyActivity.class, started).setup().get();
        JobTestSupport.tap(rate.findViewById(R.id.report_comm_good));
        ((EditText) rate.findViewById(R.id.publicpoi_comment_desc)).setText("处理及时");
        JobTestSupport.tap(rate.findViewById(R.id.publicpoi_comment_button));
        long end = System.currentTimeMillis() + 15000;
        // The rating screen finishes only after its upload returns, so finishing is the signal
        // that the feedback was sent. The wait gives up after 15 s.
        while (!rate.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("反馈发送成功", ShadowToast.getTextOfLatestToast());
        Reply mine = server.getBackend().call("getPublicReportList", phone(), server.getUrl());
        // If several rows share the content, the last one wins. If none matches, rated stays null
        // and the cast below throws.
        Map<String, Object> rated = null;
        for (Map<String, Object> r : mine.rows) {
            if ("道路积水".equals(r.get("C"))) {
                rated = r;
            }
        }
        // STID 2 is the value the server recorded after the report_comm_good button was chosen;
        // STC holds the typed comment.
        assertEquals(2, ((Number) rated.get("STID")).intValue());
        assertEquals("处理及时", rated.get("STC"));
    }

    /**
     * Stores a local record that has not reached the server, with state 0. A reportId of 0 means
     * no server id at all; saveRecord must report success.
     */
    private void failedRecord(String content, int reportId) {
        PublicReportBO bo = new PublicReportBO();
        bo.setContent(content);
        bo.setCellPhone(PHONE);
        bo.setPersonName("张三");
        bo.setTypeID(1);
        bo.setStateID(0);
        bo.setReportID(reportId);
        assertTrue(bo.saveRecord());
    }

    /**
     * resultStr must be the new report's numeric id; any other text makes parseLong throw
     * NumberFormatException.
     */
    private long serverReport(String content) {
        Map<String, String> p = phone();
        p.put("content", content);
        p.put("typeID", "1");
        p.put("personName", "张三");
        return Long.parseLong(server.getBackend().call("publicReport", p, server.getUrl()).resultStr);
    }

    /**
     * Duplicates are counted, so a result of 1 after a resubmission means the case arrived exactly
     * once.
     */
    private int serverCases(String content) {
        int n = 0;
        for (Map<String, Object> r : server.getBackend().call("getPublicReportList", phone(), server.getUrl()).rows) {
            n += content.equals(r.get("C")) ? 1 : 0;
        }
        return n;
    }

    private Map<String, String> phone() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("cellPhone", PHONE);
        return p;
    }

    /**
     * The activity's StepLoadListView wraps the ListView that holds the adapter. The loop idles
     * the main looper every 50 ms until at least the given number of rows exists or 15 s pass. It
     * then asserts the exact count, so too many rows fail as well.
     */
    private ListView waitForRows(MyCaseHistroyActivity activity, int rows) throws InterruptedException {
        ListView list = ((cn.com.pelrara.publicinspect.widget.StepLoadListView) activity.findViewById(R.id.case_list_listview)).getListView();
        long end = System.currentTimeMillis() + 15000;
        while ((list.getAdapter() == null || list.getAdapter().getCount() < rows) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(list.getAdapter());
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    /**
     * Returns the first row whose content text matches, using the view JobTestSupport.shownRow
     * produces for each position; no match fails the test.
     */
    private View row(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = JobTestSupport.shownRow(list, i);
            if (content.equals(text(v, R.id.case_list_item_content_txt1))) {
                return v;
            }
        }
        throw new AssertionError("no row " + content);
    }

    /**
     * Reads the adapter's items rather than views, so isFailed reflects the object the list
     * currently holds.
     */
    private PublicReportBO unsent(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PublicReportBO bo = (PublicReportBO) list.getAdapter().getItem(i);
            if ("小区门口垃圾堆积".equals(bo.getContent())) {
                return bo;
            }
        }
        throw new AssertionError("row gone");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the positive button of the newest dialog, then idles the main looper so the click's
     * effects run before the test goes on.
     */
    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

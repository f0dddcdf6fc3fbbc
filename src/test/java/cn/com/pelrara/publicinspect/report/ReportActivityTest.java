/*
 * Drives the report screen with JobTestSupport helpers that tap views and deliver activity results
 * in place of the picker and the location chooser. fillInAndSubmit fills in the type, the
 * description, two camera photos and a place, submits, and confirms the data-volume dialog.
 * waitForDialog then polls the main looper until the outcome dialog shows. With the backend up,
 * the report must appear in CaseDAO's list for PHONE and the local copy must be deleted; with the
 * backend stopped, ReportRecord must hold the report with stateID 0. Two more tests check that the
 * chooser can return an already chosen place, and that the sound picker returns only the remaining
 * file after one is deleted.
 */
package cn.com.pelrara.publicinspect.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.multimedia.FileMusicPickerActivity;
import cn.com.pelrara.publicinspect.multimedia.MusicPickerActivity;
import cn.com.pelrara.publicinspect.mycase.CaseDAO;
import cn.com.pelrara.publicinspect.ningbo.amap.AMapChooseLocationActivity;
import cn.com.pelrara.publicinspect.report.util.ReportRecord;
import cn.com.pelrara.publicinspect.report.util.ReportUtil;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;


/**
 * A citizen fills in the report screen as a user does (type, description, two photos from the
 * picker, a place from the location chooser) and submits. The city server (the back-end
 * replacement on loopback) stores the report and its photos; the citizen then finds it in the
 * case list. When the server does not answer, ReportDAO keeps the report as a failed local record
 * (stateID 0) for a later resubmit and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * Every lookup filters by this number; ReportResendTest uses a different one, so the two
     * tests' reports stay apart.
     */
    private static final String PHONE = "13800000077";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // In every test the backend starts before PHONE is registered as the reporter.
        server = JobTestSupport.startBackend();
        JobTestSupport.reporter(PHONE);
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void filledReportReachesTheServerAndTheCaseList() throws Exception {
        fillInAndSubmit();

        // Waits up to 30 seconds for a showing dialog whose message contains the success text.
        AlertDialog shown = waitForDialog("上报成功", 30000);
        assertNotNull("no success message", shown);
        // Reads back what the server stored for PHONE; exactly one report is expected.
        List<PublicReportBO> mine = CaseDAO.getReportListData(1, CaseDAO.BUFFER_NUM, 0, PHONE);
        assertEquals(1, mine.size());
        // the chosen type is appended to the description as the group labels it
        assertEquals("路灯不亮【市容环境】", mine.get(0).getContent());
        assertEquals("中山东路1号", mine.get(0).getAnjianAddr());
        assertEquals(2, mine.get(0).getPhotoList().size());
        // uploaded in full (report, then photos), so the local copy kept for a resubmit goes
        // (its file, not its parse: the file is rewritten as each photo goes)
        File kept = new File(Directory.FILE_REPORT + SysConfig.getNowcitycode());
        long end = System.currentTimeMillis() + 10000;
        while (kept.list().length > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, kept.list().length);
    }

    @Test
    public void reportIsKeptLocallyWhenTheServerDoesNotAnswer() throws Exception {
        // Stopping the server before submitting makes the upload fail.
        server.stop();
        fillInAndSubmit();

        AlertDialog shown = waitForDialog("提交失败", 30000);
        assertNotNull("no failure message", shown);
        // Reads the locally kept reports back from disk.
        List<PublicReportBO> kept = new ReportRecord().getRecords();
        assertEquals(1, kept.size());
        assertEquals("路灯不亮【市容环境】", kept.get(0).getContent());
        assertEquals(PHONE, kept.get(0).getCellPhone());
        assertEquals(2, kept.get(0).getPhotoList().size());
        // The kept report's stateID stays 0.
        assertEquals(0, kept.get(0).getStateID());
    }

    @Test
    public void chosenPlaceCanBeConfirmedAgainInTheChooser() throws Exception {
        // Uses the same extras as fillInAndSubmit.
        Intent start = new Intent(app, ReportActivity.class)
                .putExtra("pageType", 1).putExtra("item", 1).putExtra("title", "我要上报");
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, start).setup().get();
        // Opens the location entry; answer then delivers a chooser result straight to
        // REQUEST_LOCATE, without running the chooser.
        JobTestSupport.tap(activity.findViewById(R.id.locationLL));
        JobTestSupport.tap(activity.findViewById(R.id.edit_location));
        JobTestSupport.answer(activity, ReportUtil.REQUEST_LOCATE, new Intent()
                .putExtra("latitude", 29.87).putExtra("longtitude", 121.55).putExtra("addressDesc", "中山东路1号"));

        // the citizen opens the chooser again on that place and confirms it as it is
        JobTestSupport.tap(activity.findViewById(R.id.locationLL));
        JobTestSupport.tap(activity.findViewById(R.id.edit_location));
        // This time the real chooser is opened, from the intent the report screen started for a
        // result; the assertions below show that it returns the place chosen earlier.
        AMapChooseLocationActivity chooser = JobTestSupport.open(shadowOf(activity).getNextStartedActivityForResult().intent);
        JobTestSupport.tap(chooser.findViewById(R.id.choose_location_map_confirm_btn));

        // isFinishing is true only when the chooser has called finish after the confirm tap.
        assertTrue("the chooser stays open", chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("中山东路1号", shadowOf(chooser).getResultIntent().getStringExtra("addressDesc"));
    }

    @Test
    public void soundIsPickedAfterAnotherSoundIsDeletedInThePicker() throws Exception {
        // Two empty mp3 files in the public music directory give the picker two entries to list.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File kept = new File(music, "20240101120000.mp3");
        File gone = new File(music, "20240101120100.mp3");
        kept.createNewFile();
        gone.createNewFile();
        Intent start = new Intent(app, ReportActivity.class)
                .putExtra("pageType", 1).putExtra("item", 1).putExtra("title", "我要上报");
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, start).setup().get();
        AdapterView<?> gallery = (AdapterView<?>) activity.findViewById(R.id.media_gallery);
        // The gallery's last tile shows the media tools; tool_soundadd then starts the sound
        // picker for a result.
        JobTestSupport.tapRow(gallery, gallery.getCount() - 1);
        JobTestSupport.tap(activity.findViewById(R.id.tool_soundadd));
        FileMusicPickerActivity picker = JobTestSupport.open(shadowOf(activity).getNextStartedActivityForResult().intent);

        // the citizen deletes one old sound, then picks the other
        tickSound(picker, gone.getName());
        // Deletes the ticked file before the other one is ticked.
        JobTestSupport.tap(picker.findViewById(R.id.delButton));
        tickSound(picker, kept.getName());
        JobTestSupport.tap(picker.findViewById(R.id.okayButton));

        assertTrue("the picker stays open", picker.isFinishing());
        // The result must list only the kept path; if the tick on the deleted file survived, the
        // list would hold two entries.
        assertEquals(Collections.singletonList(kept.getPath()),
                shadowOf(picker).getResultIntent().getSerializableExtra(MusicPickerActivity.SOUNDS_LIST));
    }

    /**
     * Walks the list positions, compares each shown row's line1 text with name and taps that row's
     * checkbox; when no row matches, it throws AssertionError so that a missing file fails the
     * test.
     */
    private void tickSound(FileMusicPickerActivity picker, String name) {
        ListView list = picker.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            View row = JobTestSupport.shownRow(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.line1)).getText().toString())) {
                JobTestSupport.tap(row.findViewById(R.id.checkbox));
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private void fillInAndSubmit() throws Exception {
        Intent start = new Intent(app, ReportActivity.class)
                .putExtra("pageType", 1).putExtra("item", 1).putExtra("title", "我要上报");
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, start).setup().get();

        // The content checks in the tests show this type being appended to the description as
        // 【市容环境】.
        JobTestSupport.tap(activity.findViewById(R.id.rb_report_type1));
        ((EditText) activity.findViewById(R.id.report_desc)).setText("路灯不亮");
        for (String name : new String[] { "20240101120000.jpg", "20240101120100.jpg" }) {
            // the gallery's last tile adds media: it opens the picker
            AdapterView<?> gallery = (AdapterView<?>) activity.findViewById(R.id.media_gallery);
            JobTestSupport.tapRow(gallery, gallery.getCount() - 1);
            JobTestSupport.tap(activity.findViewById(R.id.tool_photo));
            // Answers ADD_PHOTO with a file URI, as the camera would; cameraPhoto supplies the
            // file.
            JobTestSupport.answer(activity, ReportUtil.ADD_PHOTO, new Intent().setData(Uri.fromFile(JobTestSupport.cameraPhoto(name))));
        }
        // the place as the location chooser hands it back
        JobTestSupport.tap(activity.findViewById(R.id.locationLL));
        JobTestSupport.tap(activity.findViewById(R.id.edit_location));
        JobTestSupport.answer(activity, ReportUtil.REQUEST_LOCATE, new Intent()
                .putExtra("latitude", 29.87).putExtra("longtitude", 121.55)
                .putExtra("addressDesc", "中山东路1号").putExtra("district", "海曙区").putExtra("street", "中山东路"));

        // Submitting first shows a confirmation dialog; its positive button must be tapped before
        // anything is sent.
        JobTestSupport.tap(activity.findViewById(R.id.btn_report));
        // "您本次提交问题大约会消耗流量…,是否确认提交？"
        JobTestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }



    /**
     * Polls until the deadline, idling the main looper on each pass so that dialogs posted from
     * background work get shown. Returns the latest dialog if it is showing and its message
     * contains text, or null once the time runs out; String.valueOf turns a null message into
     * "null" instead of throwing.
     */
    private AlertDialog waitForDialog(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only the latest dialog is checked, so a matching dialog that is covered by a newer
            // one is not found.
            if (d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text)) {
                return d;
            }
            Thread.sleep(100);
        }
        return null;
    }
}

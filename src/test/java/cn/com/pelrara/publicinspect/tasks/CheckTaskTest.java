/*
 * Drives the inspector's check-task flow under Robolectric against the test backend, with external
 * storage mounted and a user with a certificate number saved locally. taskList goes from the
 * launcher to the 我 tab, waits for the user reload to finish, then switches to the 核查任务 tab and
 * waits for its list. Both tests then open CheckTaskActivity from the first row's intent. One test
 * submits a not-confirmed check with text, a photo and a place, then reads the case back through
 * the backend's getPublicReportList. The other saves the screen's state, passes it through a
 * Parcel, restores it and checks that the attached photo still lets submission reach the
 * confirmation question.
 */
package cn.com.pelrara.publicinspect.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.report.util.ReportUtil;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;


/**
 * An inspector (certificate number of the seeded checker) opens 我 and then 核查任务, picks the assigned case,
 * marks it not confirmed with a description, a place and a photo and submits: the city server
 * records the check (checkReport) and receives the photo (uploadMedia).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckTaskTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
        // Set in setUp, so it holds for every screen either test opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InfoPersonalBO user = new InfoPersonalBO();
        user.setName("张三");
        user.setTelPhone("13800000001");
        // The certificate number marks this user as the inspector the seeded task belongs to.
        user.setCertificateNo("330200199001010011");
        new InfoPersonalDAO().saveInfoPerson(user);
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    /** From the launcher to 核查任务, with its list loaded. */
    private static TaskListFragment taskList() throws Exception {
        HomeActivity home = JobTestSupport.launch();
        // 我 first: it reloads the user from the server and keeps what it got with what the device keeps
        JobTestSupport.tab(home, "我");
        // The button reads 切换 once that reload has finished, so this wait keeps the second tab
        // from opening before the user is reloaded.
        BackgroundWork.until(() -> "切换".contentEquals(((TextView) home.findViewById(R.id.infoperson_title_login_btn)).getText()));
        JobTestSupport.tab(home, "核查任务");
        TaskListFragment tasks = (TaskListFragment) home.getSupportFragmentManager().findFragmentByTag("full");
        // Waits for rows laid out as child views, not only adapter items, so tapRow and shownRow
        // have rows to act on.
        BackgroundWork.until(() -> rows(tasks).getChildCount() > 0);
        return tasks;
    }

    private static ListView rows(TaskListFragment tasks) {
        return ((StepLoadListView) tasks.getView().findViewById(R.id.case_list_listview)).getListView();
    }

    @Test
    public void assignedTaskIsCheckedWithPhotoAndPlace() throws Exception {
        TaskListFragment tasks = taskList();
        ListView list = rows(tasks);
        // Exactly one task is assigned, and the count label shows it as (1).
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("(1)", ((TextView) tasks.getView().findViewById(R.id.case_num)).getText().toString());
        JobTestSupport.tapRow(list, 0);
        Intent open = JobTestSupport.nextStarted();
        assertEquals(CheckTaskActivity.class.getName(), open.getComponent().getClassName());

        CheckTaskActivity check = JobTestSupport.open(open);
        ((ToggleButton) check.findViewById(R.id.check_tglbtnHandlged)).setChecked(false);
        ((EditText) check.findViewById(R.id.report_desc)).setText("现场井盖完好");
        // Media first, then photo: the photo request answered below is the one these taps start.
        JobTestSupport.tap(check.findViewById(R.id.tool_meida));
        JobTestSupport.tap(check.findViewById(R.id.tool_photo));
        // The camera's reply is delivered as the activity result for ReportUtil.ADD_PHOTO,
        // carrying the photo file's Uri.
        JobTestSupport.answer(check, ReportUtil.ADD_PHOTO, new Intent().setData(Uri.fromFile(JobTestSupport.cameraPhoto("20240507090000.jpg"))));
        JobTestSupport.tap(check.findViewById(R.id.location_desc));
        // The place comes back as the result for ReportUtil.REQUEST_LOCATE, with coordinates,
        // address, district and street as extras.
        JobTestSupport.answer(check, ReportUtil.REQUEST_LOCATE, new Intent()
                .putExtra("latitude", 29.871).putExtra("longtitude", 121.551)
                .putExtra("addressDesc", "人民路与中山路口").putExtra("district", "海曙区").putExtra("street", "人民路"));
        JobTestSupport.tap(check.findViewById(R.id.report_btn));
        // "您本次提交问题大约会消耗流量…,是否确认提交？"
        JobTestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Lets the work posted by the confirmation run before polling starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Polls for up to 30 seconds, idling the main looper each round, for the result dialog.
        // That dialog is the latest one that is showing, is not a progress dialog and is not the
        // traffic question still on record. Without these checks the loop would accept the
        // confirmation or the progress dialog as the result.
        AlertDialog done = null;
        long end = System.currentTimeMillis() + 30000;
        while (done == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog)
                    && !String.valueOf(shadowOf(d).getMessage()).contains("流量")) {
                done = d;
            }
            Thread.sleep(100);
        }
        assertNotNull("no result message", done);
        assertEquals("核查任务上报成功，谢谢您的参与！", String.valueOf(shadowOf(done).getMessage()));
        Map<String, String> p = new HashMap<String, String>();
        p.put("cellPhone", "13800000001");
        // The case is read back from the backend directly for the same phone, and the first row is
        // the one just checked.
        Map<String, Object> task = server.getBackend().call("getPublicReportList", p, server.getUrl()).rows.get(0);
        // not confirmed: the case goes back to 已回复 with the inspector's note, and the photo arrived
        assertEquals(3, ((Number) task.get("SID")).intValue());
        assertEquals("现场井盖完好", task.get("REO"));
        // The stored media string ends with the photo's file name, so the upload reached the
        // server.
        assertTrue(String.valueOf(task.get("MEDIASTR")).endsWith("20240507090000.jpg"));
    }

    @Test
    public void photoAddedBeforeTheScreenIsRecreatedIsStillThere() throws Exception {
        // Only the started intent is needed from the task list.
        JobTestSupport.tapRow(rows(taskList()), 0);
        Intent open = JobTestSupport.nextStarted();

        // the system keeps the intent as it was sent
        Intent sent = parcelled(open);
        ActivityController<CheckTaskActivity> screen = Robolectric.buildActivity(CheckTaskActivity.class, open).setup();
        CheckTaskActivity check = screen.get();
        ((EditText) check.findViewById(R.id.report_desc)).setText("现场井盖完好");
        JobTestSupport.tap(check.findViewById(R.id.tool_meida));
        JobTestSupport.tap(check.findViewById(R.id.tool_photo));
        JobTestSupport.answer(check, ReportUtil.ADD_PHOTO, new Intent().setData(Uri.fromFile(JobTestSupport.cameraPhoto("20240507100000.jpg"))));
        // the camera app pushed the process out of memory: the screen comes back from its saved state
        Bundle saved = new Bundle();
        // Goes through pause, save, stop and destroy in the lifecycle order the system uses before
        // a process is killed, filling saved along the way.
        screen.pause().saveInstanceState(saved).stop().destroy();
        // Passing the Bundle through a Parcel keeps only state that truly parcels, as after
        // process death. Objects held only by reference are lost.
        Parcel p = Parcel.obtain();
        p.writeBundle(saved);
        p.setDataPosition(0);
        // The test's class loader is given so that app parcelable classes in the bundle can be
        // read back.
        saved = p.readBundle(getClass().getClassLoader());
        p.recycle();
        // Rebuilt from the copied intent and the restored bundle, as a recreated screen would be.
        check = Robolectric.buildActivity(CheckTaskActivity.class, sent).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) check.findViewById(R.id.report_desc)).setText("现场井盖完好");
        // Clears the dialogs recorded so far, so the dialog read below can only come from this
        // submission.
        ShadowAlertDialog.reset();
        JobTestSupport.tap(check.findViewById(R.id.report_btn));
        shadowOf(Looper.getMainLooper()).idle();
        // the photo is kept, so the report goes on to the traffic question instead of asking for a photo
        assertNotEquals(check.getString(R.string.report_photo_miss), ShadowToast.getTextOfLatestToast());
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no question before sending", asked);
        // Reaching the traffic question means the photo check passed with the restored photo.
        assertTrue(String.valueOf(shadowOf(asked).getMessage()).contains("流量"));
    }

    /**
     * Writes the intent to a Parcel and reads it back, giving an independent copy. The extras
     * class loader is set so that app parcelable extras can be read from the copy later.
     */
    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copy.setExtrasClassLoader(CheckTaskTest.class.getClassLoader());
        return copy;
    }
}

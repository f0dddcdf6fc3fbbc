package cn.com.pelrara.publicinspect.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.BasicDataService;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionDAO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.report.util.ReportUtil1;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * An inspector (certificate number of the seeded checker) opens 我的任务, picks the assigned case,
 * marks it not confirmed with a description, a place and a photo and submits: the city server
 * records the check (checkReport) and receives the photo (uploadMedia).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private String companyURL;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
        companyURL = SysConfig.pelraraURL;
        SysConfig.pelraraURL = server.getUrl() + "/MobileInspectServer";
        SysConfig.setIsZY(true);
        SysConfig.isPelraraData = false;
        SysConfig.setServerURL(server.getUrl() + "/city180");
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
        SysConfig.setNowcitycode("180");
        BasicDataService.isCheckApkInfo = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Class<? extends Service> cls : new Class[] { cn.com.pelrara.publicinspect.generalsearch.LocateService.class,
                cn.com.pelrara.publicinspect.update.UpdateService.class, BasicDataService.class }) {
            Service service = Robolectric.setupService(cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                    new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
        InfoPersonalBO user = new InfoPersonalBO();
        user.setName("张三");
        user.setTelPhone("13800000001");
        user.setCertificateNo("330200199001010011");
        new InfoPersonalDAO().saveInfoPerson(user);
    }

    @After
    public void tearDown() {
        SysConfig.pelraraURL = companyURL;
        server.stop();
    }

    @Test
    public void assignedTaskIsCheckedWithPhotoAndPlace() throws Exception {
        MainFunctionDAO.getPelraraBtns("180");
        MainActivity.btnList = MainFunctionDAO.getDefaultBtns();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TaskListFragment tasks = new TaskListFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tasks).commit();
        home.getSupportFragmentManager().executePendingTransactions();
        ListView list = ((StepLoadListView) tasks.getView().findViewById(R.id.case_list_listview)).getListView();
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("(1)", ((TextView) tasks.getView().findViewById(R.id.case_num)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        while (open != null && !CheckTaskActivity.class.getName().equals(open.getComponent() == null ? null : open.getComponent().getClassName())) {
            open = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull("task not opened", open);

        CheckTaskActivity check = Robolectric.buildActivity(CheckTaskActivity.class, open).setup().get();
        ((ToggleButton) check.findViewById(R.id.check_tglbtnHandlged)).setChecked(false);
        ((EditText) check.findViewById(R.id.report_desc)).setText("现场井盖完好");
        check.findViewById(R.id.tool_photo).performClick();
        answer(check, ReportUtil1.ADD_PHOTO, new Intent().setData(Uri.fromFile(photo("20240507090000.jpg"))));
        check.findViewById(R.id.location_desc).performClick();
        answer(check, ReportUtil1.REQUEST_LOCATE, new Intent()
                .putExtra("latitude", 29.871).putExtra("longtitude", 121.551)
                .putExtra("addressDesc", "人民路与中山路口").putExtra("district", "海曙区").putExtra("street", "人民路"));
        check.findViewById(R.id.report_btn).performClick();
        // "您本次提交问题大约会消耗流量…,是否确认提交？"
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog done = null;
        end = System.currentTimeMillis() + 30000;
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
        Map<String, Object> task = server.getBackend().call("getPublicReportList", p, server.getUrl()).rows.get(0);
        // not confirmed: the case goes back to 已回复 with the inspector's note, and the photo arrived
        assertEquals(3, ((Number) task.get("SID")).intValue());
        assertEquals("现场井盖完好", task.get("REO"));
        assertTrue(String.valueOf(task.get("MEDIASTR")).endsWith("20240507090000.jpg"));
    }

    private File photo(String name) throws Exception {
        File dir = new File(Directory.ROOT_PATH.toString(), "Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    private void answer(Activity activity, int requestCode, Intent result) {
        ShadowActivity sa = shadowOf(activity);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        while (started != null && started.requestCode != requestCode) {
            started = sa.getNextStartedActivityForResult();
        }
        assertNotNull("nothing started for request " + requestCode, started);
        sa.receiveResult(started.intent, Activity.RESULT_OK, result);
    }
}

/*
 * Tests a first start of the app with the installed version name set to 0.9. A launcher intent
 * opens LoginActivity, which, against the test backend, shows an update offer. The test declines
 * the offer with the negative button. It then expects HomeActivity to be started, the login screen
 * to be finishing, the city code to be 180 and the APK_FIRST_TIME preference to be written as 1.
 * waitForDialog polls for up to 30 seconds for the offer, idling the main looper between tries.
 */
package cn.com.pelrara.publicinspect.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.LoginActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A first start of an older installed version: the company server offers the new APK as an
 * optional update, the user declines it, and the start goes on to the city and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartUpdateTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
        // Static state is set before each test, so values left by an earlier test do not carry
        // into this one.
        SysConfig.isPelraraData = true;
        MainActivity.btnList = null;
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void declinedUpdateOnFirstStartEndsOnMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        installed.versionName = "0.9";
        // Re-registered with the changed name, so the app reads version 0.9 from the package
        // manager.
        shadowOf(app.getPackageManager()).installPackage(installed);
        JobTestSupport.bindAppServices();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoginActivity.class);
        LoginActivity login = JobTestSupport.open(launch);
        AlertDialog offer = waitForDialog();
        assertEquals("检测到客户端有更新，是否下载?", shadowOf(offer).getMessage().toString());
        // The negative button declines the update, and the start then has to carry on by itself.
        JobTestSupport.tap(offer.getButton(DialogInterface.BUTTON_NEGATIVE));

        // The next started intent must be HomeActivity, so declining leads straight to the main
        // screen.
        Intent next = JobTestSupport.nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("180", SysConfig.getNowcitycode());
        // The default of -1 tells an unwritten value apart from the 1 the first start stores.
        assertEquals("1", SharedPrefTool.getValue("SP_APK", "APK_FIRST_TIME", "-1"));
    }

    private static AlertDialog waitForDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Returns the latest dialog, or null if none appeared within the time.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}

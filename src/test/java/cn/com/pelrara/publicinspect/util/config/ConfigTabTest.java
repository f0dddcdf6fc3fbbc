/*
 * Robolectric tests drive the home screen's settings and QR code tabs against a local backend,
 * which is started before each test and stopped after it. Each test launches the home screen
 * through JobTestSupport and switches tabs by their label. It then reads the fragment stored under
 * the tag "full", which holds whichever tab or sub-page is currently on top. A tap that swaps a
 * fragment is checked by the class now under that tag. A tap that opens a screen is checked by the
 * component of the next started intent. The manual update test goes further: it starts from the
 * launcher, passes the login screen and follows the update offers to the installer intent.
 */
package cn.com.pelrara.publicinspect.util.config;

import static cn.com.pelrara.publicinspect.JobTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.LoginActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.qrcodeinfo.QRCodeInfoActivity;
import cn.com.pelrara.publicinspect.qrcodeinfo.QRCodeInfoFragment;
import cn.com.pelrara.publicinspect.scanner.QRCodeScanerActivity;
import cn.com.pelrara.publicinspect.update.ApkUpdateActivity;
import cn.com.pelrara.publicinspect.update.UpdateActivity;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Tabs of the main screen that the city config names: settings (关于, 扫一扫, 我的二维码, the manual update check) and the QR code. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTabTest {
    /**
     * Backend started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
        // btnList is static, so it is cleared here and no button list left by an earlier test
        // decides which tabs this test's home screen builds.
        MainActivity.btnList = null;
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void aboutOpensAndGoesBack() throws Exception {
        HomeActivity home = JobTestSupport.launch();
        JobTestSupport.tab(home, "系统设置");
        Fragment settings = home.getSupportFragmentManager().findFragmentByTag("full");
        assertTrue(settings instanceof ConfigFragment);

        // The settings fragment is replaced in place, so after the delayed switch the About page
        // is found under the same "full" tag.
        JobTestSupport.tap(settings.getView().findViewById(R.id.config_item_about_rlt));
        settle();
        Fragment about = home.getSupportFragmentManager().findFragmentByTag("full");
        assertTrue(about instanceof AboutFragment);

        // Back from About must put ConfigFragment back under "full", not leave the tag empty or
        // start a new screen.
        JobTestSupport.tap(about.getView().findViewById(R.id.backButton));
        settle();
        Fragment back = home.getSupportFragmentManager().findFragmentByTag("full");
        assertTrue(back instanceof ConfigFragment);
        // Unlike About, scan and my-QR-code start activities, so each is checked through the
        // intent that the tap started.
        JobTestSupport.tap(back.getView().findViewById(R.id.config_item_qrscan_rlt));
        assertEquals(QRCodeScanerActivity.class.getName(), JobTestSupport.nextStarted().getComponent().getClassName());
        // nextStarted is read right after each tap, so each assertion sees the intent of its own
        // tap.
        JobTestSupport.tap(back.getView().findViewById(R.id.config_item_qrcode_rlt));
        assertEquals(QRCodeInfoActivity.class.getName(), JobTestSupport.nextStarted().getComponent().getClassName());
        JobTestSupport.tap(back.getView().findViewById(R.id.config_item_about_rlt));
    }

    @Test
    public void manualUpdateShowsTheOffersOpensTheLawUpdateAndHandsTheApkToTheInstaller() throws Exception {
        // The installed package record's versionName is lowered to 0.9 and registered again with
        // the shadow package manager, giving the check an older installed version than the 1.0
        // shown below.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        installed.versionName = "0.9";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // a returning user of city 180 who declines the update offered at the start
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
        SharedPrefTool.setValueArray("SP_CHOOSED_CITY", new String[] { "CHOOSED_CITY_CODE", "CHOOSED_CITY_NAME" },
                new String[] { "180", "市民通" });
        SysConfig.isPelraraData = true;
        // App services are bound before the launcher intent opens LoginActivity, so the start-up
        // work it triggers has them available.
        JobTestSupport.bindAppServices();
        JobTestSupport.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoginActivity.class));
        // The start-up update offer appears only after background work, so the test polls until an
        // alert dialog exists.
        BackgroundWork.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Declining the offer lets login go on and start HomeActivity, which is opened from the
        // next started intent.
        JobTestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        HomeActivity home = JobTestSupport.open(JobTestSupport.nextStarted());
        JobTestSupport.tab(home, "系统设置");
        Fragment settings = home.getSupportFragmentManager().findFragmentByTag("full");
        JobTestSupport.tap(settings.getView().findViewById(R.id.config_item_version_rlt));
        // The version item starts VersionCheckActivity rather than swapping a fragment, so it is
        // opened from the started intent.
        VersionCheckActivity check = JobTestSupport.open(JobTestSupport.nextStarted());

        JobTestSupport.tap(check.findViewById(R.id.vertion_rltCheckVersion));
        View apk = check.findViewById(R.id.vertion_llytUpdateinfo);
        View law = check.findViewById(R.id.law_llytUpdateinfo);
        // The app-update and law-library panels become visible separately, so the wait holds until
        // both are shown before their texts are read.
        BackgroundWork.until(() -> apk.getVisibility() == View.VISIBLE && law.getVisibility() == View.VISIBLE);
        assertEquals("更新版本:1.0", text(check, R.id.vertion_update_vertion));
        assertEquals("更新详情:法律法规库", text(check, R.id.law_update_detail_infotext));

        JobTestSupport.tap(check.findViewById(R.id.law_update_button));
        Intent lawUpdate = JobTestSupport.nextStarted();
        assertEquals(UpdateActivity.class.getName(), lawUpdate.getComponent().getClassName());
        // The law update is started with IntentUpdateVersion "1" as a string extra.
        assertEquals("1", lawUpdate.getStringExtra("IntentUpdateVersion"));

        JobTestSupport.tap(check.findViewById(R.id.vertion_update_button));
        Intent progress = JobTestSupport.nextStarted();
        assertEquals(ApkUpdateActivity.class.getName(), progress.getComponent().getClassName());
        // Opening the progress screen runs the download; it ends by starting an ACTION_VIEW intent
        // whose data path is the local APK file.
        JobTestSupport.open(progress);
        Intent installer = JobTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(new File(Directory.getApkLocalPath()).getAbsolutePath(), installer.getData().getPath());
        // A non-empty file shows the download actually wrote bytes, not just that the installer
        // intent named the path.
        assertTrue(new File(Directory.getApkLocalPath()).length() > 0);
    }

    @Test
    public void qrCodeShowsInItsTab() throws Exception {
        HomeActivity home = JobTestSupport.launch();
        JobTestSupport.tab(home, "二维码");
        Fragment qr = home.getSupportFragmentManager().findFragmentByTag("full");
        assertTrue(qr instanceof QRCodeInfoFragment);
        ImageView image = (ImageView) qr.getView().findViewById(R.id.qrcodeimg);
        // isShown plus a positive width shows the image was laid out visibly, not merely inflated.
        assertTrue(image.isShown() && image.getWidth() > 0);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    /** Lets the main screen's delayed tab switch and animations run. */
    static void settle() {
        // Advances the main looper's clock by 1500 ms, running every task posted with a delay
        // inside that window; a shorter window could leave the old fragment under "full".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}

package cn.com.pelrara.publicinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.generalsearch.LocateService;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.home.HomeFragment;
import cn.com.pelrara.publicinspect.update.UpdateService;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Start-up as the launcher does it: LoginActivity binds the services, BasicDataService runs its
 * stages (loginPelrara, then the city config of the stored city 180 from getCityInfo), and at
 * stage 2 the tabbed main screen (HomeActivity) is opened with the city's buttons. The company
 * server setting points at the local back end; the user is a returning one (not the first
 * launch).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private String companyURL;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
        companyURL = SysConfig.pelraraURL;
        SysConfig.pelraraURL = server.getUrl() + "/MobileInspectServer";
        // as in a fresh process (other tests in this run leave these set)
        SysConfig.isPelraraData = true;
        SysConfig.setIsZY(true);
        BasicDataService.isCheckApkInfo = false;
        MainActivity.btnList = null;
    }

    @After
    public void stopBackend() {
        SysConfig.pelraraURL = companyURL;
        server.stop();
    }

    private void bindable(Class<? extends Service> cls) {
        Service service = Robolectric.setupService(cls);
        ShadowApplication sa = shadowOf(app);
        sa.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
    }

    private Intent waitForStartedActivity(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        return next;
    }

    @Test
    public void launcherStartReachesTabbedMainScreen() throws Exception {
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
        SharedPrefTool.setValueArray("SP_CHOOSED_CITY",
                new String[] { "CHOOSED_CITY_CODE", "CHOOSED_CITY_NAME", "CHOOSED_LOCATECITY_CODE", "CHOOSED_LOCATECITY_NAME" },
                new String[] { "180", "市民通", "180", "市民通" });
        SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "180");
        bindable(LocateService.class);
        bindable(UpdateService.class);
        bindable(BasicDataService.class);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoginActivity.class);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launch).setup();

        Intent next = waitForStartedActivity(30000);
        assertNotNull("LoginActivity opened nothing", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.get().isFinishing());
        // the buttons of the city config
        assertEquals(7, MainActivity.btnList.size());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup topBar = (ViewGroup) home.findViewById(R.id.topbar);
        assertTrue(topBar.getChildCount() >= 4);
        assertEquals("首页", ((TextView) topBar.getChildAt(0).findViewById(R.id.home_bottom_bar_text)).getText().toString());
        Fragment first = home.getSupportFragmentManager().findFragmentByTag("full");
        assertTrue(first instanceof HomeFragment);
    }
}

package cn.com.pelrara.publicinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.home.HomeFragment;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up as the launcher does it: LoginActivity binds the services, BasicDataService runs its
 * stages (loginPelrara, then the city config of the stored city 180 from getCityInfo), and at
 * stage 2 the tabbed main screen (HomeActivity) is opened with the city's buttons. The company
 * server setting points at the local back end; the user is a returning one (not the first
 * launch).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
        // as in a fresh process: the company server answers until the city is configured
        SysConfig.isPelraraData = true;
        MainActivity.btnList = null;
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void launcherStartReachesTabbedMainScreen() throws Exception {
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
        SharedPrefTool.setValueArray("SP_CHOOSED_CITY",
                new String[] { "CHOOSED_CITY_CODE", "CHOOSED_CITY_NAME", "CHOOSED_LOCATECITY_CODE", "CHOOSED_LOCATECITY_NAME" },
                new String[] { "180", "市民通", "180", "市民通" });
        SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "180");
        JobTestSupport.bindAppServices();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = JobTestSupport.open(launch);

        Intent next = JobTestSupport.nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // the buttons of the city config
        assertEquals(11, MainActivity.btnList.size());

        HomeActivity home = JobTestSupport.open(next);
        ViewGroup topBar = (ViewGroup) home.findViewById(R.id.topbar);
        assertTrue(topBar.getChildCount() >= 4);
        assertEquals("首页", ((TextView) topBar.getChildAt(0).findViewById(R.id.home_bottom_bar_text)).getText().toString());
        Fragment first = home.getSupportFragmentManager().findFragmentByTag("full");
        assertTrue(first instanceof HomeFragment);
    }
}

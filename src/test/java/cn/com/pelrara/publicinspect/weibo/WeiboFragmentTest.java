package cn.com.pelrara.publicinspect.weibo;

import static org.junit.Assert.assertEquals;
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
import cn.com.pelrara.publicinspect.BasicDataService;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionDAO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.classification.WebViewActivity;
import cn.com.pelrara.publicinspect.generalsearch.LocateService;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.update.UpdateService;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 官方微博 tab (a default button) lists the Weibo accounts that publicLogin stored when the
 * main screen asked the start-up service for its last stage; a tap opens the account page.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboFragmentTest {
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
        SysConfig.setServerURL(server.getUrl() + "/MobileInspectServer");
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
        SysConfig.setNowcitycode("180");
        BasicDataService.isCheckApkInfo = false;
        for (Class<? extends Service> cls : new Class[] { LocateService.class, UpdateService.class, BasicDataService.class }) {
            Service service = Robolectric.setupService(cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                    new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
    }

    @After
    public void tearDown() {
        SysConfig.pelraraURL = companyURL;
        server.stop();
    }

    @Test
    public void weiboTabListsAccountsFromPublicLogin() throws Exception {
        // as at the end of start-up stage 2: the city's contents are loaded; the buttons are the
        // default ones, which hold the Weibo tab
        MainFunctionDAO.getPelraraBtns("180");
        MainActivity.btnList = MainFunctionDAO.getDefaultBtns();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (SharedPrefTool.getValueList(SPKeys.SP_CITY_ODATA_WEIBO, "OfficialDataWeiBo").isEmpty()
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the Weibo button is the sixth default button
        assertTrue(home.switchTab(5, null, false));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("full");
        assertTrue(shown instanceof WeiboFragment);
        ViewGroup list = (ViewGroup) shown.getView().findViewById(R.id.dial_list);
        assertEquals(1, list.getChildCount());
        assertEquals("宁波城管", ((TextView) list.getChildAt(0).findViewById(R.id.page_list_item_tvLeft)).getText().toString());

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://m.weibo.cn/", opened.getStringExtra(WebViewActivity.WEBURL));
    }
}

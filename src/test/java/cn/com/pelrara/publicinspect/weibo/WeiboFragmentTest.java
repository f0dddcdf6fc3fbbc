package cn.com.pelrara.publicinspect.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.classification.WebViewActivity;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The 官方微博 tab (a default button) lists the Weibo accounts that publicLogin stored when the
 * main screen asked the start-up service for its last stage; a tap opens the account page.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboFragmentTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
        JobTestSupport.bindAppServices();
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void weiboTabListsAccountsFromPublicLogin() throws Exception {
        // no city config came (MainActivity.btnList is empty): the main screen takes its default
        // buttons, which hold the Weibo tab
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

        JobTestSupport.tap(list.getChildAt(0));
        Intent opened = JobTestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://m.weibo.cn/", opened.getStringExtra(WebViewActivity.WEBURL));
    }
}

/*
 * Drives the self-test screen end to end under Robolectric. Each test first shapes the active
 * network through the ConnectivityManager shadow and the state of the backend, then runSelfTest
 * opens the screen from ConfigActivity's self-test item and waits for its three cards. Card 0
 * reports the network, card 1 the company server at the backend's /MobileInspectServer path and
 * card 2 the city server at /city180. One test has a named Wi-Fi network and a running backend and
 * expects 正常 on every card. The other removes the network and stops the backend before the screen
 * opens and expects 异常 on all three.
 */
package cn.com.pelrara.publicinspect.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.config.ConfigActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The self-test, opened from the settings, runs the network test, then the company server's and
 * the city server's, and lists one card for each.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfTestingActivityTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so a test that stops it early leaves no
     * state for the next test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    /**
     * Used by both tests. The self-test runs only once the screen opens, so whatever network and
     * server state the test arranged beforehand is what it sees. The cards arrive asynchronously,
     * so BackgroundWork.until polls for a non-null adapter before the count of exactly three cards
     * is checked.
     */
    private ListAdapter runSelfTest() throws Exception {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        JobTestSupport.tap(config.findViewById(R.id.config_item_selftesting_rlt));
        // The tap records a start intent rather than launching anything, so that intent is opened
        // here as the SelfTestingActivity under test.
        SelfTestingActivity test = JobTestSupport.open(JobTestSupport.nextStarted());
        BackgroundWork.until(() -> test.getListAdapter() != null);
        ListAdapter cards = test.getListAdapter();
        assertNotNull(cards);
        assertEquals(3, cards.getCount());
        return cards;
    }

    @Test
    public void bothServersAnswer() throws Exception {
        // a device's network has a type name (Robolectric's default one has none)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is a private framework field with no setter, so it is written by
        // reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ListAdapter cards = runSelfTest();
        assertEquals("正常", ((Map) cards.getItem(0)).get("状态"));
        Map company = (Map) cards.getItem(1);
        assertEquals("Egova服务器", company.get("检测对象"));
        // The expected address is built from the backend's own URL, so the check does not depend
        // on where the backend is listening.
        assertEquals(server.getUrl() + "/MobileInspectServer", company.get("服务器地址"));
        assertEquals("正常", company.get("服务器连接"));
        assertEquals("正常", company.get("状态"));
        Map city = (Map) cards.getItem(2);
        assertEquals("地方服务器", city.get("检测对象"));
        assertEquals(server.getUrl() + "/city180", city.get("服务器地址"));
        assertEquals("正常", city.get("服务器连接"));
        assertEquals("正常", city.get("状态"));
    }

    @Test
    public void withoutNetworkAndServerTheCardsReportFaults() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-network case, which the first card shows as 未连接.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Stopping the server before the self-test runs makes both server checks fail to connect,
        // and the cards show this as IO错误.
        server.stop();

        ListAdapter cards = runSelfTest();
        Map network = (Map) cards.getItem(0);
        assertEquals("未连接", network.get("网络连接"));
        assertEquals("异常", network.get("状态"));
        // Cards 1 and 2 are the two servers, and both must show the same fault.
        for (int i = 1; i < 3; i++) {
            assertEquals("IO错误", ((Map) cards.getItem(i)).get("服务器连接"));
            assertEquals("异常", ((Map) cards.getItem(i)).get("状态"));
        }
    }
}

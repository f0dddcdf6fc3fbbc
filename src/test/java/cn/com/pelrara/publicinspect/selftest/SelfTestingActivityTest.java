package cn.com.pelrara.publicinspect.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The self-test runs the network test, then both server tests, and lists one card for each. */
@RunWith(RobolectricTestRunner.class)
public class SelfTestingActivityTest {

    @Test
    public void withoutNetworkTheNetworkCardReportsNotConnected() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        SelfTestingActivity activity = Robolectric.buildActivity(SelfTestingActivity.class).setup().get();
        long end = System.currentTimeMillis() + 60000;
        while (activity.getListAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ListAdapter adapter = activity.getListAdapter();
        assertNotNull(adapter);
        assertEquals(3, adapter.getCount());
        Map card = (Map) adapter.getItem(0);
        assertEquals("网络", card.get("检测对象"));
        assertEquals("未连接", card.get("网络连接"));
        assertEquals("异常", card.get("状态"));
    }
}

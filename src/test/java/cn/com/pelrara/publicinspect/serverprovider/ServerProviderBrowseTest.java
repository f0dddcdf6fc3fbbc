/*
 * Walks the service-provider browser through its three list screens against the test backend. The
 * main list shows two types, and tapping the first starts ServerSubListActivity, whose header
 * repeats the chosen type and whose list shows two sub types. Tapping a sub type starts
 * ServerItemListActivity, which lists exactly one provider. Each screen loads its rows in the
 * background, so waitForRows polls for them. rowText and click both turn a data row into a list
 * position by adding the header count.
 */
package cn.com.pelrara.publicinspect.serverprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Service providers: main types → sub types of the chosen one → the providers of that sub type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerProviderBrowseTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void typeThenSubTypeThenProviders() throws Exception {
        ServerListActivity main = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        ListView list = waitForRows(main, 2);
        assertEquals("家政服务", rowText(list, 0, R.id.name));
        assertEquals("维修服务", rowText(list, 1, R.id.name));

        Intent next = click(main, list, 0);
        assertEquals(ServerSubListActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records a started intent instead of launching the screen, so the next screen
        // is built here from the captured intent. The screen therefore gets only what that intent
        // carries.
        ServerSubListActivity sub = Robolectric.buildActivity(ServerSubListActivity.class, next).setup().get();
        assertEquals("家政服务", ((TextView) sub.findViewById(R.id.news_edit_text)).getText().toString());
        list = waitForRows(sub, 2);
        assertEquals("保洁", rowText(list, 0, R.id.name));
        assertEquals("搬家", rowText(list, 1, R.id.name));

        next = click(sub, list, 0);
        assertEquals(ServerItemListActivity.class.getName(), next.getComponent().getClassName());
        ServerItemListActivity items = Robolectric.buildActivity(ServerItemListActivity.class, next).setup().get();
        list = waitForRows(items, 1);
        assertEquals("名称:安心保洁服务社", rowText(list, 0, R.id.name));
        assertTrue(rowText(list, 0, R.id.content).contains("联系人:王师傅"));
        // Subtracting headers and footers from the adapter count proves there is exactly one
        // provider row, not just the at least one that waitForRows checked.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /**
     * Runs pending background work and then checks the adapter, repeating every 50 ms for up to 15
     * seconds until it holds at least the requested number of data rows. Headers and footers are
     * subtracted because a wrapped adapter counts them too: for example, 2 items plus one footer
     * is 1 data row. If time runs out, the test fails with the screen's name.
     */
    private static ListView waitForRows(Activity activity, int rows) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.list);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            BackgroundWork.finish();
            if (list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows) {
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("rows did not arrive in " + activity.getClass().getSimpleName());
    }

    private static String rowText(ListView list, int row, int id) {
        // Data row 0 is the first row after any headers, so with one header, position 1 is asked
        // for.
        int pos = row + list.getHeaderViewsCount();
        View v = JobTestSupport.shownRow(list, pos);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent click(Activity activity, ListView list, int row) {
        int pos = row + list.getHeaderViewsCount();
        JobTestSupport.tapRow(list, pos);
        // Reading the next started intent also removes it from Robolectric's record. A null result
        // means the tap started nothing, and the test fails here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}

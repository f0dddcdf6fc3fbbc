/*
 * Drives the life-tools menu inside the home screen and the convenience-website list against a
 * local back end that setUp starts and tearDown stops for each test. The menu test picks entries
 * through pick, which taps a category, lets the slide animation play out frame by frame, taps an
 * entry and returns the Intent that tap started; each Intent is then opened and its screen
 * checked. loadedPage waits for a tool screen's web view to receive HTML or show its failure view,
 * and subName reads an entry's name so the highlight colours can be compared.
 */
package cn.com.pelrara.publicinspect.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.service.LightActivity;
import cn.com.pelrara.publicinspect.service.PM25Activity;
import cn.com.pelrara.publicinspect.service.WeatherWebActivity;
import cn.com.pelrara.publicinspect.website.SimpleServiceWebsiteActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The life-tools menu (ClassifyMainFragment) opens web pages, PM2.5, the weather page and the
 * flashlight; the convenience-website list opens a site in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeToolsTest {
    /**
     * Each test gets a freshly started server here, held until tearDown stops it.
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

    @Test
    public void menuOpensWebPagesAndToolsThatShowServerPages() throws Exception {
        HomeActivity home = JobTestSupport.launch();
        ClassifyMainFragment menu = new ClassifyMainFragment();
        home.showFullFragment(menu, false);
        // Idling the main looper commits the fragment transaction, so menu.getView() is not null
        // on the next lines.
        shadowOf(Looper.getMainLooper()).idle();
        // The left list holds the categories and the right list the entries of the chosen
        // category; pick taps one row in each.
        ListView main = (ListView) menu.getView().findViewById(R.id.classify_main_list);
        ListView sub = (ListView) menu.getView().findViewById(R.id.classify_sub_list);

        // 休闲娱乐 → 时光网 (a web page)
        Intent opened = pick(main, sub, 5, 0);
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        WebViewActivity web = JobTestSupport.open(opened);
        assertEquals("时光网", ((TextView) web.findViewById(R.id.webview_title_txt)).getText().toString());
        // The plain web page is loaded by URL, while the tool screens below receive HTML through
        // loadDataWithBaseURL, which is what loadedPage reads.
        assertEquals("http://m.mtime.cn/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // 实用小工具 → PM2.5: the city's air page from the server
        opened = pick(main, sub, 6, 4);
        assertEquals(PM25Activity.class.getName(), opened.getComponent().getClassName());
        PM25Activity pm = JobTestSupport.open(opened);
        // The page the server returns for the configured city carries the city's name, so its
        // presence shows the server page reached the web view.
        assertTrue(loadedPage(pm, R.id.pm25_webview, R.id.pm25_data_fail).contains("宁波"));

        // 实用小工具 → 天气预报: the weather page from the server
        opened = pick(main, sub, 6, 5);
        assertEquals(WeatherWebActivity.class.getName(), opened.getComponent().getClassName());
        WeatherWebActivity weather = JobTestSupport.open(opened);
        assertTrue(loadedPage(weather, R.id.web_webview, R.id.web_data_fail).contains("多云"));
        // the entry chosen stands out from the others of its group
        assertEquals(Color.BLACK, subName(sub, 5).getCurrentTextColor());
        assertEquals(Color.GRAY, subName(sub, 4).getCurrentTextColor());

        // 实用小工具 → 手电筒: the torch goes on, and the button turns it off
        opened = pick(main, sub, 6, 2);
        assertEquals(LightActivity.class.getName(), opened.getComponent().getClassName());
        LightActivity light = JobTestSupport.open(opened);
        // kaiguan is a static field read straight from the class; it is false right after the
        // screen opens and one tap on the button sets it true.
        assertFalse(LightActivity.kaiguan);
        JobTestSupport.tap(light.findViewById(R.id.btn_light));
        assertTrue(LightActivity.kaiguan);
    }

    @Test
    public void convenienceSiteOpensInTheBrowser() throws Exception {
        // Built on its own with setup(), so it runs through create, start and resume without going
        // through the home screen.
        SimpleServiceWebsiteActivity sites = Robolectric.buildActivity(SimpleServiceWebsiteActivity.class).setup().get();
        ListView list = (ListView) sites.findViewById(R.id.list);
        // The adapter count includes the ListView's header and footer views; with 1 header, 3
        // sites and 1 footer the count is 5 and 5 - 1 - 1 = 3 data rows, so the wait ends once at
        // least one site has arrived.
        BackgroundWork.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 1);
        // The first site sits right after the headers, e.g. at position 1 when there is one
        // header.
        int pos = list.getHeaderViewsCount();
        View row = JobTestSupport.shownRow(list, pos);
        assertEquals("市民服务平台", ((TextView) row.findViewById(R.id.name)).getText().toString());
        JobTestSupport.tapRow(list, pos);
        // The tap starts an implicit ACTION_VIEW Intent with the site's address as data instead of
        // a screen of the app.
        Intent browser = JobTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/fw", browser.getDataString());
    }

    /**
     * Returns the Intent started by tapping entry subRow of category mainRow; the category tap
     * must come first so the entry list shows that category's rows.
     */
    private static Intent pick(ListView main, ListView sub, int mainRow, int subRow) throws InterruptedException {
        JobTestSupport.tapRow(main, mainRow);
        // the categories slide aside (the first time) to show the entries, a step at each frame drawn
        View screen = main.getRootView();
        // An off-screen bitmap the size of the root view, drawn into on every step so the
        // animation has frames to advance on.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 steps of 16 ms give about 960 ms of main-looper time, each followed by a full draw of
        // the screen.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(new Canvas(frame));
        }
        JobTestSupport.tapRow(sub, subRow);
        // Whatever the entry tap started is taken as the result, so the tap must start exactly the
        // screen under test.
        return JobTestSupport.nextStarted();
    }

    private static TextView subName(ListView sub, int row) {
        // Reads the name of an entry as currently shown, so its text colour reflects the latest
        // pick.
        return (TextView) JobTestSupport.shownRow(sub, row).findViewById(R.id.classify_sub_funcName);
    }

    private static String loadedPage(Activity screen, int webId, int failId) throws InterruptedException {
        // The web view is looked up by id because PM2.5 and weather screens use different ids for
        // it and for their failure view.
        WebView web = (WebView) screen.findViewById(webId);
        // The web view is visible from the start; the page is there once the screen loaded it.
        BackgroundWork.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                || screen.findViewById(failId).getVisibility() == View.VISIBLE);
        // The failure view also ends the wait, so a failed load stops the polling early and the
        // checks here then fail the test.
        assertEquals(View.VISIBLE, web.getVisibility());
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}

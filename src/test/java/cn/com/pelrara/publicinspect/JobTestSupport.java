package cn.com.pelrara.publicinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.generalsearch.LocateService;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.home.manage.HomeManageActivity;
import cn.com.pelrara.publicinspect.home.manage.ItemEntry;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.report.util.ReportRecord;
import cn.com.pelrara.publicinspect.update.UpdateService;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the job tests share: the back end on loopback with the app pointed at it, the app's
 * services bound as Android binds them, taps on views a user can see, and the screens the app
 * opens. Waiting on the app's AsyncTasks stays in cn.com.pelrara.backend.BackgroundWork.
 */
public final class JobTestSupport {
    /** The device's fix for the location stand-in (publicinspect.location): Ningbo, city 180. */
    public static final String NINGBO_FIX = "29.8700,121.5540,宁波市,180,海曙区,中山西路";
    private static final long WAIT_MS = 30000;
    private static String companyURL;

    private JobTestSupport() {
    }

    /**
     * Starts the back end on a free loopback port and points the app at it as after start-up in
     * city 180: the company server, the city's server (ZY route) and the city code.
     */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
        companyURL = SysConfig.pelraraURL;
        SysConfig.pelraraURL = server.getUrl() + "/MobileInspectServer";
        SysConfig.isPelraraData = false;
        SysConfig.setIsZY(true);
        SysConfig.setServerURL(server.getUrl() + "/city180");
        SysConfig.setNowcitycode("180");
        BasicDataService.isCheckApkInfo = false;
        // the app's other fixed addresses at the same back end, as AppStart sets them
        System.setProperty("pelrara.media.url", server.getUrl() + "/MobileInspectServer/MediaRoot/");
        System.setProperty("pelrara.tongzhou.url", server.getUrl() + "/MobileInspectServer/d3service.asmx");
        for (String site : new String[] { "pelrara.weather.wap.url", "pelrara.weather.m.url", "pelrara.pm25.url" }) {
            System.setProperty(site, server.getUrl() + "/MobileInspectServer");
        }
        return server;
    }

    public static void stopBackend(BackendServer server) {
        SysConfig.pelraraURL = companyURL;
        server.stop();
    }

    /** Creates LocateService, UpdateService and BasicDataService and lets the app bind them. */
    public static void bindAppServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> cls : java.util.Arrays.<Class<? extends Service>>asList(
                LocateService.class, UpdateService.class, BasicDataService.class)) {
            Service service = Robolectric.setupService(cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                    new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
    }

    /**
     * Starts the app from the launcher as a returning user of city 180 (services bound, the
     * company server asked first) and opens the main screen that the start-up opens, with the
     * buttons of the served city config.
     */
    public static HomeActivity launch() throws Exception {
        return launch("180");
    }

    /** {@link #launch()} with that city chosen before. */
    public static HomeActivity launch(String city) throws Exception {
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
        SharedPrefTool.setValueArray("SP_CHOOSED_CITY",
                new String[] { "CHOOSED_CITY_CODE", "CHOOSED_CITY_NAME", "CHOOSED_LOCATECITY_CODE", "CHOOSED_LOCATECITY_NAME" },
                new String[] { city, "市民通", city, "市民通" });
        SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", city);
        // a city config cached by an earlier test of this JVM names that test's (stopped) back end
        new File(cn.com.pelrara.publicinspect.util.constance.Directory.FILE_CITY_CONFIG + city + ".config").delete();
        SysConfig.isPelraraData = true;
        bindAppServices();
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        open(start);
        Intent next = nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** 我 - 切换: logs the user of that phone in with the password. */
    public static void logIn(HomeActivity home, String phone, String password) throws Exception {
        tab(home, "我");
        tap(home.findViewById(R.id.infoperson_title_login_btn));
        Activity login = open(nextStarted());
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ShadowToast.reset();
        tap(login.findViewById(R.id.login_login_btn));
        BackgroundWork.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the main screen's tab of that name (its bar at the bottom, or the "more" list), a second after the screen
     * settled (it takes no tab switch while busy), and lets the second pass in which the screen
     * animates and then shows the tab's page.
     */
    public static void tab(HomeActivity home, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.topbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView label = (TextView) bar.getChildAt(i).findViewById(R.id.home_bottom_bar_text);
            if (label != null && name.contentEquals(label.getText())) {
                tap(bar.getChildAt(i));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        // tabs past the bar's room are rows of the list its last tab ("more") opens
        tap(bar.getChildAt(bar.getChildCount() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup more = (ViewGroup) home.findViewById(R.id.navbar_more_list);
        for (int i = 0; i < more.getChildCount(); i++) {
            if (name.contentEquals(((TextView) more.getChildAt(i)).getText())) {
                tap(more.getChildAt(i));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /**
     * Opens the catalogue of all functions (首页管理, which the home page's 更多 opens), taps the
     * entry of that title (scrolling to it) and returns what the app starts for it.
     */
    public static Intent fromCatalogue(String title) throws Exception {
        tapInCatalogue(title);
        return nextStarted();
    }

    /** Opens the catalogue of all functions and taps the entry of that title (scrolling to it). */
    public static void tapInCatalogue(String title) throws Exception {
        HomeManageActivity catalogue = open(new Intent(RuntimeEnvironment.getApplication(), HomeManageActivity.class));
        ExpandableListView groups = (ExpandableListView) catalogue.findViewById(R.id.home_manage_list);
        for (int flat = 0; flat < groups.getCount(); flat++) {
            groups.setSelection(flat);
            idle();
            for (int c = 0; c < groups.getChildCount(); c++) {
                if (groups.getChildAt(c) instanceof AdapterView) {
                    AdapterView<?> grid = (AdapterView<?>) groups.getChildAt(c);
                    for (int i = 0; i < grid.getCount(); i++) {
                        if (title.equals(((ItemEntry) grid.getItemAtPosition(i)).getTitle())) {
                            tapRow(grid, i);
                            return;
                        }
                    }
                }
            }
        }
        throw new AssertionError(title + " is not in the catalogue");
    }

    /**
     * Taps v as a user does: only when it is shown and has a size, with a touch (down, then up) at
     * its centre given to its window, so a view that covers it takes the touch instead. A view
     * whose centre is scrolled out of sight is scrolled to first, as a user scrolls.
     */
    public static void tap(View v) {
        idle();
        assertShown(v);
        touch(v, new Rect(0, 0, v.getWidth(), v.getHeight()));
    }

    /**
     * The touch of tap at the centre of area (in v's own coordinates), scrolled to first when that
     * centre is out of sight; of an area that stays partly out of sight, at the centre of the part
     * in sight, as a user touches what is seen.
     */
    private static void touch(View v, Rect area) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Rect seen = new Rect();
        if (!v.getGlobalVisibleRect(seen) || !seen.contains(at[0] + area.centerX(), at[1] + area.centerY())) {
            v.requestRectangleOnScreen(new Rect(area), true);
            idle();
            v.getLocationInWindow(at);
        }
        Rect target = new Rect(area);
        target.offset(at[0], at[1]);
        if (v.getGlobalVisibleRect(seen) && Rect.intersects(target, seen)) {
            target.intersect(seen);
        }
        float x = target.exactCenterX();
        float y = target.exactCenterY();
        long down = SystemClock.uptimeMillis();
        View window = v.getRootView();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            MotionEvent touch = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(touch);
            touch.recycle();
        }
        // a list clicks its row once the row has shown pressed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** The text of the text view (id) of screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text view under root whose text starts with prefix, or null. */
    public static TextView text(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the row at position (adapter position, headers included) of a list that is shown,
     * scrolling to it first as a user does when it is below the fold, with the touch of tap at the
     * row's place in the list (a row the list takes back from its scrap need not know its window),
     * so a child of the row that takes touches (a button, a rating) takes it instead.
     */
    public static void tapRow(AdapterView<?> list, int position) {
        View row = shownRow(list, position);
        assertShown(row);
        touch(list, new Rect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom()));
    }

    /**
     * The view of the row at position (adapter position, headers included) as the list lays it
     * out, scrolled to as a user scrolls when it is below the fold.
     */
    public static View shownRow(AdapterView<?> list, int position) {
        idle();
        assertShown(list);
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idle();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " of the list is not laid out", row);
        return row;
    }

    private static void assertShown(View v) {
        assertNotNull("no such view", v);
        String name = v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
        assertTrue(name + " is not shown", v.isShown());
        assertTrue(name + " has no size (" + v.getWidth() + "x" + v.getHeight() + ")", v.getWidth() > 0 && v.getHeight() > 0);
    }

    /** The next activity the app starts, waited for (bounded) while the main looper runs. */
    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + WAIT_MS;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertNotNull("the app started no activity", next);
        return next;
    }

    /** Builds and sets up the activity that the intent names, as Android starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        assertNotNull("the intent names no activity", intent.getComponent());
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo the camera has taken: a small JPEG under the app's Camera folder. */
    public static File cameraPhoto(String name) throws Exception {
        File dir = new File(Directory.ROOT_PATH.toString(), "Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /**
     * A citizen who reports: the storage is mounted, 张三 with this phone is the device's user, and
     * no report is kept from an earlier test (the storage paths are
     * fixed once per run, so an earlier test's records would still be there).
     */
    public static void reporter(String phone) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InfoPersonalBO user = new InfoPersonalBO();
        user.setName("张三");
        user.setTelPhone(phone);
        new InfoPersonalDAO().saveInfoPerson(user);
        for (PublicReportBO old : new ReportRecord().getRecords()) {
            new ReportRecord().deleteRecord(old.getUniqueID());
        }
    }

    /** Android's part: the screen the activity started for requestCode answers it with result. */
    public static void answer(Activity activity, int requestCode, Intent result) {
        ShadowActivity sa = shadowOf(activity);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        while (started != null && started.requestCode != requestCode) {
            started = sa.getNextStartedActivityForResult();
        }
        assertNotNull("nothing started for request " + requestCode, started);
        sa.receiveResult(started.intent, Activity.RESULT_OK, result);
    }
}

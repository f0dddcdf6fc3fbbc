package cn.com.pelrara.publicinspect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.com.im.server.ImServer;
import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.home.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app as its users start it, with Robolectric as the host: the Application
 * (PublicInspectApp, from the manifest) is created, LoginActivity is launched by the launcher
 * intent, the services it binds are created and bound the way Android does it
 * (robolectric.bindRealServices), and every activity the app starts is launched in turn, while
 * the main looper's clock runs along with the wall clock. The app runs its own start-up (the
 * BasicDataService stages, the city choice, the log-in and the city config from the back end)
 * until the main screen (HomeActivity) is on top; its window is then drawn into
 * target/start-screen.png.
 *
 * The back end is the replacement in stubs/ (BackendServer), started here on the loopback
 * interface (port backend.port, 0 = a free one) unless pelrara.server.url already names a
 * running one. The IM server replacement (ImServer) starts the same way on a free loopback port
 * (pelrara.im.host, pelrara.im.port) unless pelrara.im.port names one. Its name doesn't match
 * surefire's test patterns: it runs on its own with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final long START_TIMEOUT_MS = Long.getLong("app.start.timeout", 60000);
    /** How long the main screen is left to load its contents before it is drawn. */
    private static final long SETTLE_MS = Long.getLong("app.start.settle", 5000);
    private static final long STEP_MS = 50;

    private static BackendServer server;
    private static ImServer imServer;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

    /** Runs before the Application exists, so the app reads the server address at its first use. */
    @BeforeClass
    public static void startBackend() throws Exception {
        if (System.getProperty("pelrara.server.url") == null) {
            server = new BackendServer(Integer.getInteger("backend.port", 0),
                    new File(System.getProperty("backend.seed", BackendServer.DEFAULT_SEED))).start();
            System.setProperty("pelrara.server.url", server.getUrl() + "/MobileInspectServer");
        }
        // the app's other fixed addresses (news pictures, the Tongzhou bike service, weather and PM2.5 pages) at the same back end
        String url = System.getProperty("pelrara.server.url");
        System.setProperty("pelrara.media.url", System.getProperty("pelrara.media.url", url + "/MediaRoot/"));
        System.setProperty("pelrara.tongzhou.url", System.getProperty("pelrara.tongzhou.url", url + "/d3service.asmx"));
        for (String site : new String[] { "pelrara.weather.wap.url", "pelrara.weather.m.url", "pelrara.pm25.url" }) {
            System.setProperty(site, System.getProperty(site, url));
        }
        if (System.getProperty("pelrara.im.port") == null) {
            imServer = new ImServer(0);
            imServer.start();
            System.setProperty("pelrara.im.host", "127.0.0.1");
            System.setProperty("pelrara.im.port", String.valueOf(imServer.getPort()));
        }
        System.setProperty("robolectric.bindRealServices", "true");
        System.err.println("[AppStart] back end: " + System.getProperty("pelrara.server.url") + ", IM server: "
                + System.getProperty("pelrara.im.host") + ":" + System.getProperty("pelrara.im.port"));
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("robolectric.bindRealServices");
        if (server != null) {
            server.stop();
            System.clearProperty("pelrara.server.url");
        }
        if (imServer != null) {
            imServer.stop();
            System.clearProperty("pelrara.im.host");
            System.clearProperty("pelrara.im.port");
        }
    }

    @Test
    public void launcherStartReachesMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.err.println("[AppStart] application: " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LoginActivity.class.getName());
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchActivity(launch);

        long end = System.currentTimeMillis() + START_TIMEOUT_MS;
        long settledAt = -1;
        while (System.currentTimeMillis() < end) {
            step(app);
            if (top() instanceof HomeActivity) {
                if (settledAt < 0) {
                    settledAt = System.currentTimeMillis() + SETTLE_MS;
                } else if (System.currentTimeMillis() >= settledAt) {
                    break;
                }
            }
        }

        Activity top = top();
        System.err.println("[AppStart] activity on top: " + (top == null ? "none" : top.getClass().getName()));
        assertNotNull("no activity on top", top);
        File png = drawScreen(top, new File("target", "start-screen.png"));
        System.err.println("[AppStart] screen written to " + png.getAbsolutePath());
        assertTrue("the start did not reach the main screen, it ended on " + top.getClass().getName(),
                top instanceof MainActivity);
        ViewGroup tabs = (ViewGroup) top.findViewById(R.id.topbar);
        assertTrue("the main screen shows no tabs", tabs != null && tabs.getChildCount() > 0);
    }

    /** One host step: the main looper runs for STEP_MS of its clock, then started activities are launched. */
    private void step(Application app) throws Exception {
        Thread.sleep(STEP_MS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                System.err.println("[AppStart] no activity of the app for " + next);
                continue;
            }
            launchActivity(next);
        }
        // a finished activity is destroyed once another one is on top
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launchActivity(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.err.println("[AppStart] launching " + cls.getName());
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).stop();
        }
        stack.add(c);
    }

    private Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    private static File drawScreen(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}

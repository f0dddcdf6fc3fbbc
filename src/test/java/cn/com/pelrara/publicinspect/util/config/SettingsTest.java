package cn.com.pelrara.publicinspect.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.LoginActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (ConfigActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private BackendServer server;
    private String companyURL;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
        companyURL = SysConfig.pelraraURL;
        SysConfig.setIsZY(true);
        SysConfig.isPelraraData = false;
        SysConfig.pelraraURL = server.getUrl() + "/MobileInspectServer";
        SysConfig.setServerURL(server.getUrl() + "/city180");
        SysConfig.setNowcitycode("180");
        // the launcher's first step: the bundled database is put in place
        LoginActivity.initAssets();
    }

    @After
    public void tearDown() {
        SysConfig.pelraraURL = companyURL;
        MainActivity.isExit = false;
        server.stop();
    }

    @Test
    public void voiceTypeIsSavedAndCacheTablesAreCleared() throws Exception {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();

        config.findViewById(R.id.config_item_voicetype_rlt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("XUNFEI", savedConfig("MOBILE_PAD_VOICE_INPUTTYPE"));
        assertEquals(config.getString(R.string.config_voicetype_xunfei_des),
                ((TextView) config.findViewById(R.id.voicetype_des)).getText().toString());

        ContentValues news = new ContentValues();
        news.put("newsid", 9001);
        news.put("title", "缓存的新闻");
        DBOpenHelper.getWritableDatabase().insert("toPublicNews", null, news);
        config.findViewById(R.id.config_item_clearcache_rlt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("缓存清除完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("toPublicNews"));
    }

    @Test
    public void exitLogsTheUserOut() throws Exception {
        InfoPersonalBO user = new InfoPersonalBO();
        user.setName("王五");
        user.setTelPhone("13800000099");
        new InfoPersonalDAO().saveInfoPerson(user);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();

        config.findViewById(R.id.config_item_exit_rlt).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否退出？", ((TextView) ask.findViewById(R.id.xalert_message)).getText().toString());
        ask.findViewById(R.id.xalert_positive).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!config.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(config.isFinishing());
        InfoPersonalBO now = InfoPersonalDAO.queryCurinfoPersonal();
        assertTrue(now == null || now.getTelPhone() == null || now.getTelPhone().length() == 0);
    }

    private static String savedConfig(String key) {
        Cursor c = DBOpenHelper.getWritableDatabase().rawQuery("select Value from SysConfig where Key=?", new String[] { key });
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static int count(String table) {
        Cursor c = DBOpenHelper.getWritableDatabase().rawQuery("select count(*) from " + table, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}

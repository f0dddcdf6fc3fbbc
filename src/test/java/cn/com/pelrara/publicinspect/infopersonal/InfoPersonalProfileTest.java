package cn.com.pelrara.publicinspect.infopersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.BasicDataService;
import cn.com.pelrara.publicinspect.LoginActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionDAO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.generalsearch.LocateService;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.update.UpdateService;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.config.UpdatePasswordFragment;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.StepLoadListViewNoScroll;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The logged-in citizen's own pages against the city server on loopback: spending points on an
 * offer, changing the password on the settings tab, and the profile (community and head image).
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPersonalProfileTest {
	private static final String PHONE = "13800000001";
	private final Application app = RuntimeEnvironment.getApplication();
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
		// the launcher's first step: the bundled database (with the district tables) is put in place
		LoginActivity.initAssets();
		InfoPersonalBO me = new InfoPersonalBO();
		me.setId(1);
		me.setName("张三");
		me.setTelPhone(PHONE);
		me.setCurMark(120);
		new InfoPersonalDAO().saveInfoPerson(me);
	}

	@After
	public void tearDown() {
		SysConfig.pelraraURL = companyURL;
		MainActivity.isExit = false;
		server.stop();
	}

	private Map<String, Object> userOnServer() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("extendIn", PHONE);
		return server.getBackend().call("getPublicUser", p, server.getUrl()).rows.get(0);
	}

	private HomeActivity home() {
		SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
		BasicDataService.isCheckApkInfo = false;
		for (Class<? extends Service> cls : new Class[] { LocateService.class, UpdateService.class, BasicDataService.class }) {
			Service service = Robolectric.setupService(cls);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
					new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
		}
		MainActivity.btnList = MainFunctionDAO.getDefaultBtns();
		// the default buttons come with the stored server address; the city server is the one on loopback
		SysConfig.setServerURL(server.getUrl() + "/city180");
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private static String waitForToast() throws Exception {
		ShadowToast.reset();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void pointsAreSpentOnAnOffer() throws Exception {
		CreditHuaFeiActivity offers = Robolectric.buildActivity(CreditHuaFeiActivity.class,
				new Intent(app, CreditHuaFeiActivity.class)).setup().get();
		final ListView rows = ((StepLoadListViewNoScroll) offers.findViewById(R.id.credit_rule_listview)).getListView();
		waitUntil(() -> rows.getAdapter() != null);
		// the 100-point offer (120 points in hand)
		TextView convert = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_convert);
		assertEquals("兑换", convert.getText().toString());
		assertTrue(convert.performClick());
		assertEquals("兑换成功", waitForToast());
		assertEquals(20, ((Number) userOnServer().get("M")).intValue());
	}

	@Test
	public void passwordIsChangedOnTheSettingsTab() throws Exception {
		HomeActivity home = home();
		UpdatePasswordFragment tab = new UpdatePasswordFragment();
		home.showFullFragment(tab, false);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) tab.getView().findViewById(R.id.txt_old_password)).setText("123456");
		((EditText) tab.getView().findViewById(R.id.txt_new_password1)).setText("abc789");
		((EditText) tab.getView().findViewById(R.id.txt_new_password2)).setText("abc789");
		tab.getView().findViewById(R.id.update_btnSubmit).performClick();
		assertEquals("修改密码成功.", waitForToast());
		assertEquals("abc789", userOnServer().get("PWD"));
	}

	@Test
	public void profileShowsAndCommunityAndHeadImageAreSent() throws Exception {
		HomeActivity home = home();
		InfoPersonalFragment tab = new InfoPersonalFragment();
		home.showFullFragment(tab, false);
		shadowOf(Looper.getMainLooper()).idle();
		tab.getView().findViewById(R.id.infoperson_image_rlt).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(InfoPersonalDetailActivity.class.getName(), open.getComponent().getClassName());
		InfoPersonalDetailActivity detail = Robolectric.buildActivity(InfoPersonalDetailActivity.class, open).setup().get();
		assertEquals("张三", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		assertEquals(PHONE, ((TextView) detail.findViewById(R.id.telephone)).getText().toString());

		// the main screen's start-up stages (run in the background) leave their own server address
		SysConfig.setServerURL(server.getUrl() + "/city180");
		// community: 海曙区 - 鼓楼街道 - 中山社区
		detail.findViewById(R.id.infoperson_name).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivity();
		CommunityQueryActivity query = Robolectric.buildActivity(CommunityQueryActivity.class, pick).setup().get();
		((Spinner) query.findViewById(R.id.query_districtID)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) query.findViewById(R.id.query_streetID)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) query.findViewById(R.id.query_communityID)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		query.findViewById(R.id.gegequn_btn).performClick();
		assertEquals("更新社区信息成功", waitForToast());
		assertEquals("121", String.valueOf(userOnServer().get("communityID")));

		// head image: 从相册 chosen, picture picked and cropped (the crop writes the file and returns the bitmap)
		detail.findViewById(R.id.infoperson_image).performClick();
		Intent choose = shadowOf(detail).getNextStartedActivity();
		InfoPersonalImageActivity chooser = Robolectric.buildActivity(InfoPersonalImageActivity.class, choose).setup().get();
		chooser.findViewById(R.id.photos_choose).performClick();
		shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
		Bitmap picture = Bitmap.createBitmap(130, 130, Bitmap.Config.ARGB_8888);
		File cropped = new File(cn.com.pelrara.publicinspect.util.constance.Directory.CACHE_HEADIMAGE + PHONE + ".jpg");
		cropped.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cropped);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(cropped)));
		Intent crop = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals("上传头像成功！", waitForToast());
		assertEquals("head/" + PHONE + "/" + PHONE + ".jpg", userOnServer().get("HIMG"));
	}
}

package cn.com.pelrara.publicinspect.infopersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.LoginActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.config.UpdatePasswordFragment;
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

	@Before
	public void setUp() throws Exception {
		server = JobTestSupport.startBackend();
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
		MainActivity.isExit = false;
		JobTestSupport.stopBackend(server);
	}

	private Map<String, Object> userOnServer() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("extendIn", PHONE);
		return server.getBackend().call("getPublicUser", p, server.getUrl()).rows.get(0);
	}

	/** 我 - 切换: logs the user in with the given password. */
	private static void logIn(HomeActivity home, String password) throws Exception {
		JobTestSupport.tab(home, "我");
		JobTestSupport.tap(home.findViewById(R.id.infoperson_title_login_btn));
		InfoPersonalLoginActivity login = JobTestSupport.open(JobTestSupport.nextStarted());
		((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		ShadowToast.reset();
		JobTestSupport.tap(login.findViewById(R.id.login_login_btn));
		assertEquals("登录成功", waitForToast());
	}

	/** The next toast after the last ShadowToast.reset(). */
	private static String waitForToast() throws Exception {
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
		CreditHuaFeiActivity offers = JobTestSupport.open(new Intent(app, CreditHuaFeiActivity.class));
		final ListView rows = ((StepLoadListViewNoScroll) offers.findViewById(R.id.credit_rule_listview)).getListView();
		waitUntil(() -> rows.getChildCount() > 0);
		// the 100-point offer (120 points in hand)
		TextView convert = (TextView) rows.getChildAt(0).findViewById(R.id.btn_convert);
		assertEquals("兑换", convert.getText().toString());
		ShadowToast.reset();
		JobTestSupport.tap(convert);
		assertEquals("兑换成功", waitForToast());
		assertEquals(20, ((Number) userOnServer().get("M")).intValue());
	}

	@Test
	public void passwordIsChangedOnItsTabAndTheNewOneLogsIn() throws Exception {
		HomeActivity home = JobTestSupport.launch();
		JobTestSupport.tab(home, "修改密码");
		Fragment tab = home.getSupportFragmentManager().findFragmentByTag("full");
		assertTrue(tab instanceof UpdatePasswordFragment);
		((EditText) tab.getView().findViewById(R.id.txt_old_password)).setText("123456");
		((EditText) tab.getView().findViewById(R.id.txt_new_password1)).setText("abc789");
		((EditText) tab.getView().findViewById(R.id.txt_new_password2)).setText("abc789");
		ShadowToast.reset();
		JobTestSupport.tap(tab.getView().findViewById(R.id.update_btnSubmit));
		assertEquals("修改密码成功.", waitForToast());
		assertEquals("abc789", userOnServer().get("PWD"));

		// 我 - 切换: the new password logs in
		logIn(home, "abc789");
	}

	@Test
	public void nameAndVolunteerEditsOfALoggedInUserAreStoredAtTheServer() throws Exception {
		InfoPersonalDAO.clearInfoPerson();
		HomeActivity home = JobTestSupport.launch();
		logIn(home, "123456");
		// back on 我, which reloads the user from the server
		JobTestSupport.tab(home, "首页");
		JobTestSupport.tab(home, "我");
		BackgroundWork.until(() -> "切换".contentEquals(((TextView) home.findViewById(R.id.infoperson_title_login_btn)).getText()));
		// the profile offers the volunteer row only in city 153
		SysConfig.setNowcitycode("153");
		JobTestSupport.tap(home.findViewById(R.id.infoperson_image_rlt));
		InfoPersonalDetailActivity detail = JobTestSupport.open(JobTestSupport.nextStarted());

		JobTestSupport.tap(detail.findViewById(R.id.infoperson_name));
		InfoPersonalEditActivity name = JobTestSupport.open(JobTestSupport.nextStarted());
		((EditText) name.findViewById(R.id.infoperson_edit)).setText("张小三");
		ShadowToast.reset();
		JobTestSupport.tap(name.findViewById(R.id.v2_register_next));
		waitForToast();
		BackgroundWork.finish();
		assertEquals("张小三", userOnServer().get("UN"));

		JobTestSupport.tap(detail.findViewById(R.id.infoperson_volinfo));
		VolunteerSetActvity vol = JobTestSupport.open(JobTestSupport.nextStarted());
		JobTestSupport.tap(vol.findViewById(R.id.cbxVolCityManager));
		ShadowToast.reset();
		JobTestSupport.tap(vol.findViewById(R.id.info_person_completeButton));
		assertEquals("修改成功", waitForToast());
		assertEquals("1", userOnServer().get("volTypes"));

		// the profile read again from the server shows the new name
		JobTestSupport.tab(home, "首页");
		JobTestSupport.tab(home, "我");
		BackgroundWork.finish();
		JobTestSupport.tap(home.findViewById(R.id.infoperson_image_rlt));
		InfoPersonalDetailActivity again = JobTestSupport.open(JobTestSupport.nextStarted());
		assertEquals("张小三", ((TextView) again.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void profileShowsAndCommunityAndHeadImageAreSent() throws Exception {
		HomeActivity home = JobTestSupport.launch();
		JobTestSupport.tab(home, "我");
		// the profile offers the community row only in city 2927
		SysConfig.setNowcitycode("2927");
		JobTestSupport.tap(home.findViewById(R.id.infoperson_image_rlt));
		Intent open = JobTestSupport.nextStarted();
		assertEquals(InfoPersonalDetailActivity.class.getName(), open.getComponent().getClassName());
		InfoPersonalDetailActivity detail = JobTestSupport.open(open);
		assertEquals("张三", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		assertEquals(PHONE, ((TextView) detail.findViewById(R.id.telephone)).getText().toString());

		// the main screen's start-up stages (run in the background) leave their own server address
		SysConfig.setServerURL(server.getUrl() + "/city180");
		// community: 海曙区 - 鼓楼街道 - 中山社区
		JobTestSupport.tap(detail.findViewById(R.id.infoperson_community));
		Intent pick = JobTestSupport.nextStarted();
		assertEquals(CommunityQueryActivity.class.getName(), pick.getComponent().getClassName());
		CommunityQueryActivity query = JobTestSupport.open(pick);
		((Spinner) query.findViewById(R.id.query_districtID)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) query.findViewById(R.id.query_streetID)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) query.findViewById(R.id.query_communityID)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowToast.reset();
		JobTestSupport.tap(query.findViewById(R.id.gegequn_btn));
		assertEquals("更新社区信息成功", waitForToast());
		assertEquals("121", String.valueOf(userOnServer().get("communityID")));

		// head image: 从相册 chosen, picture picked and cropped (the crop writes the file and returns the bitmap)
		JobTestSupport.tap(detail.findViewById(R.id.infoperson_image));
		Intent choose = JobTestSupport.nextStarted();
		InfoPersonalImageActivity chooser = JobTestSupport.open(choose);
		JobTestSupport.tap(chooser.findViewById(R.id.photos_choose));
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
		ShadowToast.reset();
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals("上传头像成功！", waitForToast());
		assertEquals("head/" + PHONE + "/" + PHONE + ".jpg", userOnServer().get("HIMG"));
	}
}

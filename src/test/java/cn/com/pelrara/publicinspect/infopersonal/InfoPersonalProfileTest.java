package cn.com.pelrara.publicinspect.infopersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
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
 * offer, changing the password on the settings tab, and the profile (name, volunteer types,
 * community, head image and sex, which stay through later log-ins, visits to 我 and edits).
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPersonalProfileTest {
	private static final String PHONE = "13800000001";
	private static final String LI = "13800000002";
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
		return userOnServer(PHONE);
	}

	private Map<String, Object> userOnServer(String phone) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("extendIn", phone);
		return server.getBackend().call("getPublicUser", p, server.getUrl()).rows.get(0);
	}

	/** 首页, then 我 (which reloads the user from the server), then the profile. */
	private static InfoPersonalDetailActivity profile(HomeActivity home) throws Exception {
		JobTestSupport.tab(home, "首页");
		JobTestSupport.tab(home, "我");
		BackgroundWork.finish();
		JobTestSupport.tap(home.findViewById(R.id.infoperson_image_rlt));
		return JobTestSupport.open(JobTestSupport.nextStarted());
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
		JobTestSupport.logIn(home, PHONE, "abc789");
	}

	@Test
	public void blankNewPasswordsAreNotSentToTheServer() throws Exception {
		HomeActivity home = JobTestSupport.launch();
		JobTestSupport.tab(home, "修改密码");
		Fragment tab = home.getSupportFragmentManager().findFragmentByTag("full");
		((EditText) tab.getView().findViewById(R.id.txt_old_password)).setText("123456");
		ShadowToast.reset();
		JobTestSupport.tap(tab.getView().findViewById(R.id.update_btnSubmit));
		waitForToast();
		BackgroundWork.finish();
		assertEquals("123456", userOnServer().get("PWD"));
	}

	@Test
	public void nameAndVolunteerEditsOfALoggedInUserAreStoredAtTheServer() throws Exception {
		InfoPersonalDAO.clearInfoPerson();
		HomeActivity home = JobTestSupport.launch();
		// 李四, an approved 巾帼 volunteer
		JobTestSupport.logIn(home, LI, "654321");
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
		((EditText) name.findViewById(R.id.infoperson_edit)).setText("李小四");
		ShadowToast.reset();
		JobTestSupport.tap(name.findViewById(R.id.v2_register_next));
		waitForToast();
		BackgroundWork.finish();
		assertEquals("李小四", userOnServer(LI).get("UN"));

		JobTestSupport.tap(detail.findViewById(R.id.infoperson_volinfo));
		VolunteerSetActvity vol = JobTestSupport.open(JobTestSupport.nextStarted());
		assertTrue(((CheckBox) vol.findViewById(R.id.cbxVolWomenFederation)).isChecked());
		JobTestSupport.tap(vol.findViewById(R.id.cbxVolCityManager));
		ShadowToast.reset();
		JobTestSupport.tap(vol.findViewById(R.id.info_person_completeButton));
		assertEquals("修改成功", waitForToast());
		assertEquals("1,2", userOnServer(LI).get("volTypes"));

		// the profile read again from the server shows the new name
		assertEquals("李小四", ((TextView) profile(home).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void ageEditFailsWithoutAPhoneAndReturnsToTheProfileOnceSent() throws Exception {
		// a user kept on the device without a phone: there is no account to send the age to
		InfoPersonalDAO.clearInfoPerson();
		InfoPersonalBO me = new InfoPersonalBO();
		me.setId(1);
		me.setName("张三");
		new InfoPersonalDAO().saveInfoPerson(me);
		InfoPersonalEditActivity age = editAge("35");
		assertEquals("修改失败！", waitForToast());
		assertFalse(age.isFinishing());

		// with a phone that this city's server learns from the edit, the age is kept there and the
		// edit goes back to the profile
		InfoPersonalDAO.clearInfoPerson();
		me.setTelPhone("13800000099");
		new InfoPersonalDAO().saveInfoPerson(me);
		age = editAge("35");
		assertEquals("修改成功！", waitForToast());
		assertEquals("35", userOnServer("13800000099").get("AGE"));
		assertTrue(age.isFinishing());
		assertNull(shadowOf(age).getNextStartedActivity());
	}

	/** The profile as the main screen opens it when it is incomplete, then 年龄 with these years sent. */
	private InfoPersonalEditActivity editAge(String years) throws Exception {
		InfoPersonalDetailActivity detail = JobTestSupport.open(new Intent(app, InfoPersonalDetailActivity.class));
		JobTestSupport.tap(detail.findViewById(R.id.infoperson_age));
		InfoPersonalEditActivity age = JobTestSupport.open(JobTestSupport.nextStarted());
		((EditText) age.findViewById(R.id.infoperson_edit)).setText(years);
		ShadowToast.reset();
		JobTestSupport.tap(age.findViewById(R.id.v2_register_next));
		return age;
	}

	@Test
	public void profileShowsAndCommunityHeadImageAndSexAreKept() throws Exception {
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

		// the community stays through a log-in, a visit to 我 and a later edit: 女, kept and shown again
		JobTestSupport.logIn(home, PHONE, "123456");
		JobTestSupport.tap(profile(home).findViewById(R.id.infoperson_sex));
		InfoPersonalEditActivity sex = JobTestSupport.open(JobTestSupport.nextStarted());
		ShadowToast.reset();
		JobTestSupport.tap(sex.findViewById(R.id.woman_layout));
		waitForToast();
		BackgroundWork.finish();
		assertEquals("0", userOnServer().get("G"));
		assertEquals("121", String.valueOf(userOnServer().get("communityID")));
		assertEquals(121, InfoPersonalDAO.queryCurinfoPersonal().getCommunityID());
		assertEquals("女", ((TextView) profile(home).findViewById(R.id.sex)).getText().toString());
	}
}

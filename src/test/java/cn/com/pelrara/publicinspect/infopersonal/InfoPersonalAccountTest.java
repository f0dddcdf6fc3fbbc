package cn.com.pelrara.publicinspect.infopersonal;

import static cn.com.pelrara.publicinspect.JobTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.infopersonal.V2.RegisterConfirmActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account screens against the city server (the back-end replacement on loopback): a newcomer
 * registers with an SMS code and is led on to the volunteer form, where in city 153 the newcomer
 * applies as a volunteer and, logged in again, is told the application waits and finds the form as the server keeps it; a citizen who forgot the password asks for an SMS code and sets a new password with it (the
 * daily sign-in and the points pages: infopersonal.V2.UserCentreTest).
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPersonalAccountTest {
	private static final String PHONE = "13800000001";
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = JobTestSupport.startBackend();
		InfoPersonalDAO.clearInfoPerson();
	}

	@After
	public void tearDown() {
		JobTestSupport.stopBackend(server);
	}

	private static String waitForToast() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static UserBO userOnServer() {
		InfoPersonalBO who = new InfoPersonalBO();
		who.setTelPhone(PHONE);
		return InfoPersonalDAO.userLogin(who);
	}

	@Test
	public void newcomerRegistersWithAnSmsCode() throws Exception {
		InfoPersonalEditActivity screen = Robolectric.buildActivity(InfoPersonalEditActivity.class,
				new Intent(app, InfoPersonalEditActivity.class).putExtra("个人信息", "注册")).setup().get();
		((EditText) screen.findViewById(R.id.infoperson_edit)).setText("13800000009");
		ShadowToast.reset();
		JobTestSupport.tap(screen.findViewById(R.id.infoperson_sendRadom));
		assertEquals("验证码发送成功", waitForToast());
		String code = SharedPrefTool.getValue("SP_USER_INFO", "USER_INFO_IDENTIFY_NUM", "");
		((EditText) screen.findViewById(R.id.infoperson_radom)).setText(code);
		((EditText) screen.findViewById(R.id.infoperson_password1)).setText("pass99");
		((EditText) screen.findViewById(R.id.infoperson_password2)).setText("pass99");
		ShadowToast.reset();
		JobTestSupport.tap(screen.findViewById(R.id.v2_register_next));

		assertEquals("该手机号注册成功！", waitForToast());
		Intent toForm = shadowOf(screen).getNextStartedActivity();
		assertEquals(RegisterConfirmActivity.class.getName(), toForm.getComponent().getClassName());
		InfoPersonalBO newcomer = new InfoPersonalBO();
		newcomer.setTelPhone("13800000009");
		assertEquals("pass99", InfoPersonalDAO.userLogin(newcomer).getPassword());
		assertEquals("13800000009", InfoPersonalDAO.queryCurinfoPersonal().getTelPhone());

		// in city 153 the form offers the volunteer types: the newcomer applies as a 巾帼 volunteer
		SysConfig.setNowcitycode("153");
		RegisterConfirmActivity form = JobTestSupport.open(toForm);
		((EditText) form.findViewById(R.id.volregister__nickname_edit)).setText("新人");
		JobTestSupport.tap(form.findViewById(R.id.volregister__type_btn));
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		JobTestSupport.tap(JobTestSupport.shownRow((ListView) types.findViewById(R.id.id_list_dir), 1));
		JobTestSupport.tap(types.getButton(AlertDialog.BUTTON_POSITIVE));
		((EditText) form.findViewById(R.id.volregister__birth_edit)).setText("1990-05-01");
		((EditText) form.findViewById(R.id.volregister__address_edit)).setText("中山路1号");
		String nation = choose(form, R.id.volregister__nation_btn);
		String party = choose(form, R.id.volregister__party_btn);
		ShadowToast.reset();
		JobTestSupport.tap(form.findViewById(R.id.v2_vol_register_done));
		assertEquals("注册完成", waitForToast());
		// logged in again, the volunteers' entry tells what the server answers: the application waits
		HomeActivity home = JobTestSupport.launch();
		JobTestSupport.logIn(home, "13800000009", "pass99");
		SysConfig.setNowcitycode("153");
		JobTestSupport.tapInCatalogue("志愿者");
		assertEquals("已申请，正在审核中，请稍后~", ShadowToast.getTextOfLatestToast());

		// 我 → the name: the form shows what the server holds, and a save from it keeps it there
		JobTestSupport.tab(home, "我");
		JobTestSupport.tap(home.findViewById(R.id.infoperson_title_right_btn));
		Activity centre = JobTestSupport.open(JobTestSupport.nextStarted());
		JobTestSupport.tap(centre.findViewById(R.id.v2_me_info_name));
		RegisterConfirmActivity edit = JobTestSupport.open(JobTestSupport.nextStarted());
		BackgroundWork.finish();
		assertEquals("1990-05-01", text(edit, R.id.volregister__birth_edit));
		assertEquals("中山路1号", text(edit, R.id.volregister__address_edit));
		assertEquals(nation, text(edit, R.id.volregister__nation_btn));
		assertEquals(party, text(edit, R.id.volregister__party_btn));
		ShadowToast.reset();
		JobTestSupport.tap(edit.findViewById(R.id.v2_vol_register_done));
		assertEquals("修改完成", waitForToast());
		UserBO kept = InfoPersonalDAO.userLogin(newcomer);
		assertEquals("1990-05-01", kept.getBirthday());
		assertEquals("中山路1号", kept.getPostAddr());
	}

	/** Taps a dictionary button of the form once its dictionary is loaded and picks the second entry; answers its name. */
	private static String choose(Activity form, int button) throws Exception {
		BackgroundWork.finish();
		JobTestSupport.tap(form.findViewById(button));
		JobTestSupport.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
		return text(form, button);
	}

	/** The password-reset screen, after a code was sent by SMS to PHONE. */
	private ActivityController<InfoPersonalSetPwdActivity> resetScreenWithCodeSent() throws Exception {
		ActivityController<InfoPersonalSetPwdActivity> controller = Robolectric.buildActivity(
				InfoPersonalSetPwdActivity.class, new Intent(app, InfoPersonalSetPwdActivity.class)).setup();
		((EditText) controller.get().findViewById(R.id.infoperson_edit)).setText(PHONE);
		ShadowToast.reset();
		JobTestSupport.tap(controller.get().findViewById(R.id.infoperson_sendRadom));
		assertEquals("验证码发送成功", waitForToast());
		return controller;
	}

	/** Gives the code and abc123 as the new password twice, then taps 完成. */
	private static void completeWith(InfoPersonalSetPwdActivity screen, String code) {
		((EditText) screen.findViewById(R.id.infoperson_radom)).setText(code);
		((EditText) screen.findViewById(R.id.infoperson_password1)).setText("abc123");
		((EditText) screen.findViewById(R.id.infoperson_password2)).setText("abc123");
		ShadowToast.reset();
		JobTestSupport.tap(screen.findViewById(R.id.completeButton));
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
		InfoPersonalSetPwdActivity screen = resetScreenWithCodeSent().get();

		// the code the citizen received by SMS
		String code = SharedPrefTool.getValue("SP_USER_INFO", "USER_INFO_IDENTIFY_NUM", "");
		completeWith(screen, code.endsWith("1") ? "2" : "1");
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());

		completeWith(screen, code);
		assertEquals("密码修改成功，请登录", waitForToast());
		assertEquals("abc123", userOnServer().getPassword());
	}

	@Test
	public void aCodeSentToOneNumberDoesNotSetAnothersPassword() throws Exception {
		InfoPersonalSetPwdActivity screen = resetScreenWithCodeSent().get();
		String code = SharedPrefTool.getValue("SP_USER_INFO", "USER_INFO_IDENTIFY_NUM", "");

		// the number is changed to 李四's after the code came: the code does not hold for it
		((EditText) screen.findViewById(R.id.infoperson_edit)).setText("13800000002");
		completeWith(screen, code);
		BackgroundWork.finish();
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());
		InfoPersonalBO li = new InfoPersonalBO();
		li.setTelPhone("13800000002");
		assertEquals("654321", InfoPersonalDAO.userLogin(li).getPassword());
	}

	@Test
	public void aCodeStillHoldsAfterTheScreenTurns() throws Exception {
		ActivityController<InfoPersonalSetPwdActivity> controller = resetScreenWithCodeSent();
		String code = SharedPrefTool.getValue("SP_USER_INFO", "USER_INFO_IDENTIFY_NUM", "");

		InfoPersonalSetPwdActivity screen = controller.recreate().get();
		((EditText) screen.findViewById(R.id.infoperson_edit)).setText(PHONE);
		completeWith(screen, code);
		assertEquals("密码修改成功，请登录", waitForToast());
	}
}

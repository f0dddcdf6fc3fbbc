package cn.com.pelrara.publicinspect.infopersonal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account screens against the city server (the back-end replacement on loopback): a newcomer
 * registers with an SMS code and is led on to the volunteer form, where in city 153 the newcomer
 * applies as a volunteer and, logged in again, is told the application waits; a citizen who forgot the password asks for an SMS code and sets a new password with it (the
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
		ShadowToast.reset();
		JobTestSupport.tap(form.findViewById(R.id.v2_vol_register_done));
		assertEquals("注册完成", waitForToast());
		// logged in again, the volunteers' entry tells what the server answers: the application waits
		JobTestSupport.logIn(JobTestSupport.launch(), "13800000009", "pass99");
		SysConfig.setNowcitycode("153");
		JobTestSupport.tapInCatalogue("志愿者");
		assertEquals("已申请，正在审核中，请稍后~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
		InfoPersonalSetPwdActivity screen = Robolectric.buildActivity(InfoPersonalSetPwdActivity.class,
				new Intent(app, InfoPersonalSetPwdActivity.class)).setup().get();
		((EditText) screen.findViewById(R.id.infoperson_edit)).setText(PHONE);
		ShadowToast.reset();
		JobTestSupport.tap(screen.findViewById(R.id.infoperson_sendRadom));
		assertEquals("验证码发送成功", waitForToast());

		// the code the citizen received by SMS
		String code = SharedPrefTool.getValue("SP_USER_INFO", "USER_INFO_IDENTIFY_NUM", "");
		((EditText) screen.findViewById(R.id.infoperson_radom)).setText(code.endsWith("1") ? "2" : "1");
		((EditText) screen.findViewById(R.id.infoperson_password1)).setText("abc123");
		((EditText) screen.findViewById(R.id.infoperson_password2)).setText("abc123");
		JobTestSupport.tap(screen.findViewById(R.id.completeButton));
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.infoperson_radom)).setText(code);
		((EditText) screen.findViewById(R.id.infoperson_password1)).setText("abc123");
		((EditText) screen.findViewById(R.id.infoperson_password2)).setText("abc123");
		ShadowToast.reset();
		JobTestSupport.tap(screen.findViewById(R.id.completeButton));
		assertEquals("密码修改成功，请登录", waitForToast());
		assertEquals("abc123", userOnServer().getPassword());
	}
}

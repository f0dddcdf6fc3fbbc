package cn.com.pelrara.publicinspect.infopersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A citizen logs in as a user does: phone and password typed on the login screen, login pressed.
 * The screen fetches the user from the city server (the back-end replacement on loopback),
 * compares the password, keeps the user as the current one and announces the login. A wrong
 * password keeps nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPersonalLoginTest {
	private BackendServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
		SysConfig.pelraraURL = server.getUrl() + "/MobileInspectServer";
		SysConfig.isPelraraData = false;
		SysConfig.setServerURL(server.getUrl() + "/city180");
		InfoPersonalDAO.clearInfoPerson();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	private InfoPersonalLoginActivity typeAndLogin(String phone, String password) throws InterruptedException {
		InfoPersonalLoginActivity login = Robolectric.buildActivity(InfoPersonalLoginActivity.class,
				new Intent(app, InfoPersonalLoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login_btn).performClick();
		long end = System.currentTimeMillis() + 20000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return login;
	}

	@Test
	public void rightPasswordLogsTheCitizenIn() throws Exception {
		InfoPersonalLoginActivity login = typeAndLogin("13800000001", "123456");

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		InfoPersonalBO current = InfoPersonalDAO.queryCurinfoPersonal();
		assertEquals("13800000001", current.getTelPhone());
		assertEquals("张三", current.getName());
		// the ID number, by which the check-task list asks for the citizen's tasks
		assertEquals("330200199001010011", current.getCertificateNo());
		assertTrue(login.isFinishing());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(HomeActivity.LOGIN_SUCCESS, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void wrongPasswordKeepsNobody() throws Exception {
		InfoPersonalLoginActivity login = typeAndLogin("13800000001", "654321");

		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, InfoPersonalDAO.queryCurinfoPersonal().getTelPhone());
		assertFalse(login.isFinishing());
	}
}

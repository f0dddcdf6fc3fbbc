package cn.com.pelrara.publicinspect.infopersonal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.infopersonal.V2.InfoPersonActivity;
import cn.com.pelrara.publicinspect.infopersonal.V2.RegisterConfirmActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;
import cn.com.pelrara.publicinspect.widget.StepLoadListViewNoScroll;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Account screens against the city server (the back-end replacement on loopback): a newcomer
 * registers with an SMS code and is led on to the volunteer form; a citizen who forgot the password asks for an SMS code and sets a new password with it; a logged-in citizen
 * signs in for the day from the personal centre and earns points, once a day, and then sees the
 * exchange offers and the points history.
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
		assertEquals(RegisterConfirmActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		InfoPersonalBO newcomer = new InfoPersonalBO();
		newcomer.setTelPhone("13800000009");
		assertEquals("pass99", InfoPersonalDAO.userLogin(newcomer).getPassword());
		assertEquals("13800000009", InfoPersonalDAO.queryCurinfoPersonal().getTelPhone());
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

	@Test
	public void dailySignInEarnsPointsOnce() throws Exception {
		InfoPersonalBO me = new InfoPersonalBO();
		me.setId(1);
		me.setName("张三");
		me.setTelPhone(PHONE);
		new InfoPersonalDAO().saveInfoPerson(me);
		int before = userOnServer().getCurMark();
		InfoPersonActivity centre = Robolectric.buildActivity(InfoPersonActivity.class,
				new Intent(app, InfoPersonActivity.class)).setup().get();

		ShadowToast.reset();
		JobTestSupport.tap(centre.findViewById(R.id.v2_me_sign_ll));
		assertEquals("签到成功", waitForToast());
		int after = userOnServer().getCurMark();
		assertEquals(true, after > before);

		ShadowToast.reset();
		JobTestSupport.tap(centre.findViewById(R.id.v2_me_sign_ll));
		assertEquals("今天已签到", waitForToast());
		assertEquals(after, userOnServer().getCurMark());

		// the points pages: the offers to spend them on, and the history with today's sign-in
		CreditHuaFeiActivity offers = Robolectric.buildActivity(CreditHuaFeiActivity.class,
				new Intent(app, CreditHuaFeiActivity.class)).setup().get();
		final ListView offerRows = ((StepLoadListViewNoScroll) offers.findViewById(R.id.credit_rule_listview)).getListView();
		waitUntil(() -> offerRows.getAdapter() != null);
		assertEquals(2, offerRows.getAdapter().getCount());
		CreditHisListActivity history = Robolectric.buildActivity(CreditHisListActivity.class,
				new Intent(app, CreditHisListActivity.class)).setup().get();
		final ListView historyRows = ((StepLoadListView) history.findViewById(R.id.creditHis_list_listview)).getListView();
		waitUntil(() -> historyRows.getAdapter() != null);
		View newest = JobTestSupport.shownRow(historyRows, 0);
		assertEquals("每日签到", ((TextView) newest.findViewById(R.id.credithis_item_actinfo)).getText().toString());
	}

	private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

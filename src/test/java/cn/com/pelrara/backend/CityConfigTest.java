package cn.com.pelrara.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.MainFunctionDAO;
import cn.com.pelrara.publicinspect.StringConfigDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The city configuration the start-up loads for city 180 (getCityInfo, getCityContentConfig and
 * getCityStrConfig in parallel, MainFunctionDAO.getPelraraBtns): the navigation buttons, the
 * city server it switches to, the home contents and the report-type labels come from the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class CityConfigTest {
	private BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
		SysConfig.setIsZY(true);
		SysConfig.isPelraraData = false;
		SysConfig.setServerURL(server.getUrl() + "/MobileInspectServer");
		SysConfig.setNowcitycode("180");
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	@Test
	public void cityConfigComesFromTheBackend() {
		List<MainFunctionBtnBO> btns = MainFunctionDAO.getPelraraBtns("180");

		assertNotNull(btns);
		assertEquals(11, btns.size());
		assertEquals("home.HomeFragment", btns.get(0).getClassName());
		assertEquals("home_report", btns.get(0).getFuncs().get(1).getLayoutName());
		assertEquals(MainActivity.TYPE_FUN.FUNCTION, btns.get(10).getType_fun());
		assertEquals(server.getUrl() + "/MobileInspectServer/city180", SysConfig.serverURL);
		assertEquals(3, MainActivity.ContentConfig.get("0").size());
		assertEquals("问题上报", StringConfigDAO.ShouYeCanstant.reportHomeType1);
	}
}

package cn.com.pelrara.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.im.basetlibrary.util.ServerUtil;
import cn.com.pelrara.publicinspect.home.HomeNewsBO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspect.util.netaccess.RequestParam;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The news list as the app asks for it, against the back end on a free loopback port: through
 * DataAccessFacade on the city server (ZY route) into HomeNewsBO by its map processor, and as a
 * SOAP call (kSOAP envelope) whose result XML the app's SAX handler reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendNewsTest {
	private BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
		// after start-up the app talks to the city server named by getCityInfo
		SysConfig.setIsZY(true);
		SysConfig.isPelraraData = false;
		SysConfig.setServerURL(server.getUrl() + "/city180");
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	@Test
	public void newsPageComesBackAsHomeNewsBOs() {
		RequestParam param = new RequestParam();
		param.functionName = "getPublicNews";
		param.put("pageNo", "1");
		param.put("pageRecCount", "2");
		param.put("newsTypeID", "0");

		CommonResult cr = DataAccessFacade.getInstance().requestServer(param);

		assertEquals(0, cr.getErrorCode());
		assertTrue(cr.getErrorDesc(), cr.getErrorDesc().startsWith("3,"));
		List<HomeNewsBO> news = cr.getDataList(HomeNewsBO.getMapProcessor());
		assertEquals(2, news.size());
		// the pinned item first, then the newest
		assertEquals(1, news.get(0).getNewsId());
		assertEquals("城市管理条例修订公开征求意见", news.get(0).getTitle());
		assertEquals(1, news.get(0).getCommentCount());
		assertEquals(2, news.get(1).getNewsId());
		assertFalse(news.get(1).getCreateTime().isEmpty());
	}

	@Test
	public void unknownFunctionIsAnError() {
		RequestParam param = new RequestParam();
		param.functionName = "noSuchFunction";

		CommonResult cr = DataAccessFacade.getInstance().requestServer(param);

		assertEquals(-1, cr.getErrorCode());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void soapCallIsReadBySaxHandler() {
		String request = "<?xml version='1.0' encoding='gb2312'?><request><function name='getPublicNews'/>"
				+ "<params><pageNo>1</pageNo><pageRecCount>10</pageRecCount><newsTypeID>2</newsTypeID></params></request>";

		CommonResult cr = new CommonResult(ServerUtil.requestServer(request, server.getUrl() + "/MobileInspectServer"));

		assertEquals(0, cr.getErrorCode());
		List<HomeNewsBO> news = cr.getBoList("HomeNewsBO");
		assertEquals(1, news.size());
		assertEquals(3, news.get(0).getNewsId());
		assertEquals("2024-05-02 14:00:00", news.get(0).getCreateTime());
	}
}

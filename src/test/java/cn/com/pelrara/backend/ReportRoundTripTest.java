package cn.com.pelrara.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaDAO;
import cn.com.pelrara.publicinspect.mycase.CaseDAO;
import cn.com.pelrara.publicinspect.report.ReportDAO;
import cn.com.pelrara.publicinspect.tasks.CheckDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A report stored with publicReport (ReportDAO), checked with checkReport (CheckDAO) and read back
 * in the phone's case list (CaseDAO.getReportListData); a photo of it uploaded and downloaded; all
 * against the back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportRoundTripTest {
	private static final String PHONE = "13900000009";
	private BackendServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer(0, new File(BackendServer.DEFAULT_SEED)).start();
		SysConfig.setIsZY(true);
		SysConfig.isPelraraData = false;
		SysConfig.setServerURL(server.getUrl() + "/city180");
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	private PublicReportBO report(String content) {
		PublicReportBO bo = new PublicReportBO();
		bo.setContent(content);
		bo.setTypeID(1);
		bo.setPersonName("王五");
		bo.setCellPhone(PHONE);
		bo.setUniqueID("u-" + content.hashCode());
		bo.setAnjianAddr("解放南路");
		return bo;
	}

	@Test
	public void reportIsStoredCheckedAndReadBack() {
		PublicReportBO bo = report("路灯不亮");
		Hashtable<String, Object> stored = new ReportDAO().report(context, bo);
		assertEquals(Boolean.TRUE, stored.get(ReportDAO.KEY_PASS));
		int reportId = Integer.parseInt((String) stored.get(ReportDAO.KEY_REPORTID));

		bo.setReportID(reportId);
		bo.setVerifyID(1);
		bo.setDesc("现场核实属实");
		Hashtable<String, Object> checked = new CheckDAO().report(context, bo);
		assertEquals(Boolean.TRUE, checked.get("bPass"));

		List<PublicReportBO> mine = CaseDAO.getReportListData(1, CaseDAO.BUFFER_NUM, 0, PHONE);
		assertNotNull(mine);
		assertEquals(1, mine.size());
		assertEquals(reportId, mine.get(0).getReportID());
		assertEquals("路灯不亮", mine.get(0).getContent());
		assertEquals(4, mine.get(0).getStateID());
		assertEquals("现场核实属实", mine.get(0).getCheckOpinion());
	}

	@Test
	public void photoOfAReportIsUploadedAndDownloaded() throws Exception {
		Hashtable<String, Object> stored = new ReportDAO().report(context, report("路面破损"));
		String reportId = (String) stored.get(ReportDAO.KEY_REPORTID);
		byte[] bytes = { 1, 2, 3, 4, 5 };
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(bytes);
		out.close();
		MultimediaBO media = new MultimediaBO();
		media.setFile(photo.getPath());
		media.setType(0);
		media.setMediaID(1);

		assertEquals(0, MultimediaDAO.upload(media, MultimediaDAO.getUploadParam(media, reportId + "_1", reportId)).getErrorCode());

		PublicReportBO mine = CaseDAO.getReportListData(1, CaseDAO.BUFFER_NUM, 0, PHONE).get(0);
		assertEquals(1, mine.getPhotoList().size());
		assertArrayEquals(bytes, DataAccessFacade.getInstance().getData(mine.getPhotoList().get(0).getHttpPath()));
	}

	@Test
	public void sameUniqueIdIsNotStoredTwice() {
		new ReportDAO().report(context, report("垃圾满溢"));
		Hashtable<String, Object> again = new ReportDAO().report(context, report("垃圾满溢"));

		assertFalse((Boolean) again.get(ReportDAO.KEY_PASS));
		assertEquals(2000, again.get(ReportDAO.KEY_CODE));
		assertTrue(CaseDAO.getReportListData(1, CaseDAO.BUFFER_NUM, 0, PHONE).size() == 1);
	}
}

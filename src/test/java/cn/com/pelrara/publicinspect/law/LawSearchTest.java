package cn.com.pelrara.publicinspect.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.LoginActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.constance.Directory;

import java.io.File;
import java.nio.file.Files;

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
 * Law search as a user does it: on the law screen type a keyword and press search; the search
 * screen finds, in the local law tables (filled by a law update), the law whose articles contain the keyword and counts
 * its matching articles. Expanding the law shows the matching article.
 */
@RunWith(RobolectricTestRunner.class)
public class LawSearchTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	/** The app's database as the start puts it in place, with the laws of a law update applied. */
	@Before
	public void setUp() throws Exception {
		server = JobTestSupport.startBackend();
		LoginActivity.initAssets();
		File sql = new File(Directory.DIR_UPDATE_SQL.toString(), "Law_1.sql");
		sql.getParentFile().mkdirs();
		Files.write(sql.toPath(), server.getBackend().lawSql());
		assertTrue(new DBOpenHelper().updateDatabase());
	}

	@After
	public void tearDown() {
		JobTestSupport.stopBackend(server);
	}

	@Test
	public void keywordFindsTheLawAndItsArticle() throws Exception {
		LawActivity law = Robolectric.buildActivity(LawActivity.class, new Intent(app, LawActivity.class)).setup().get();
		((EditText) law.findViewById(R.id.law_menu_search_text)).setText("一切单位");
		JobTestSupport.tap(law.findViewById(R.id.law_menu_search_btn));

		Intent next = JobTestSupport.nextStarted();
		assertEquals(LawSearchActivity.class.getName(), next.getComponent().getClassName());
		LawSearchActivity search = JobTestSupport.open(next);

		TextView stat = (TextView) search.findViewById(R.id.law_search_statinfo);
		assertEquals(View.VISIBLE, stat.getVisibility());
		assertEquals("满足搜索条件的结果：条例1个，款项1项", stat.getText().toString());
		ListView list = (ListView) search.findViewById(R.id.law_search_list);
		assertEquals(1, list.getAdapter().getCount());
		LawItemBO found = (LawItemBO) list.getAdapter().getItem(0);
		assertEquals("城市市容和环境卫生管理条例", found.getName());
		assertEquals(1, found.getSearchChildCount());

		// Expanding the law through its row shows the matching article under it.
		JobTestSupport.tap(list.getChildAt(0).findViewById(R.id.law_search_list_item_stretchima_rlt));
		assertEquals(2, list.getAdapter().getCount());
		LawItemBO article = (LawItemBO) list.getAdapter().getItem(1);
		assertTrue(article.getName(), article.getName().contains("一切单位和个人都应当遵守本条例"));
	}

	@Test
	public void lawOpenedWithoutTheServerShowsItsPartsFromTheDevice() throws Exception {
		// the first law opened since the start (none listed yet), as the 发现 page opens it, with the
		// server out of reach
		LawActivity.mLawDicTypeList = null;
		server.stop();
		LawViewActivity view = JobTestSupport.open(new Intent(app, LawViewActivity.class).putExtra("lawName", "城市市容和环境卫生管理条例"));
		AlertDialog online = ShadowAlertDialog.getLatestAlertDialog();
		if (online != null && online.isShowing()) {
			// "将使用在线法律数据…": keep to the laws on the device
			JobTestSupport.tap(online.getButton(DialogInterface.BUTTON_NEGATIVE));
		}
		ListView parts = (ListView) view.findViewById(R.id.law_view_list);
		BackgroundWork.until(() -> parts.getAdapter() != null || ShadowToast.getLatestToast() != null);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("城市市容和环境卫生管理条例", ((TextView) view.findViewById(R.id.law_view_title)).getText().toString());
		assertTrue(parts.getAdapter().getCount() > 0);
	}
}

package cn.com.pelrara.publicinspect.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Law search as a user does it: on the law screen type a keyword and press search; the search
 * screen finds, in the local law tables, the law whose articles contain the keyword and counts
 * its matching articles. Expanding the law shows the matching article.
 */
@RunWith(RobolectricTestRunner.class)
public class LawSearchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void seedLawTables() {
		SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
		db.execSQL("create table if not exists LawDicType (LawTypeID integer, LawTypeCode text, LawTypeName text, SeniorID integer, LawLevelID integer)");
		db.execSQL("create table if not exists LawDicItem (LawItemID integer, LawTypeID integer, ArticleCode text, ArticleContent text, "
				+ "ClauseCode text, ClauseContent text, ItemCode text, ItemContent text)");
		db.execSQL("delete from LawDicType");
		db.execSQL("delete from LawDicItem");
		String type = "insert into LawDicType values (?,?,?,?,?)";
		db.execSQL(type, new Object[] { 901, "90", "城市管理", 0, 3 });
		db.execSQL(type, new Object[] { 902, "9001", "城市市容和环境卫生管理条例", 901, 4 });
		db.execSQL(type, new Object[] { 903, "9002", "城市道路管理条例", 901, 4 });
		String item = "insert into LawDicItem values (?,?,?,?,?,?,?,?)";
		db.execSQL(item, new Object[] { 1, 902, "01", "任何单位和个人不得擅自占道经营。", "00", "", "00", "" });
		db.execSQL(item, new Object[] { 2, 902, "02", "禁止在建筑物外搭建遮阳篷。", "00", "", "00", "" });
		db.execSQL(item, new Object[] { 3, 903, "01", "城市道路的养护由市政部门负责。", "00", "", "00", "" });
	}

	@Test
	public void keywordFindsTheLawAndItsArticle() {
		LawActivity law = Robolectric.buildActivity(LawActivity.class, new Intent(app, LawActivity.class)).setup().get();
		((EditText) law.findViewById(R.id.law_menu_search_text)).setText("占道");
		((Button) law.findViewById(R.id.law_menu_search_btn)).performClick();

		Intent next = shadowOf(law).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LawSearchActivity.class.getName(), next.getComponent().getClassName());
		LawSearchActivity search = Robolectric.buildActivity(LawSearchActivity.class, next).setup().get();

		TextView stat = (TextView) search.findViewById(R.id.law_search_statinfo);
		assertEquals(View.VISIBLE, stat.getVisibility());
		assertEquals("满足搜索条件的结果：条例1个，款项1项", stat.getText().toString());
		ListView list = (ListView) search.findViewById(R.id.law_search_list);
		assertEquals(1, list.getAdapter().getCount());
		LawItemBO found = (LawItemBO) list.getAdapter().getItem(0);
		assertEquals("城市市容和环境卫生管理条例", found.getName());
		assertEquals(1, found.getSearchChildCount());

		// Expanding the law through its row shows the matching article under it.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.law_search_list_item_stretchima_rlt).performClick();
		assertEquals(2, list.getAdapter().getCount());
		LawItemBO article = (LawItemBO) list.getAdapter().getItem(1);
		assertTrue(article.getName(), article.getName().contains("擅自占道经营"));
	}
}

/*
 * Robolectric tests that open the news, ranking, hotline and city-choice screens the way the app
 * reaches them, and check what they show against a local back end. setUp starts a fresh back end
 * for each test and points the media URL property at it. It then saves a person with PHONE, so
 * screens that read the stored person find 张三. tearDown stops the server and clears the property.
 * Back-end state is checked directly through news1, which calls getPublicNews on the server rather
 * than reading the app's views.
 */
package cn.com.pelrara.publicinspect.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;
import cn.com.pelrara.publicinspect.widget.StepLoadListViewNoScroll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * News (list → detail with its comments, like), the citizen ranking and the hotline list, each
 * opened as the app opens it, against the local back end.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndUsersTest {
    /**
     * Number of rows the 城管发布 list must show once loaded.
     */
    private static final int NEWS_OF_TYPE_0 = 3;
    /**
     * The ranking test expects this number's holder in first place with 120 points.
     */
    private static final String PHONE = "13800000001"; // 张三, rank 1 in the seed
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before the next line, because the media property is built
        // from its URL.
        server = JobTestSupport.startBackend();
        // Cleared again in tearDown so the value does not reach other test classes.
        System.setProperty("pelrara.media.url", server.getUrl() + "/MediaRoot/");
        InfoPersonalBO user = new InfoPersonalBO();
        user.setName("张三");
        user.setTelPhone(PHONE);
        // Saved before any screen opens, so every screen in these tests starts with this person
        // already stored.
        new InfoPersonalDAO().saveInfoPerson(user);
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
        System.clearProperty("pelrara.media.url");
    }

    @Test
    public void readsNewsAndItsCommentsThenLikesIt() throws Exception {
        // The catalogue entry is resolved to the intent the app would start, then opened as an
        // activity.
        final NewsListActivity list = JobTestSupport.open(JobTestSupport.fromCatalogue("城管发布"));
        final ListView rows = ((StepLoadListView) list.findViewById(R.id.news_list_listview)).getListView();
        // Loading is asynchronous, so the wait needs both an adapter and at least one laid-out row
        // before any child can be read.
        BackgroundWork.until(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals(NEWS_OF_TYPE_0, rows.getAdapter().getCount());

        android.view.View first = rows.getChildAt(0);
        assertEquals("城市管理条例修订公开征求意见", ((TextView) first.findViewById(R.id.info_news_list_title)).getText().toString());
        // The tap only records the started intent; nextStarted fetches it and open() builds the
        // detail screen from it.
        JobTestSupport.tap(first);
        Intent open = JobTestSupport.nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());

        final NewsDetailActivity detail = JobTestSupport.open(open);
        assertEquals("城市管理条例修订公开征求意见", ((TextView) detail.findViewById(R.id.info_views_head_title)).getText().toString());
        final ListView comments = ((StepLoadListViewNoScroll) detail.findViewById(R.id.comments_list_listview)).getListView();
        // Opening the detail also tells the server the item was read. Each poll re-queries the
        // back end through readCount until RC reaches 16, so the comment adapter and the counted
        // read are both in place.
        BackgroundWork.until(() -> comments.getAdapter() != null && readCount() == 16);
        assertEquals(1, comments.getAdapter().getCount());
        assertEquals(16, readCount()); // the read was counted

        JobTestSupport.tap(detail.findViewById(R.id.news_good_info_button));
        // The like request runs in the background; the label text is the signal that the reply was
        // applied.
        BackgroundWork.until(() -> "赞(3)".equals(((TextView) detail.findViewById(R.id.news_good_info_button)).getText().toString()));
        assertEquals("赞(3)", ((TextView) detail.findViewById(R.id.news_good_info_button)).getText().toString());
        assertEquals("赞+1", ShadowToast.getTextOfLatestToast());
        // GC on the server must agree with the label's 3, so a label updated only on the client
        // would fail here.
        assertEquals(3, ((Number) news1().get("GC")).intValue());
        // the comment bar stays hidden on a news item (NewsDetailActivity hides it)
    }

    @Test
    public void rankingShowsUsersByMarkAndMyPlace() throws Exception {
        final UserListActivity ranking = JobTestSupport.open(JobTestSupport.fromCatalogue("积分排行榜"));
        final ListView rows = ((StepLoadListView) ranking.findViewById(R.id.user_list_listview)).getListView();
        final TextView mine = (TextView) ranking.findViewById(R.id.user_mark_prompt);
        // Rows and the own-place prompt fill separately, so the prompt's 您排在 prefix is awaited as
        // well as the adapter.
        BackgroundWork.until(() -> rows.getAdapter() != null && mine.getText().toString().startsWith("您排在"));
        assertEquals(2, rows.getAdapter().getCount());
        // The adapter can report its count before the children are laid out, hence a second wait
        // before getChildAt(1).
        BackgroundWork.until(() -> rows.getChildCount() >= 2);
        android.view.View second = rows.getChildAt(1);
        // Expected masking: the name keeps its first character plus "*" (李四 becomes 李*), and the
        // phone keeps its first three and last four digits (13800000002 becomes 138****0002).
        assertEquals("第2名        李*", ((TextView) second.findViewById(R.id.choose_location_item_name)).getText().toString());
        assertEquals("手机号：138****0002    积分：80", ((TextView) second.findViewById(R.id.choose_location_item_address)).getText().toString());
        assertEquals("您排在第1名,拥有积分120分。", mine.getText().toString());
    }

    @Test
    public void tappingAHotlineOpensTheDialer() throws Exception {
        // the start-up's basic data stage stores the city's hotlines from publicLogin
        HomeActivity home = JobTestSupport.launch();
        // Navigation starts only after the hotline list exists under this shared-preference key.
        BackgroundWork.until(() -> SharedPrefTool.getValueList(SPKeys.SP_CITY_ODATA_DAIL, "OfficialDataDail") != null);
        // 电话查询 is in 便民服务's catalogue (MoreActivity), opened from the home page
        JobTestSupport.tap(JobTestSupport.text(home.findViewById(R.id.home_report_xgView), "便民服务"));
        MoreActivity services = JobTestSupport.open(JobTestSupport.nextStarted());
        // The grid holding 电话查询 sits in the second row (index 1) of the 便民服务 list, so the test
        // depends on that catalogue order.
        AdapterView<?> items = (AdapterView<?>) ((ListView) services.findViewById(R.id.v2_more_list)).getChildAt(1).findViewById(R.id.motr_classes_listview_gridview);
        // The 电话查询 label's parent is its grid cell; that cell's index among the grid's children is
        // the row to tap.
        JobTestSupport.tapRow(items, items.indexOfChild((View) JobTestSupport.text(items, "电话查询").getParent()));
        Intent open = JobTestSupport.nextStarted();
        Activity tel = JobTestSupport.open(open);
        ListView rows = (ListView) tel.findViewById(R.id.tel_list);
        // The phone icon of the second hotline row is tapped; the dial intent it starts must carry
        // tel:12345.
        JobTestSupport.tap(rows.getChildAt(1).findViewById(R.id.cg_tel_pic));
        Intent dial = JobTestSupport.nextStarted();
        assertEquals("tel:12345", dial.getDataString());
    }

    @Test
    public void switchingCityFetchesItsConfigAndAnnouncesIt() throws Exception {
        List<ChooseCityActivity.CityBo> cities = new ArrayList<ChooseCityActivity.CityBo>();
        cities.add(city("180", "宁波市", "", "2"));
        cities.add(city("153", "杭州市", "", "2"));
        // The static list replaces whatever cities were configured, so the choose screen lists
        // just these two.
        SysConfig.supportedCityList = cities;
        SysConfig.setNowcitycode("153"); // in 杭州, switching to 宁波 (the city the back end configures)
        // The app's services are bound before the activity is built.
        JobTestSupport.bindAppServices();
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ListView rows = (ListView) choose.findViewById(R.id.choose_city_list);
        // at stays -1 if no row carries code 180. The loop has no break, so the last matching row
        // wins. Rows that are not CityBo are skipped.
        int at = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ChooseCityActivity.CityBo && "180".equals(((ChooseCityActivity.CityBo) item).getCityCode())) {
                at = i;
            }
        }
        JobTestSupport.tapRow(rows, at);
        // The screen finishes only after the switch has run, so finishing marks the end of the
        // fetch.
        BackgroundWork.until(() -> choose.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must be the end-of-switch one, carrying the chosen city as a
        // serializable extra.
        Intent end = sent.get(sent.size() - 1);
        assertEquals(ChooseCityActivity.GET_CITY_END, end.getAction());
        assertEquals("宁波市", ((ChooseCityActivity.CityBo) end.getSerializableExtra("city")).getCityName());
    }

    /**
     * Builds a city entry for the supported list; the tests pass an empty senior code and grade
     * "2".
     */
    private static ChooseCityActivity.CityBo city(String code, String name, String senior, String grade) {
        ChooseCityActivity.CityBo c = new ChooseCityActivity.CityBo(code, name);
        c.setSeniorCode(senior);
        c.setAreaGrade(grade);
        return c;
    }

    /**
     * Read count of item 1 as the server now holds it; a missing item gives a
     * NullPointerException, because news1 returns null.
     */
    private int readCount() {
        return ((Number) news1().get("RC")).intValue();
    }

    /**
     * Asks the back end for type "1" news with the server's own URL and returns the first row
     * whose NID is 1, or null if none matches.
     */
    private Map<String, Object> news1() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("newsTypeID", "1");
        for (Map<String, Object> n : server.getBackend().call("getPublicNews", p, server.getUrl()).rows) {
            if (((Number) n.get("NID")).intValue() == 1) {
                return n;
            }
        }
        return null;
    }
}

package cn.com.pelrara.publicinspect.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.im.socketlibrary.bean.Group;
import cn.com.im.socketlibrary.bean.User;
import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.LoginActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.im.IMChatActivity;
import cn.com.pelrara.publicinspect.im.dao.GroupDAO;
import cn.com.pelrara.publicinspect.im.group.GroupInfoActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.volunteer.activity.VolActBO;
import cn.com.pelrara.publicinspect.volunteer.activity.VolActCommActivity;
import cn.com.pelrara.publicinspect.volunteer.activity.VolActDAO;
import cn.com.pelrara.publicinspect.volunteer.activity.VolActDetailActivity;
import cn.com.pelrara.publicinspect.volunteer.activity.VolactListActivity;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * An approved volunteer of the seed logs in and in city 153 opens the volunteers of their type (an applicant still waiting is not
 * among them) from the catalogue and one of them to
 * chat: the detail screen hands the volunteer to the IM chat screen. A group's 邀请 lists the
 * volunteers of the type browsed before (read from the device's table).
 *
 * A volunteer opens the activity list, taps the activity, joins it, likes it and writes a
 * comment; the server keeps all three, so the activity read again shows one joined, one like and
 * one comment.
 */
@RunWith(RobolectricTestRunner.class)
public class VolunteerActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = JobTestSupport.startBackend();
		InfoPersonalBO user = new InfoPersonalBO();
		user.setId(1);
		user.setName("张三");
		user.setTelPhone("13800000001");
		new InfoPersonalDAO().saveInfoPerson(user);
	}

	@After
	public void tearDown() {
		JobTestSupport.stopBackend(server);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String waitForToast() throws Exception {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void volunteerJoinsLikesAndComments() throws Exception {
		VolactListActivity list = Robolectric.buildActivity(VolactListActivity.class,
				new Intent(app, VolactListActivity.class)).setup().get();
		final ListView rows = ((StepLoadListView) list.findViewById(R.id.news_list_listview)).getListView();
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		View row = JobTestSupport.shownRow(rows, 0);
		JobTestSupport.tap(row);
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		assertNotNull(toDetail);

		VolActDetailActivity detail = Robolectric.buildActivity(VolActDetailActivity.class, toDetail).setup().get();
		assertEquals("社区环境清洁日", ((TextView) detail.findViewById(R.id.volact_detail_name)).getText().toString());
		ShadowToast.reset();
		JobTestSupport.tap(detail.findViewById(R.id.volact_detail_join));
		assertEquals("报名成功！", waitForToast());
		assertEquals("已报名", ((TextView) detail.findViewById(R.id.volact_detail_join)).getText().toString());
		ShadowToast.reset();
		JobTestSupport.tap(detail.findViewById(R.id.volact_detail_likell));
		assertEquals("点赞成功！", waitForToast());
		assertEquals("1", ((TextView) detail.findViewById(R.id.volact_detail_likenum)).getText().toString());

		JobTestSupport.tap(detail.findViewById(R.id.volact_detail_toComment));
		Intent toComment = shadowOf(detail).getNextStartedActivity();
		VolActCommActivity comment = Robolectric.buildActivity(VolActCommActivity.class, toComment).setup().get();
		((EditText) comment.findViewById(R.id.publicpoi_comment_desc)).setText("活动组织得很好，下次还来");
		ShadowToast.reset();
		JobTestSupport.tap(comment.findViewById(R.id.publicpoi_comment_button));
		assertEquals("反馈发送成功", waitForToast());

		VolActBO stored = VolActDAO.getActDetailFromServivce(1);
		assertEquals(1, stored.getJoinPeopleNum());
		assertEquals(1, stored.getLikeNum());
		assertEquals(1, stored.getCommNum());

		// the next visit: the list read again shows the activity as joined
		VolactListActivity again = Robolectric.buildActivity(VolactListActivity.class,
				new Intent(app, VolactListActivity.class)).setup().get();
		final ListView rowsAgain = ((StepLoadListView) again.findViewById(R.id.news_list_listview)).getListView();
		waitFor(() -> rowsAgain.getAdapter() != null && rowsAgain.getAdapter().getCount() > 0);
		JobTestSupport.tap(JobTestSupport.shownRow(rowsAgain, 0));
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		VolActDetailActivity revisit = Robolectric.buildActivity(VolActDetailActivity.class,
				shadowOf(again).getNextStartedActivity()).setup().get();
		assertEquals("已报名", ((TextView) revisit.findViewById(R.id.volact_detail_join)).getText().toString());
	}

	/** The volunteers of a type (their list as the list screen shows it). */
	private static ListView volunteers(VolunteerListActivity screen) throws Exception {
		final ListView rows = (ListView) screen.findViewById(R.id.volunteer_list);
		waitFor(() -> rows.getAdapter() != null);
		return rows;
	}

	private static boolean lists(ListView rows, String name) {
		return count(rows, name) > 0;
	}

	private static int count(ListView rows, String name) {
		int found = 0;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof UserBO && name.equals(((UserBO) item).getUserName())) {
				found++;
			}
		}
		return found;
	}

	@Test
	public void inviteToAGroupListsTheVolunteersOfTheTypeBrowsedBefore() throws Exception {
		// the launcher's first step puts the app's database in place (the volunteers kept on the device)
		LoginActivity.initAssets();
		assertTrue(lists(volunteers(Robolectric.buildActivity(VolunteerListActivity.class,
				new Intent(app, VolunteerListActivity.class).putExtra("volTypeID", 2)).setup().get()), "李四"));
		// 李四 changes his details; opened again, the list shows him once, not also as kept before
		Thread.sleep(5);
		Map<String, String> edit = new HashMap<String, String>();
		edit.put("cellPhone", "13800000002");
		edit.put("password", "654321");
		edit.put("personName", "李四");
		server.getBackend().call("publicNewUser", edit, server.getUrl());
		ListView again = volunteers(Robolectric.buildActivity(VolunteerListActivity.class,
				new Intent(app, VolunteerListActivity.class).putExtra("volTypeID", 2)).setup().get());
		assertEquals(1, count(again, "李四"));
		// 张三's group with 李四: its info screen's 邀请 opens the chooser, which reads the kept volunteers
		Group group = new Group();
		group.setID("g1");
		group.setName("张三、李四");
		group.setCreateID("1");
		group.setUsers(Arrays.asList(new User("1", "张三"), new User("2", "李四")));
		GroupDAO.addGroup(group);
		GroupInfoActivity info = JobTestSupport.open(new Intent(app, GroupInfoActivity.class).putExtra("GroupID", "g1"));
		View invite = ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) info.findViewById(R.id.llt_groupMember))
				.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(2);
		assertEquals("邀请", ((TextView) invite.findViewById(R.id.tv_member)).getText().toString());
		JobTestSupport.tap(invite);
		VolunteerListActivity chooser = JobTestSupport.open(JobTestSupport.nextStarted());
		assertTrue(lists(volunteers(chooser), "李四"));
	}

	@Test
	public void volunteerOfCity153OpensAVolunteerFromTheCatalogueAndStartsAChat() throws Exception {
		// a newcomer whose application for both types still waits
		InfoPersonalBO newcomer = new InfoPersonalBO();
		newcomer.setName("新人");
		newcomer.setTelPhone("13800000009");
		newcomer.setVolTypes("1,2");
		InfoPersonalDAO.setNewUserToServer(newcomer);
		// 张三, a volunteer of both types whom the city office approved, logs in
		JobTestSupport.logIn(JobTestSupport.launch(), "13800000001", "123456");
		SysConfig.setNowcitycode("153"); // its catalogue has the volunteer groups, open to their volunteers
		VolunteerListActivity list = JobTestSupport.open(JobTestSupport.fromCatalogue("志愿者"));
		final ListView rows = (ListView) list.findViewById(R.id.volunteer_list);
		waitFor(() -> rows.getAdapter() != null);
		assertFalse(lists(rows, "新人"));
		int position = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof UserBO && "李四".equals(((UserBO) item).getUserName())) {
				position = i;
			}
		}
		JobTestSupport.tapRow(rows, position);
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		assertNotNull(toDetail);

		VolunteerDetailActivity detail = Robolectric.buildActivity(VolunteerDetailActivity.class, toDetail).setup().get();
		assertEquals("13800000002", ((TextView) detail.findViewById(R.id.contact_detail_phonenum)).getText().toString());
		JobTestSupport.tap(detail.findViewById(R.id.contact_im));
		Intent toChat = shadowOf(detail).getNextStartedActivity();
		assertEquals(IMChatActivity.class.getName(), toChat.getComponent().getClassName());
		ArrayList<User> receivers = (ArrayList<User>) toChat.getSerializableExtra("ReceiveList");
		assertEquals(1, receivers.size());
		assertEquals("2", receivers.get(0).getID());
	}
}

/*
 * Runs the survey flow from the list screen to submission against the test backend, with a citizen
 * saved locally in setUp so the screens have a phone number to send. openVoteFromList carries the
 * single listed survey through its detail screen into VoteActivity and waits until the first
 * question page is drawn. choose and fill act on whichever page the vote frame currently shows,
 * and the tests move between pages with the next button before pressing submit. Results are read
 * back through SurveyDAO for the same phone. IS_TAKE_PART reads 0 after a successful submission
 * and 1 when the submission was blocked. voteAtFillInPage seeds an extra question and its blanks
 * into the backend before the screens open.
 */
package cn.com.pelrara.publicinspect.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.SeedRows;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.vote.VoteActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A logged-in citizen opens the survey list, opens the survey, takes part, picks one answer per
 * question page and submits; the server keeps the answers, and the vote screen turns into the
 * result view. A page left unanswered blocks the submission, and so does a fill-in question with
 * a blank left empty.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyVoteTest {
	/**
	 * The same number is saved as the citizen's phone and used for every result query, so the
	 * queries see this citizen's answers.
	 */
	private static final String PHONE = "13800000001";
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = JobTestSupport.startBackend();
		InfoPersonalBO user = new InfoPersonalBO();
		user.setName("张三");
		user.setTelPhone(PHONE);
		// Saved before any screen opens, so every screen in the flow finds this user already
		// present.
		new InfoPersonalDAO().saveInfoPerson(user);
	}

	@After
	public void tearDown() {
		JobTestSupport.stopBackend(server);
	}

	/**
	 * Checks the condition, then sleeps 50 ms and idles the main looper so that posted results
	 * reach the views, for up to 20 seconds. It returns quietly on timeout, and the assertion that
	 * follows is what fails.
	 */
	private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private VoteActivity openVoteFromList() throws Exception {
		MySurVeyActivity list = Robolectric.buildActivity(MySurVeyActivity.class,
				new Intent(app, MySurVeyActivity.class)).setup().get();
		// The adapter is read once. The lambda keeps checking this same instance as rows arrive.
		final MySurVeyListAdapter adapter = list.adapter;
		waitFor(() -> adapter.getCount() > 0);
		// Exactly one survey is listed, so row 0 is the one the rest of the flow uses.
		assertEquals(1, adapter.getCount());
		View row = JobTestSupport.shownRow(((StepLoadListView) list.findViewById(R.id.survey_list_listview)).getListView(), 0);
		assertEquals("市容环境满意度调查", ((TextView) row.findViewById(R.id.title)).getText().toString());
		JobTestSupport.tap(row.findViewById(R.id.case_list_detail_click));
		// Robolectric only records this intent, so it is built into the detail screen on the next
		// line.
		Intent toDetail = shadowOf(list).getNextStartedActivity();

		MySurVeyDetailActivity detail = Robolectric.buildActivity(MySurVeyDetailActivity.class, toDetail).setup().get();
		assertEquals("请为本市市容环境打分",
				((TextView) detail.findViewById(R.id.survey_contents)).getText().toString());
		JobTestSupport.tap(detail.findViewById(R.id.survey_partin_btn));
		Intent toVote = shadowOf(detail).getNextStartedActivity();
		assertNotNull(toVote);
		final VoteActivity vote = Robolectric.buildActivity(VoteActivity.class, toVote).setup().get();
		final FrameLayout page = (FrameLayout) vote.findViewById(R.id.vote_content_frame);
		// Questions load in the background. A child in the frame means the first page is on
		// screen.
		waitFor(() -> page.getChildCount() > 0);
		// Before voting, the submit button is visible. The success test later checks that it has
		// turned GONE.
		assertEquals(View.VISIBLE, vote.findViewById(R.id.vote_title_right_btn).getVisibility());
		return vote;
	}

	/** Presses the choice button of row {@code index} on the page shown. */
	private void choose(VoteActivity vote, int index) {
		FrameLayout frame = (FrameLayout) vote.findViewById(R.id.vote_content_frame);
		// The frame holds only the page currently shown, so child 0 is the current question's
		// view.
		ListView items = (ListView) frame.getChildAt(0).findViewById(R.id.vote_list);
		View row = JobTestSupport.shownRow(items, index);
		JobTestSupport.tap(row.findViewById(R.id.vote_single_item_votebtn));
	}

	@Test
	public void answersReachTheServer() throws Exception {
		VoteActivity vote = openVoteFromList();
		choose(vote, 0);
		JobTestSupport.tap(vote.findViewById(R.id.vote_next_page));
		choose(vote, 1);
		JobTestSupport.tap(vote.findViewById(R.id.vote_title_right_btn));
		// The submission returns off the main thread, and the toast marks its end.
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals("投票成功,感谢您的参与和支持", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, vote.findViewById(R.id.vote_title_right_btn).getVisibility());
		// the server now counts the citizen's choice and knows he took part
		Map<String, Object> info = SurveyDAO.getPublicSurveyInfo(PHONE, 1, null);
		List<SurveyQuestionBO> questions = (List<SurveyQuestionBO>) info.get(SurveyDAO.SURVEY_INFO);
		// The first question's first item, chosen on page one, now counts one vote.
		assertEquals(1, questions.get(0).getItemList().get(0).getNum());
		assertEquals(0, (int) (Integer) info.get(SurveyDAO.IS_TAKE_PART));
	}

	@Test
	public void unansweredPageBlocksSubmission() throws Exception {
		VoteActivity vote = openVoteFromList();
		choose(vote, 0);
		// Only page one is answered when submit is pressed, so the check stops at question 2 and
		// nothing is sent.
		JobTestSupport.tap(vote.findViewById(R.id.vote_title_right_btn));

		assertEquals("您还有第2题没有作答，不能提交...", ShadowToast.getTextOfLatestToast());
		// 1 means nothing reached the server: the citizen has still not taken part.
		assertEquals(1, (int) (Integer) SurveyDAO.getPublicSurveyInfo(PHONE, 1, null).get(SurveyDAO.IS_TAKE_PART));
	}

	/**
	 * The vote with a fill-in question of these blanks as its third page, the first two answered
	 * and that page shown.
	 */
	private VoteActivity voteAtFillInPage(String... blanks) throws Exception {
		// Seeded before the list opens, so the survey the screens load already includes this
		// question.
		SeedRows.add(server, "questions", "QID", 3, "SID", 1, "QN", "您有什么建议？", "QT", 3, "QO", 3);
		for (int i = 0; i < blanks.length; i++) {
			// One item per blank, with ids from 5 upward and IO numbered from 1. Two blanks give
			// items 5 and 6 with IO 1 and 2.
			SeedRows.add(server, "items", "IID", 5 + i, "QID", 3, "ITN", blanks[i], "IO", i + 1, "PIC", "");
		}
		VoteActivity vote = openVoteFromList();
		choose(vote, 0);
		JobTestSupport.tap(vote.findViewById(R.id.vote_next_page));
		choose(vote, 1);
		// The second next-page tap shows the seeded question as page three.
		JobTestSupport.tap(vote.findViewById(R.id.vote_next_page));
		return vote;
	}

	/** Types the answer into blank {@code index} of the page shown. */
	private static void fill(VoteActivity vote, int index, String answer) {
		FrameLayout frame = (FrameLayout) vote.findViewById(R.id.vote_content_frame);
		// The blank's index is its row position in the page's list.
		ListView blanks = (ListView) frame.getChildAt(0).findViewById(R.id.vote_list);
		((EditText) JobTestSupport.shownRow(blanks, index).findViewById(R.id.vote_fill_blank_answer)).setText(answer);
	}

	@Test
	public void fillInQuestionWithAnEmptyBlankBlocksSubmission() throws Exception {
		VoteActivity vote = voteAtFillInPage("建议一", "建议二");
		fill(vote, 0, "多设垃圾桶");
		// The second blank stays empty, and the check reports this as question 3 left unanswered.
		JobTestSupport.tap(vote.findViewById(R.id.vote_title_right_btn));

		assertEquals("您还有第3题没有作答，不能提交...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, (int) (Integer) SurveyDAO.getPublicSurveyInfo(PHONE, 1, null).get(SurveyDAO.IS_TAKE_PART));
	}

	@Test
	public void fillInAnswersWithMarkupCharactersAndCommasAreKeptInTheirBlanks() throws Exception {
		VoteActivity vote = voteAtFillInPage("建议一", "建议二");
		// The comma typed here is ASCII, and the stored answer comes back with a full-width comma,
		// while < and & come back unchanged.
		fill(vote, 0, "垃圾桶<50米, 多设座椅");
		fill(vote, 1, "路灯 & 绿化");
		JobTestSupport.tap(vote.findViewById(R.id.vote_title_right_btn));
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals("投票成功,感谢您的参与和支持", ShadowToast.getTextOfLatestToast());
		Map<String, Object> info = SurveyDAO.getPublicSurveyInfo(PHONE, 1, null);
		assertEquals(0, (int) (Integer) info.get(SurveyDAO.IS_TAKE_PART));
		// Index 2 is the seeded third question, and its items hold the answers in blank order.
		List<SurveyItemBO> blanks = ((List<SurveyQuestionBO>) info.get(SurveyDAO.SURVEY_INFO)).get(2).getItemList();
		assertEquals("垃圾桶<50米， 多设座椅", blanks.get(0).getContent());
		assertEquals("路灯 & 绿化", blanks.get(1).getContent());
	}
}

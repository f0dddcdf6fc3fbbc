/*
 * Checks that feedback typed by a known user is sent to the city server and stored there as a
 * suggestion. setUp saves a user with a phone number through InfoPersonalDAO before the screen is
 * built, so the screen has a sender to attach. The test types the text, taps send, runs the main
 * looper until the screen finishes or 20 seconds pass, then checks the success toast and reads
 * back the reports stored under that phone number.
 */
package cn.com.pelrara.publicinspect.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.mycase.CaseDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A logged-in user's feedback reaches the city server as a suggestion (report type 3). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * The same number is saved as the user's phone in setUp and used at the end to look up the
     * reports filed by that user.
     */
    private static final String PHONE = "13800000088";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
        InfoPersonalBO user = new InfoPersonalBO();
        user.setName("李四");
        user.setTelPhone(PHONE);
        new InfoPersonalDAO().saveInfoPerson(user);
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void feedbackIsSentAsSuggestion() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("希望增加夜间模式");
        JobTestSupport.tap(activity.findViewById(R.id.feedback_send));

        // Idling the main looper runs the callbacks posted by the send, and the 50 ms sleep gives
        // the request time to progress; 20000 ms allows about 400 rounds before giving up.
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("反馈发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The reports filed under PHONE are fetched from the back end; exactly one shows a single
        // send produced a single stored report with the typed content.
        List<PublicReportBO> mine = CaseDAO.getReportListData(1, CaseDAO.BUFFER_NUM, 0, PHONE);
        assertEquals(1, mine.size());
        assertEquals("希望增加夜间模式", mine.get(0).getContent());
        assertEquals(3, mine.get(0).getTypeID());
    }
}

package cn.com.pelrara.publicinspect.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.pelrara.backend.BackendServer;
import cn.com.pelrara.backend.BackgroundWork;
import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.mycase.CaseDAO;
import cn.com.pelrara.publicinspect.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspect.report.util.ReportRecord;
import cn.com.pelrara.publicinspect.report.util.ReportUtil;
import cn.com.pelrara.publicinspect.util.GpsCoordUtil;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A report reaches the server but its second photo does not (the camera had not written it yet, so
 * the server refuses an empty file): the citizen's case list offers it for 重发, the kept report still
 * holds the place the citizen chose, and the resend delivers that photo to the same case.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportResendTest {
    private static final String PHONE = "13800000078";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startBackend();
        JobTestSupport.reporter(PHONE);
    }

    @After
    public void tearDown() {
        JobTestSupport.stopBackend(server);
    }

    @Test
    public void resendAfterAFailedPhotoUploadKeepsItsPlace() throws Exception {
        File taken = JobTestSupport.cameraPhoto("20240102120000.jpg");
        File photo = new File(taken.getParentFile(), "20240102120100.jpg");
        new FileOutputStream(photo).close();

        ReportActivity report = JobTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("item", 1).putExtra("pageType", 1).putExtra("title", "问题上报"));
        ((EditText) report.findViewById(R.id.report_desc)).setText("井盖松动");
        // the report screen filled in as ReportActivityTest does (the gallery's last tile opens the picker)
        JobTestSupport.tap(report.findViewById(R.id.rb_report_type1));
        for (File f : new File[] { taken, photo }) {
            AdapterView<?> gallery = (AdapterView<?>) report.findViewById(R.id.media_gallery);
            JobTestSupport.tapRow(gallery, gallery.getCount() - 1);
            JobTestSupport.tap(report.findViewById(R.id.tool_photo));
            JobTestSupport.answer(report, ReportUtil.ADD_PHOTO, new Intent().setData(Uri.fromFile(f)));
        }
        JobTestSupport.tap(report.findViewById(R.id.locationLL));
        JobTestSupport.tap(report.findViewById(R.id.edit_location));
        JobTestSupport.answer(report, ReportUtil.REQUEST_LOCATE, new Intent().putExtra("latitude", 29.87).putExtra("longtitude", 121.55)
                .putExtra("addressDesc", "中山东路1号").putExtra("district", "海曙区").putExtra("street", "中山东路"));
        JobTestSupport.tap(report.findViewById(R.id.btn_report));
        confirm();
        // the record file is rewritten as each photo goes, so it is read once per look
        BackgroundWork.until(() -> {
            List<PublicReportBO> records = new ReportRecord().getRecords();
            return !records.isEmpty() && records.get(0).getPhotoList().size() > 1
                    && records.get(0).getPhotoList().get(1).getStage() == 10;
        });
        assertEquals(1, sent().size());
        PublicReportBO kept = new ReportRecord().getRecords().get(0);
        assertEquals(29.87, kept.getLatitude() / 1E6, 1E-9);
        assertEquals(121.55, kept.getLongitude() / 1E6, 1E-9);

        // the camera has written the second photo now; 重发 from the case list
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        MyCaseHistroyActivity cases = JobTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), MyCaseHistroyActivity.class));
        ListView list = ((StepLoadListView) cases.findViewById(R.id.case_list_listview)).getListView();
        BackgroundWork.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(kept.getUniqueID(), ((PublicReportBO) list.getAdapter().getItem(0)).getUniqueID());
        JobTestSupport.tap(list.getChildAt(0).findViewById(R.id.retry_send1));
        confirm();
        BackgroundWork.until(() -> new ReportRecord().getRecord(kept.getUniqueID()) == null);

        List<PublicReportBO> mine = sent();
        assertEquals(1, mine.size());
        assertEquals(2, mine.get(0).getPhotoList().size());
        double[] bd09 = GpsCoordUtil.gcj02_To_Bd09(29.87, 121.55);
        assertEquals(bd09[0], mine.get(0).getLatitude() / 1E6, 1E-9);
        assertEquals(bd09[1], mine.get(0).getLongitude() / 1E6, 1E-9);
    }

    private static List<PublicReportBO> sent() {
        return CaseDAO.getReportListData(1, CaseDAO.BUFFER_NUM, 0, PHONE);
    }


    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no confirmation", dialog);
        // a dialog's window is not laid out under Robolectric, so its button is clicked directly
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

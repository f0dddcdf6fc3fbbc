/*
 * Runs the screen where a user writes and submits a report, complaint, message or
 * point-of-interest entry; which of these it is comes from the pageType extra, and that choice
 * sets the visible widgets, the success text and the validation rules. One PublicReportBO in the
 * report field is shared by every handler: the location picker, the last fix from the locate
 * service, media results arriving in onActivityResult and the gallery context menu all write into
 * it, and onSaveInstanceState with initDataAndConfig carry it across recreation. Submitting goes
 * from validateInput through one or more confirmation dialogs to checkFilesAndReport and onReport,
 * which stamps person and ID fields, shows a cancellable progress dialog and passes the report to
 * ReportDAO.reportALL. The outcome returns as a broadcast to the receiver registered in onCreate
 * and unregistered in onDestroy.
 */
package cn.com.pelrara.publicinspect.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.AddressPickerData;
import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.LoginDao;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.generalsearch.LocateService;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.ningbo.amap.AMapChooseLocationActivity;
import cn.com.pelrara.publicinspect.report.adapter.MediaAdapter;
import cn.com.pelrara.publicinspect.report.util.ReportUtil;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.MessageBox;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Format;
import cn.com.pelrara.publicinspect.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspect.widget.GridRadioButtonGroup;
import cn.com.pelrara.publicinspect.widget.SwitchButton;
import cn.com.pelrara.publicinspect.widget.XGridView;
import cn.com.pelrara.publicinspect.widget.bottomselector.BaseBO;
import cn.com.pelrara.publicinspect.widget.bottomselector.BottomDialog;
import cn.com.pelrara.publicinspect.widget.bottomselector.OnAddressSelectedListener;
import cn.com.pelrara.publicinspect.widget.datetimepicker.WheelMain;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/** 
 * <pre>功能描述:上报模块activity</pre> 
 */
public class ReportActivity extends BaseActivity implements
        View.OnClickListener, OnAddressSelectedListener {
    // ----------------------------------------------------------------------------------------
    public static final SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMD_EN.toString());

    /**
     * Prefix passed to Logger when media results or gallery clicks fail.
     */
    private String logTag = "[ReportActivity]";

    // ----------------------------------------------------------------------------------------
    EditText descEdit;
    TextView descCountText;
    ImageButton locationButton;
    ImageButton cameraButton;
    ImageButton photoButton;
    ImageButton soundRecButton;
    ImageButton soundAddButton;
    ImageButton videoRecButton;
    ImageButton videoAddButton;
    TextView locationDescText;
    RelativeLayout locationLayout;
    SwitchButton replySwitch;
    /**
     * Borrowed from HomeActivity's static field in initViews rather than created here, so it can
     * be null if that screen never set it; every use checks for null first.
     */
    public LocateService locateService;
    ViewGroup replyView;

    TextView replyTitleText;

    Button reportSubmitButton;
    XGridView mediaGallery;
    ViewGroup mediaGalleryView;
    ViewGroup locationPickerView;
    Button deleteLocationButton;
    Button editLocationButton;
    Button cancelEditLocationButton;

    private LocationManager locationManager;
    private BroadcastReceiver resultReceiver;

    ViewGroup pickerView;
    ViewGroup mediaPickerView;
    Button cancelAddMediaButton;
    ViewGroup mediaView;
    ImageButton mediaButton;

    private Spinner mainTypeSpinner;
    private Spinner subTypeSpinner;
    private RelativeLayout publicTypeLayout;
    private BottomDialog addressDialog;

    private TextView typeDescText;
    /**
     * Initialised to the current time with the China locale. The time picker below reads a fresh
     * Calendar instead of this field.
     */
    public Calendar date = Calendar.getInstance(Locale.CHINA);

    private ImageButton dateButton;

    /**
     * Holds the media helper and its own saved state, which it writes and reads in
     * onSaveInstanceState and initDataAndConfig. It must exist before initDataAndConfig runs,
     * because restoring the state calls into it.
     */
    private ReportUtil reportUtil;
    /**
     * The one report being edited. It is created or restored in initDataAndConfig, then filled in
     * by the UI, and it is also read by the broadcast receiver and the background delete thread.
     */
    private PublicReportBO report;
    /**
     * Taken from the "item" extra and written to the report as its type ID in onCreate.
     */
    private int reportType = 0;
    /**
     * Picks the layout branch in initViews, the photo and type rules in validateInput, whether an
     * empty gallery is hidden in showInfImages, and whether the GPS prompt appears in onCreate.
     * Values not handled in the initViews switch keep the layout defaults.
     */
    private int pageType = 0;// 1上报，2投诉，3留言，6兴趣点
    private String title = "";
    /**
     * Set per page in initViews and shown by the receiver when the result broadcast reports
     * success. It stays empty for page types without a branch.
     */
    private String successMessage = "";
    /**
     * Rebuilt every time showInfImages runs. The gallery click handler uses it to highlight the
     * tapped item.
     */
    private MediaAdapter mediaAdapter = null;
    /**
     * Reset to 0 when the gallery is rebuilt. It then tracks the last tapped gallery position for
     * the adapter's highlight.
     */
    private int selectedMediaPosition = 0;
    private boolean locationRequested;
    /**
     * Created anew by each onReport call. The receiver only shows a result dialog while this
     * dialog is still showing, so a result that arrives after the user pressed cancel gets no
     * dialog.
     */
    ProgressDialog progressDialog;
    private InfoPersonalDAO personalDAO = new InfoPersonalDAO();
    private InfoPersonalBO personalInfo = new InfoPersonalBO();
    /**
     * Level passed to AddressPickerData when the type picker dialog is first built. Since the
     * dialog is cached, later changes to this field have no effect.
     */
    int pickerLevel = 0;
    private LinearLayout extendInfoLayout;
    private EditText extendNameEdit;

    // ----------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before buildTitle and initViews, because both look up views by
        // ID.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        Intent intent = getIntent();
        // A missing extra falls back to 0. For pageType, 0 matches no branch of the initViews
        // switch.
        reportType = intent.getIntExtra("item", 0);
        pageType = intent.getIntExtra("pageType", 0);
        title = intent.getStringExtra("title");

        buildTitle(title, true, "");
        reportUtil = new ReportUtil();
        // Must run before anything touches report. In the lines after it, the event type, the type
        // ID and the media gallery all write to or read from the restored or new report.
        initDataAndConfig(savedInstanceState);

        // Only a positive ID is stored. The default of -1 and any zero or negative value leave the
        // report's event type as it was, which may be a value restored from saved state.
        int poiTypeID = intent.getIntExtra("poiTypeID", -1);
        if (poiTypeID > 0) {
            report.setEventTypeID("" + poiTypeID);
        }
        report.setTypeID(reportType);
        // Caches the current user's profile. submitReport reads its certificate number, while
        // onReport queries the profile again for name and phone.
        personalInfo = personalDAO.queryCurinfoPersonal();

        initViews();
        initMediaGallery();
        registerResultReceiver();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // 进行GPS检测
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Page type 3 is the message page, which carries no location. Every other page shows a
            // toast and opens the system location settings when the GPS provider is off.
            if(pageType != 3){ // 留言不进行GPS提醒
                Toast.makeText(this, Html.fromHtml(getString(R.string.location_service_gps_disabled)),
                        Toast.LENGTH_LONG).show();
                // The activity context does not need FLAG_ACTIVITY_NEW_TASK to start the settings
                // screen, but the flag opens it in its own task.
                Intent callGPSSettingsIntent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                callGPSSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callGPSSettingsIntent);
            }
        }
    }

    /**
     *
     * <pre>功能描述: 恢复或新建上报数据</pre>
     */
    protected void initDataAndConfig(Bundle savedInstanceState) {
        // Stays null on a fresh start, and also when saved state exists but holds no "reportBO"
        // entry. Either way a new empty report is made.
        Serializable rpt = null;

        if (savedInstanceState != null) {
            rpt = savedInstanceState.getSerializable("reportBO");
            reportUtil.restoreInstanceState(savedInstanceState);
        }

        // The saved report is the same Serializable that onSaveInstanceState put under "reportBO",
        // so the cast matches that writer.
        if (rpt != null) {
            report = (PublicReportBO) rpt;
        } else {
            report = new PublicReportBO();
        }
    }

    /**
     *
     * <pre>功能描述:注册广播接受者 </pre>
     */
    private void registerResultReceiver() {
        // Only the report-result action is listened for. The action string is owned by ReportDAO,
        // which sends the broadcast after reportALL finishes.
        IntentFilter lFilter = new IntentFilter();
        lFilter.addAction(ReportDAO.BROADCAST_REPORT_RESULT);

        // Anonymous receiver that captures the activity, so it must be unregistered in onDestroy.
        // Because it reads report and progressDialog at delivery time, it always sees the latest
        // submission.
        resultReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ReportDAO.BROADCAST_REPORT_RESULT.equalsIgnoreCase(action)) {
                    // Checking that the dialog is still showing tells a live upload apart from one
                    // the user cancelled: the cancel button dismisses the dialog, so no success or
                    // failure dialog is shown afterwards.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // A broadcast without the "result" extra counts as a failure.
                        boolean b = intent.getBooleanExtra("result", false);
                        if (b) {
                            new AlertDialog.Builder(ReportActivity.this)
                                    .setMessage(successMessage)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ReportActivity.this.finish();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            new AlertDialog.Builder(ReportActivity.this)
                                    .setMessage("提交失败，请重新提交！或者在我的案件中重新提交")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Resets the report's state ID to 0 so the user can
                                            // submit again from this screen, as the failure
                                            // message offers.
                                            report.setStateID(0);
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }

                    // The progress dialog's cancel button sets this flag. The check sits outside
                    // the dialog test, so a cancelled upload's record is deleted on a background
                    // thread whenever its result broadcast arrives.
                    if (report.getNeedDelete() == 1)// 取消上报后删除该数据
                    {
                        new Thread() {
                            @Override
                            public void run() {
                                ReportDAO dao = new ReportDAO();
                                dao.delReport(report);
                            }
                        }.start();
                    }
                }
            }
        };

        // Registered on the activity context with no permission. It is paired with
        // unregisterReceiver in onDestroy.
        this.registerReceiver(resultReceiver, lFilter);
    }

    /**
     * Fills the title bar of the report layout. When showBack is true, the back button finishes
     * the activity; otherwise the button is removed from the layout. extendTxt is not used here.
     */
    public void buildTitle(String txt, boolean showBack, String extendTxt) {
        TextView titleText = (TextView) findViewById(R.id.report_title_txt);
        Button returnBtn = (Button) findViewById(R.id.report_title_back);
        titleText.setText(txt);
        if (showBack) {
            returnBtn.setVisibility(View.VISIBLE);
            returnBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            returnBtn.setVisibility(View.GONE);
        }
    }
    /**
     * <pre>功能描述: 多媒体画册</pre>
     */
    private void initMediaGallery() {
        // Builds the gallery adapter before the context menu is attached. It also appends the "add
        // media" placeholder to the video list, which the delete and remove branches below refuse
        // to touch.
        showInfImages(report, R.drawable.add_album);
        // Registering and then setting a custom creation listener means the long-press menu always
        // comes from the report_media_gallery resource.
        registerForContextMenu(mediaGallery);
        this.mediaGallery
                .setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenu.ContextMenuInfo menuInfo) {
                        getMenuInflater().inflate(
                                R.menu.report_media_gallery, menu);
                    }
                });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no adapter info, this stays 0, so the action falls on the first gallery item.
        int selectedPosition = 0;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        if (info != null) {

            selectedPosition = info.position;
        }
        // The gallery shows photos first, then sounds, then videos with the placeholder last. The
        // counts turn a flat position into an index in one list. For example, with 2 photos, 1
        // sound and 1 video plus the placeholder, position 3 is video index 0 and position 4 is
        // the placeholder.
        int photoCount = report.getPhotoList().size();
        int soundCount = report.getSoundList().size();
        int videoCount = report.getVideoList().size();
        MultimediaBO vbo = null;
        switch (item.getItemId()) {
            case R.id.report_menuDeleteMedia:
                // Deleting passes the activity to ReportUtil, while removing does not. This is the
                // only difference between the two menu actions as seen here.
                if (selectedPosition < photoCount) {
                    reportUtil.deletePhoto(ReportActivity.this, report,
                            mediaGallery, selectedPosition);
                } else if (selectedPosition < photoCount + soundCount) {
                    reportUtil.deleteSound(ReportActivity.this, report,
                            mediaGallery, selectedPosition - photoCount);
                } else if (selectedPosition < photoCount + soundCount
                        + videoCount) {
                    // The index subtracts both earlier lists. With 2 photos and 1 sound, position
                    // 4 maps to video index 1.
                    vbo = report.getVideoList().get(
                            selectedPosition - photoCount - soundCount);
                    // The placeholder is a video-list entry of TYPE_DEFAULT. The break leaves the
                    // switch, so the placeholder is never passed to ReportUtil.
                    if (vbo.getType() == MultimediaBO.TYPE_DEFAULT) {
                        new AlertDialog.Builder(ReportActivity.this).setMessage("这是一张添加多媒体的操作图片，您不能执行删除操作！")
                                .setPositiveButton("确定", null)
                                .show();
                        break;
                    }
                    reportUtil
                            .deleteVideo(
                                    ReportActivity.this,
                                    report,
                                    mediaGallery,
                                    (selectedPosition - photoCount - soundCount));
                }
                break;
            // Handles removal the same way as deletion: the same position ranges, and the same
            // guard on the placeholder.
            case R.id.report_menuRemoveMedia:
                if (selectedPosition < photoCount) {
                    reportUtil.removePhoto(report, mediaGallery, selectedPosition);
                } else if (selectedPosition < photoCount + soundCount) {
                    reportUtil.removeSound(report, mediaGallery, selectedPosition - photoCount);
                } else if (selectedPosition < photoCount + soundCount + videoCount) {
                    vbo = report.getVideoList().get(selectedPosition - photoCount - soundCount);
                    if (vbo.getType() == MultimediaBO.TYPE_DEFAULT) {
                        new AlertDialog.Builder(ReportActivity.this).setMessage("这是一张添加操作图片，您不能执行移除操作！")
                                .setPositiveButton("确定", null)
                                .show();
                        break;
                    }
                    reportUtil.removeVideo(report, mediaGallery, (selectedPosition - photoCount - soundCount));
                }
        }

        // The result from the base class is returned even after this method has handled the item.
        return super.onContextItemSelected(item);
    }

    /**
     * <pre>功能描述: 初始化控件</pre>
     */
    private void initViews() {
        locationPickerView = (ViewGroup) findViewById(R.id.location_picker_view);
        deleteLocationButton = (Button) findViewById(R.id.delete_location);
        editLocationButton = (Button) findViewById(R.id.edit_location);
        cancelEditLocationButton = (Button) findViewById(R.id.cancel_edit_location);

        pickerView = (ViewGroup) findViewById(R.id.picker_view);

        extendInfoLayout = (LinearLayout) findViewById(R.id.rpeort_extend_info);
        extendNameEdit = (EditText) findViewById(R.id.report_extend_name);

        descEdit = (EditText) findViewById(R.id.report_desc);
        descCountText = (TextView) findViewById(R.id.report_desc_leftno);
        locationButton = (ImageButton) findViewById(R.id.tool_location);
        cameraButton = (ImageButton) findViewById(R.id.tool_camera);
        photoButton = (ImageButton) findViewById(R.id.tool_photo);
        soundRecButton = (ImageButton) findViewById(R.id.tool_soundrec);
        soundAddButton = (ImageButton) findViewById(R.id.tool_soundadd);
        videoRecButton = (ImageButton) findViewById(R.id.tool_videorec);
        videoAddButton = (ImageButton) findViewById(R.id.tool_videoadd);
        reportSubmitButton = (Button) findViewById(R.id.report_btn);
        mediaGallery = (XGridView) findViewById(R.id.media_gallery);
        mediaGalleryView = (ViewGroup) findViewById(R.id.media_gallery_view);
        locationDescText = (TextView) findViewById(R.id.location_desc);

        locationLayout = (RelativeLayout) findViewById(R.id.locationLL);
        locationDescText.setClickable(false);
        dateButton = (ImageButton) findViewById(R.id.tool_date);
        replyTitleText = (TextView) findViewById(R.id.report_reply_title);
        replyView = (ViewGroup) findViewById(R.id.report_reply_view);
        replySwitch = (SwitchButton) findViewById(R.id.report_reply);
        // The switch starts on with a gray title. The change listener below turns the title blue
        // when the switch is on and gray when it is off, so this starting pair only lasts until
        // the first toggle.
        replySwitch.setChecked(true);
        replyTitleText.setTextColor(Color.GRAY);
        mediaPickerView = (ViewGroup) findViewById(R.id.media_picker_view);
        cancelAddMediaButton = (Button) findViewById(R.id.cancel_add_media);
        mediaView = (ViewGroup) findViewById(R.id.media_view);
        mediaButton = (ImageButton) findViewById(R.id.tool_meida);

        mainTypeSpinner = (Spinner) findViewById(R.id.event_maintype);
        subTypeSpinner = (Spinner) findViewById(R.id.event_subtype);
        publicTypeLayout = (RelativeLayout) findViewById(R.id.publicTypeLL);
        typeDescText = (TextView) findViewById(R.id.type_desc);
        reportTypeGroup = (GridRadioButtonGroup) findViewById(R.id.rg_report_type);
        reportButton = (Button) findViewById(R.id.btn_report);

        // The activity is the single click listener for all these views, and onClick tells them
        // apart by view ID. A view added here needs a matching case there.
        this.reportButton.setOnClickListener(this);
        this.locationButton.setOnClickListener(this);
        this.cameraButton.setOnClickListener(this);
        this.soundRecButton.setOnClickListener(this);
        this.reportSubmitButton.setOnClickListener(this);
        this.photoButton.setOnClickListener(this);
        this.videoRecButton.setOnClickListener(this);
        this.locationLayout.setOnClickListener(this);
        this.dateButton.setOnClickListener(this);
        this.soundAddButton.setOnClickListener(this);
        this.videoAddButton.setOnClickListener(this);
        this.deleteLocationButton.setOnClickListener(this);
        this.editLocationButton.setOnClickListener(this);
        this.cancelEditLocationButton.setOnClickListener(this);
        this.cancelAddMediaButton.setOnClickListener(this);
        this.mediaButton.setOnClickListener(this);
        this.publicTypeLayout.setOnClickListener(this);
        // Each branch sets which panels are visible, the success message and the hint for its page
        // type. Views a branch does not touch keep their layout defaults; for example, page 6
        // leaves the reply view and the location row as the layout defines them.
        switch (pageType) {
            case 1:
                MonitorStatUtil.updateActiveNum("reportNum");
                reportTypeGroup.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.VISIBLE);
                reportSubmitButton.setVisibility(View.GONE);
                // Only the city codes listed here show the reply switch on the report page. The
                // same codes hide the media button on the complaint page and hide the reply switch
                // on the message page.
                if (SysConfig.getNowcitycode().equals("153")
                        || SysConfig.getNowcitycode().equals("218")) {
                    replyView.setVisibility(View.VISIBLE);
                } else {
                    replyView.setVisibility(View.GONE);
                }
                successMessage = "上报成功，感谢您参与城市管理工作！";
                // The hint asks for at least two photos, which matches validateInput rejecting a
                // report page with one photo or none.
                descEdit.setHint("请描述问题发生的情况，并至少添加两张问题相关的图片！");
                locationLayout.setVisibility(View.VISIBLE);
                mediaGalleryView.setVisibility(View.VISIBLE);
                mediaButton.setVisibility(View.GONE);
                break;
            case 2:
                MonitorStatUtil.updateActiveNum("complainNum");
                replyView.setVisibility(View.GONE);
                successMessage = "您的投诉已提交成功，我们会尽快处理！";
                descEdit.setHint("请详细描述事件发生的内容和投诉对象，以便于我们进行调查！");
                locationLayout.setVisibility(View.GONE);
                mediaGalleryView.setVisibility(View.GONE);
                // On the complaint page the gallery starts hidden. For most cities the media
                // button is the way to open the media picker.
                if (SysConfig.getNowcitycode().equals("153")
                        || SysConfig.getNowcitycode().equals("218")) {
                    mediaButton.setVisibility(View.GONE);
                } else {
                    mediaButton.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                MonitorStatUtil.updateActiveNum("consultNum");
                successMessage = "您的留言已提交成功，我们会尽快处理！";
                descEdit.setHint("请填写您的留言信息！");
                locationLayout.setVisibility(View.GONE);
                mediaGalleryView.setVisibility(View.GONE);
                mediaButton.setVisibility(View.VISIBLE);
                // On the message page, city code "180" hides the reply switch as well, in addition
                // to the two codes checked above.
                if (SysConfig.getNowcitycode().equals("153")
                        || SysConfig.getNowcitycode().equals("218")) {
                    replyView.setVisibility(View.GONE);
                } else if (SysConfig.getNowcitycode().equals("180")) {
                    replyView.setVisibility(View.GONE);
                } else {
                    replyView.setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                // The point-of-interest page shows the extra name field, which submitReport copies
                // into the report's name. Date, location and media buttons are hidden, and the
                // gallery is kept.
                extendInfoLayout.setVisibility(View.VISIBLE);
                dateButton.setVisibility(View.GONE);
                locationButton.setVisibility(View.GONE);
                mediaButton.setVisibility(View.GONE);
                mediaGalleryView.setVisibility(View.VISIBLE);
                successMessage = "标注点已上报，我们会尽快审核！";
                descEdit.setHint("请描述兴趣点详情！");
                break;
            default:
                break;
        }

        // Fills the event type spinners from the report. It runs after the page-specific setup and
        // before the listeners below are attached.
        reportUtil.initSpinners(this, report, null, mainTypeSpinner, subTypeSpinner, "");

        // Keeps the counter under the description in step with its text. onTextChanged stores the
        // new text, and afterTextChanged shows its length out of 200.
        descEdit.addTextChangedListener(new TextWatcher() {
            CharSequence text = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                /* This space intentionally blank. */
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 200. That limit matches the checks where
                // location or time text is inserted, which reject results over 200 characters.
                descCountText.setText(text.length() + "/200");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Stores the changed text so afterTextChanged can show its length once the edit is
                // done.
                text = s;
            }
        });
        locationDescText.setText("插入位置");
        // The placeholder text is set first, so useLastLocation can overwrite it when a last fix
        // has an address.
        locateService = HomeActivity.locateService;// 获取定位服务
        // Prefills the report from the last fix so a report gets a location without the user
        // opening the picker.
        useLastLocation();

        mediaGallery.clearFocus();
        // Only changes the title colour. The switch value is read in onReport, and only when the
        // reply view is visible.
        replySwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (replySwitch.isChecked()) {
                            replyTitleText.setTextColor(Color.BLUE);
                        } else {
                            replyTitleText.setTextColor(Color.GRAY);
                        }
                    }
                });
        // The type picker row appears only for this city code. Its click opens the cascading type
        // dialog.
        if (SysConfig.getNowcitycode().equals("2950")) {
            publicTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    private GridRadioButtonGroup reportTypeGroup;
    private Button reportButton;

    /**
     * Copies the last known fix into both the label and the report. A fix with a null or empty
     * address is skipped entirely, so the coordinates stay as they were, for example 0 after the
     * location was deleted.
     */
    private void useLastLocation() {
        locationRequested = true;
        // The locate service may be absent, or it may have no fix yet. In both cases nothing
        // changes.
        if (locateService != null && locateService.getLastLocation() != null) {
            String addrStr = locateService.getLastLocation().getAddrStr();
            // 定位没有地址结果时不设置定位位置内容
            if (addrStr != null && !"".equalsIgnoreCase(addrStr)) {
                locationDescText.setText(locateService.getLastLocation()
                        .getAddrStr());
                // Coordinates are stored multiplied by a million. For example, latitude 29.870000
                // becomes 29870000.0; the edit-location branch truncates these scaled values to
                // int.
                report.setLatitude(locateService.getLastLocation().getLatitude() * 1.0E6);
                report.setLongitude(locateService.getLastLocation().getLongitude() * 1.0E6);
                report.setAnjianAddr(locateService.getLastLocation().getAddrStr());
                report.setDistrict(locateService.getLastLocation().getDistrict());
                report.setStreet(locateService.getLastLocation().getStreet());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A single dispatcher for every clickable view registered in initViews. IDs that are not
        // listed fall into the empty default branch.
        switch (v.getId()) {
            case R.id.locationLL:
                // The target panel is also made visible right away on the next statement. The
                // animation listener sets it visible again when the slide ends.
                slideOutPanel(pickerView, locationPickerView);
                this.locationPickerView.setVisibility(View.VISIBLE);
                break;
            case R.id.report_btn:
            case R.id.btn_report:
                submitReport();
                break;
            case R.id.tool_date:
                showTimePicker();
                break;
            case R.id.tool_location:

                // Asks before inserting the location text into the description at the cursor. If
                // the label still shows the placeholder or is empty, it first tries to fill the
                // label and report from the last fix.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("是否插入位置信息到问题描述中？")
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss(); // 关闭dialog
                                        String ori = descEdit.getText()
                                                .toString();
                                        String target = locationDescText
                                                .getText().toString();
                                        // Only a placeholder or empty label triggers a new lookup.
                                        // A chosen address already in the label is inserted as it
                                        // is.
                                        if (target == null
                                                || "".equalsIgnoreCase(target)
                                                || target.equalsIgnoreCase("插入位置")) {
                                            if (locateService != null
                                                    && locateService
                                                    .getLastLocation() != null
                                                    && locateService
                                                    .getLastLocation()
                                                    .getAddrStr() != null) {
                                                locationDescText
                                                        .setText(locateService
                                                                .getLastLocation()
                                                                .getAddrStr());
                                                report.setLatitude(locateService.getLastLocation().getLatitude() * 1.0E6);
                                                report.setLongitude(locateService.getLastLocation().getLongitude() * 1.0E6);
                                                report.setAnjianAddr(locateService.getLastLocation().getAddrStr());
                                                report.setDistrict(locateService.getLastLocation().getDistrict());
                                                report.setStreet(locateService.getLastLocation().getStreet());
                                            } else {
                                                locationDescText.setText("插入位置");
                                                report.setAnjianAddr("");
                                            }
                                        }
                                        // The label is read again, because the branch above may
                                        // have replaced it. Whatever the label now holds is
                                        // inserted.
                                        target = locationDescText.getText().toString();
                                        int cursor = descEdit.getSelectionStart();
                                        StringBuffer tempStringBuffer = new StringBuffer(ori);
                                        // Inserts at the selection start. For example, with "abc"
                                        // and the cursor at 1, inserting "X" gives "aXbc".
                                        tempStringBuffer.insert(cursor, target);
                                        ori = tempStringBuffer.toString();

                                        if (ori == null || "".equals(ori)) {
                                            return;
                                        } else if (ori.length() > 200) {
                                            Toast.makeText(ReportActivity.this,
                                                    "超过最大长度",
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            descEdit.setText(ori);
                                        }
                                    }
                                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss(); // 关闭dialog
                            }
                        }).create();// 创建
                // 显示对话框
                dialog.show();
                break;
            case R.id.tool_meida:
                showMediaPicker();
                break;
            case R.id.tool_camera:
                // Each media button first hides the media picker panel. It then starts a capture
                // or pick through ReportUtil, whose result comes back in onActivityResult under
                // the matching request code.
                if (this.mediaPickerView.getVisibility() == View.VISIBLE) {
                    this.mediaPickerView.setVisibility(View.GONE);
                }
                this.reportUtil.takePhoto(ReportActivity.this, ReportUtil.TAKE_PHOTO_FROM_CAMERA);
                break;
            case R.id.tool_soundrec:
                if (this.mediaPickerView.getVisibility() == View.VISIBLE) {
                    this.mediaPickerView.setVisibility(View.GONE);
                }
                this.reportUtil.recordSound(ReportActivity.this);
                break;
            case R.id.tool_videorec:
                if (this.mediaPickerView.getVisibility() == View.VISIBLE) {
                    this.mediaPickerView.setVisibility(View.GONE);
                }
                this.reportUtil.takeVideo(ReportActivity.this);
                break;
            case R.id.tool_photo:
                if (this.mediaPickerView.getVisibility() == View.VISIBLE) {
                    this.mediaPickerView.setVisibility(View.GONE);
                }
                this.reportUtil.addMedia(ReportActivity.this, ReportUtil.ADD_PHOTO, MultimediaBO.TYPE_PHOTO);
                break;
            case R.id.tool_soundadd:
                if (this.mediaPickerView.getVisibility() == View.VISIBLE) {
                    this.mediaPickerView.setVisibility(View.GONE);
                }
                this.reportUtil.addSound(ReportActivity.this);
                break;
            case R.id.tool_videoadd:
                if (this.mediaPickerView.getVisibility() == View.VISIBLE) {
                    this.mediaPickerView.setVisibility(View.GONE);
                }
                this.reportUtil.addMedia(ReportActivity.this, ReportUtil.ADD_VIDEO, MultimediaBO.TYPE_VIDEO);
                break;
            case R.id.cancel_add_media:
                // Plays the slide-in on the media view, then hides the picker when the animation
                // ends. The cancel-location button below hides its picker the same way.
                slideInPanel(this.mediaView, this.mediaPickerView);
                break;
            case R.id.publicTypeLL:
                showAddressPicker();
                break;
            // Clears the stored location to zero and restores the placeholder label. Because the
            // coordinates are now 0, onReport will try the last fix again when the report is sent.
            case R.id.delete_location:
                this.locationPickerView.setVisibility(View.GONE);
                locationDescText.setText("插入位置");
                if (report != null) {
                    report.setLatitude(0.0);
                    report.setLongitude(0.0);
                    report.setAnjianAddr("");
                }
                break;
            case R.id.edit_location:
                this.locationPickerView.setVisibility(View.GONE);
                // The chooser returns under REQUEST_LOCATE. onActivityResult then applies its
                // coordinates and address, or clears the location when the chooser sends "delete".
                Intent intent = new Intent(this, AMapChooseLocationActivity.class);
                if (report != null) {
                    // Passes the current location as strings, with the scaled coordinates cut to
                    // int. For example, 29870000.7 becomes "29870000".
                    String[] locationData = new String[]{(int) report.getLatitude() + "", (int) report.getLongitude() + "", report.getAnjianAddr()};
                    intent.putExtra("location", locationData);
                }
                startActivityForResult(intent, ReportUtil.REQUEST_LOCATE);
                break;
            case R.id.cancel_edit_location:
                this.slideInPanel(this.pickerView, this.locationPickerView);
                break;
            default:
                break;
        }
    }

    /**
     * 选择案件类型
     */
    private void showAddressPicker() {
        // The dialog and its data are built once and then reused. Later calls just show the same
        // dialog, keeping whatever level and state it held.
        if (addressDialog == null) {
            AddressPickerData data = new AddressPickerData(pickerLevel);
            this.addressDialog = new BottomDialog(this, data);
            this.addressDialog.setOnAddressSelectedListener(this);
        }
        this.addressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open location picker first, then an open media picker. Only when neither
        // is visible does it leave the screen.
        if (this.locationPickerView.getVisibility() == View.VISIBLE) {
            this.locationPickerView.setVisibility(View.GONE);
        } else if (this.mediaPickerView.getVisibility() == View.VISIBLE) {
            this.mediaPickerView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void submitReport() {
        // Nothing happens past this check unless the description is filled in and the
        // page-specific photo and type checks pass.
        if (validateInput()) {
            // Copies the extra name field and the cached profile's certificate number into the
            // report before any confirmation dialog appears.
            report.setAnJianName(extendNameEdit.getText().toString());
            report.setCertificateNO(personalInfo.getCertificateNo());
            // If media files are missing, the user is asked whether to continue. Continuing leads
            // to the same question about appended media as the branch below, then to
            // checkFilesAndReport.
            int missCount = report.getMissMediaCount();
            if (missCount > 0) {
                MessageBox.showMessage(this, "丢失" + String.valueOf(missCount) + "个多媒体文件,是否继续上报？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 判断是否处于追加阶段,并且追加了多媒体,提示是否添加
                                if (report.getStage() == PublicReportBO.STAGE_UPLOADED
                                        && (report.getPhotoAddListCount() + report.getSoundAddListCount() + report.getVideoAddListCount()) > 0) {
                                    MessageBox.showMessage(ReportActivity.this,
                                            "是否要追加上报多媒体？",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    checkFilesAndReport();
                                                }
                                            }, null);
                                } else {
                                    checkFilesAndReport();
                                }
                            }
                        }, null);
            } else if (report.getStage() == PublicReportBO.STAGE_UPLOADED
                    && (report.getPhotoAddListCount() + report.getSoundAddListCount() + report.getVideoAddListCount()) > 0) {// 判断是否处于追加阶段,并且追加了多媒体,提示是否添加
                MessageBox.showMessage(this,
                        "是否要追加上报多媒体？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkFilesAndReport();
                            }
                        }, null);
            } else {
                // Only a report with no missing media and no appended media in the uploaded stage
                // gets the data-usage confirmation. The other branches go to checkFilesAndReport
                // without it.
                confirmUpload();
            }
            // Runs right after the confirmation dialog is shown, without waiting for the user's
            // answer, so it runs once per submit that passes validation.
            LoginDao.login(this);
        }
    }

    /**
     * <pre>功能描述:确认是否提交   </pre>
     */
    private void confirmUpload() {
        // The data estimate comes from the report's media size. Confirming continues to the file
        // size check.
        MessageBox.showMessage(this,
                "您本次提交问题大约会消耗流量" + report.getMediaSize() + ",是否确认提交？",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkFilesAndReport();
                    }
                }, null);
    }

    /**
     *
     * <pre>功能描述: 检查图片大小是否超过限制 </pre>
     */
    private void checkFilesAndReport() {
        // Stops at the first photo whose file fails the size check and asks once. Confirming sends
        // the whole report anyway; cancelling does nothing. If every photo passes, it goes
        // straight to onReport.
        for (int i = 0; i < report.getPhotoList().size(); i++) {
            MultimediaBO photo = report.getPhotoList().get(i);
            if (!FileUtil.checkFileSize(photo.getFile())) {
                MessageBox.showMessage(this, "您选择的单张图片大小超过" + SysConfig.getPhotoLimitSize() + "KB，可能导致上传不成功，请调整相机分辨率。点击“确定”继续上传，点击“取消”放弃上传。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onReport();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // Returning here stops the loop, so onReport is not called twice: the dialog's
                // confirm button is the only path onward in this case.
                return;
            }
        }

        // Reached only when every photo passed the size check, including when there are no photos.
        onReport();
    }

    /**
     * <pre>功能描述: 验证输入</pre>
     */
    private boolean validateInput() {
        // The checks run in order and only the first failure is reported. Each failure shakes the
        // related view and shows a toast.
        boolean validatePass = false;
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
        // A description of only whitespace counts as empty.
        if ("".equals(descEdit.getText().toString().trim())) {
            descEdit.startAnimation(shake);
            Toast.makeText(this, R.string.report_desc_miss,
                    Toast.LENGTH_LONG).show();
        } else if (pageType == 1 && report.getPhotoList().size() <= 1) {
            mediaGalleryView.startAnimation(shake);
            Toast.makeText(this, R.string.report_photo_miss,
                    Toast.LENGTH_LONG).show();
        } else if (pageType == 1 && "".equals(reportTypeGroup.getCheckedRadioButtonText())) {
            reportTypeGroup.startAnimation(shake);
            Toast.makeText(this, "请选择案卷类型！",
                    Toast.LENGTH_LONG).show();
        } else {
            validatePass = true;
        }

        return validatePass;
    }

    public void onReport() {
        // 设置上报属性
        InfoPersonalDAO p = new InfoPersonalDAO();
        InfoPersonalBO person = p.queryCurinfoPersonal();
        report.setNeedDelete(0);
        // The checked type text is appended straight after the description with no separator. On
        // pages where nothing is checked, only the description remains, if the group returns an
        // empty string as the validation check assumes.
        report.setContent(descEdit.getText().toString() + reportTypeGroup.getCheckedRadioButtonText());
        report.setPersonName(person.getName());
        report.setCellPhone(person.getTelPhone());
        // A zero latitude or longitude means no location was set or it was deleted. The last fix
        // is tried again, and if it has no address, the zeros are sent.
        if (report.getLatitude() == 0 || report.getLongitude() == 0) {
            useLastLocation();
        }
        // Only pages that show the reply switch send its state. Every other page always sends
        // 0.
        report.setIsFeedback(replyView.getVisibility() == View.VISIBLE ? (replySwitch.isChecked() ? 1 : 0) : 0);
        // A new ID is made when the report has none, or when its ID does not contain the current
        // user's phone. An ID the same user made earlier is kept, so a resubmission reuses it.
        if (report.getUniqueID() == null || "".equalsIgnoreCase(report.getUniqueID())) {
            // The ID is the phone, then a 12-digit timestamp in yyMMddHHmmss, then a random number
            // zero-padded to 4 digits; a random 42 becomes "0042".
            String uuid = person.getTelPhone() + (new SimpleDateFormat("yyMMddHHmmss").format(new Date())) + String.format("%04d", new Random().nextInt(10000));
            report.setUniqueID(uuid);
        } else if (!report.getUniqueID().contains(person.getTelPhone())) {
            String uuid = person.getTelPhone() + (new SimpleDateFormat("yyMMddHHmmss").format(new Date())) + String.format("%04d", new Random().nextInt(10000));
            report.setUniqueID(uuid);
        }
        // The receiver reads this field to decide whether to show the result. A new dialog is
        // created on each submit.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍候...");
        progressDialog.setMessage("正在上报,请稍候...");
        // Cancelling does not stop the upload here. It marks the report for deletion and as
        // errored, and the result receiver then deletes the stored record when the broadcast
        // arrives.
        progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                report.setNeedDelete(1);
                report.setStage(PublicReportBO.STAGE_ERROR);
                dialog.dismiss(); // 关闭ProgressDialog
            }
        });
        progressDialog.show();// 显示ProgressDialog

        // The upload result is not returned here; it comes back through the
        // BROADCAST_REPORT_RESULT broadcast handled by the receiver.
        ReportDAO dao = new ReportDAO();
        dao.reportALL(report, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Cancelled or failed results are ignored, so the report keeps its media and location as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                    case ReportUtil.TAKE_PHOTO_FROM_CAMERA:
                    case ReportUtil.ADD_PHOTO:
                        reportUtil.addPhotoResult(ReportActivity.this,
                                requestCode, intent, report, mediaGallery,
                                mediaGalleryView);
                        break;
                    case ReportUtil.RECORD_SOUND:
                    case ReportUtil.ADD_SOUND:
                        reportUtil.addSoundResult(ReportActivity.this,
                                requestCode, intent, report, mediaGallery,
                                mediaGalleryView);
                        break;
                    case ReportUtil.TAKE_VIDEO_FROM_CAMERA:
                    case ReportUtil.ADD_VIDEO:
                        reportUtil.addVideoResult(ReportActivity.this,
                                requestCode, intent, report, mediaGallery,
                                mediaGalleryView);
                        break;
                    default:
                        // The location chooser returns either a delete flag or new coordinates and
                        // address. A missing result intent throws here, and the catch below logs
                        // it.
                        if (requestCode == ReportUtil.REQUEST_LOCATE) {
                            if (intent.getBooleanExtra("delete", false)) {
                                locationDescText.setText("插入位置");
                                report.setLatitude(0.0);
                                report.setLongitude(0.0);
                                report.setAnjianAddr("");
                            } else {
                                double latitude = intent.getDoubleExtra("latitude", 0);
                                // The extra key is spelled "longtitude", as the chooser sends it.
                                // Missing coordinates default to 0, which onReport treats as no
                                // location.
                                double longitude = intent.getDoubleExtra("longtitude", 0);
                                report.setLatitude(latitude * 1.0E6);
                                report.setLongitude(longitude * 1.0E6);
                                report.setAnjianAddr(intent.getStringExtra("addressDesc"));
                                locationDescText.setText(intent.getStringExtra("addressDesc"));
                                report.setDistrict(intent.getStringExtra("district"));
                                report.setStreet(intent.getStringExtra("street"));
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // Logs only the exception message. A media or location result that fails is
                // dropped without telling the user.
                Logger.error(logTag, e.getMessage());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under the key initDataAndConfig reads, so the report, with its media lists and
        // location, survives recreation. ReportUtil saves its own state alongside.
        bundle.putSerializable("reportBO", report);
        bundle.putBoolean("isDisable", true);
        reportUtil.saveInstanceState(bundle);
    }

    /**
     * <pre>功能描述:弹出软键盘 </pre>
     *
     * @param et
     */
    public void popUpSoftInput(EditText et) {
        et.clearFocus();
        et.requestFocus();
        // The 200 ms delay gives the focus request time to take effect before the input method is
        // asked to show. The keyboard is requested for the description field.
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(descEdit, 0);
            }
        }, 200);
    }

    public void showInfImages(final PublicReportBO reportBO, int arrowId) {
        // The placeholder entry "add media", type 100, is added only if the video list does not
        // already end with one. This keeps a rebuild after restore or media changes to a single
        // placeholder.
        this.selectedMediaPosition = 0;
        // 类型100为“添加多媒体”占位项
        MultimediaBO rightBO = new MultimediaBO("", MultimediaBO.TYPE_DEFAULT, true);
        // Reads the field report rather than the reportBO parameter. All shown callers pass
        // report, so both refer to the same object.
        int videoListSize = report.getVideoList().size();
        if (videoListSize == 0
                || report.getVideoList().get(videoListSize - 1).getType() != MultimediaBO.TYPE_DEFAULT) {
            report.getVideoList().add(rightBO);
        }
        // On pages other than report and point-of-interest, a gallery holding only the placeholder
        // is hidden. The count of 1 is that placeholder alone.
        if (pageType != 1 && pageType != 6) {
            int photoCount = report.getVideoList().size() + report.getSoundList().size() + report.getPhotoList().size();
            if (photoCount == 1) {
                mediaGalleryView.setVisibility(View.GONE);
            }
        }
        // A new adapter replaces any earlier one, so this method can be called again to rebuild
        // the gallery after the media lists change.
        mediaAdapter = new MediaAdapter(this, reportBO, arrowId);
        mediaGallery.setAdapter(mediaAdapter);
        // A fully transparent selector hides the grid's built-in highlight. The adapter's selected
        // position draws the highlight instead.
        mediaGallery.setSelector(new ColorDrawable(0));
        mediaAdapter.notifyDataSetChanged();
        mediaGallery
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The counts are read at click time, so media added after the listener was
                        // attached are mapped correctly. Photos open in the viewer, sounds play,
                        // videos play, and the placeholder opens the media picker.
                        int photoCount = reportBO.getPhotoList().size();
                        int soundCount = reportBO.getSoundList().size();
                        int videoCount = reportBO.getVideoList().size();

                        selectedMediaPosition = position;
                        mediaAdapter.setSelectedPosition(selectedMediaPosition);
                        mediaAdapter.notifyDataSetChanged();

                        // A null file or entry is caught as NullPointerException and logged, so a
                        // broken item does not crash the screen.
                        if (position < photoCount) {
                            try {
                                MultimediaBO photo = report.getPhotoList().get(position);
                                FileUtil.viewPhoto(ReportActivity.this,
                                        photo.getFile());
                            } catch (NullPointerException e) {
                                Logger.error(logTag, "click photo item", e);
                            }
                        } else if (position < photoCount + soundCount) {
                            int soundPosition = position - photoCount;
                            try {
                                MultimediaBO sound = reportBO
                                        .getSoundList().get(soundPosition);
                                FileUtil.playSound(ReportActivity.this, sound.getFile());
                            } catch (NullPointerException e) {
                                Logger.error(logTag, "click sound item", e);
                            }
                        } else if (position < photoCount + soundCount
                                + videoCount) {
                            int videoPosition = position - photoCount
                                    - soundCount;
                            try {
                                MultimediaBO video = report
                                        .getVideoList().get(videoPosition);
                                // The placeholder sits at the end of the video list. Tapping it
                                // opens the same media picker as the media button.
                                if (video.getType() == MultimediaBO.TYPE_DEFAULT) {
                                    showMediaPicker();
                                } else {
                                    FileUtil.playVideo(ReportActivity.this, video.getFile());
                                }
                            } catch (NullPointerException e) {
                                Logger.error(logTag, "click video item", e);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and set to null. This matches the single registration in
        // onCreate and stops results arriving after the activity is gone.
        unregisterForContextMenu(mediaGallery);
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
        super.onDestroy();
    }
    /**
     * Plays the pick_out animation on the given view. The target is set visible when the animation
     * ends; the listener is attached after the animation starts.
     */
    private void slideOutPanel(ViewGroup view, final ViewGroup targetView) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pick_out);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Callers also make the target visible right away, so this callback only confirms
                // the state at the end of the animation.
                targetView.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Plays the pick_in animation on the given view and hides the target only when the animation
     * ends, so the panel stays visible while it slides.
     */
    private void slideInPanel(ViewGroup view, final ViewGroup targetView) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pick_in);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                targetView.setVisibility(View.GONE);
            }
        });
    }

    private void showMediaPicker() {
        slideOutPanel(this.mediaView, this.mediaPickerView);
        // Shown right away, without waiting for the slide animation to finish.
        this.mediaPickerView.setVisibility(View.VISIBLE);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, if the focused view is an EditText and the touch falls outside it,
        // the keyboard is hidden. The event is still passed on, so the touched view gets it as
        // usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     *
     * <pre>功能描述: 判断事件坐标是否在EditText之外 </pre>
     *
     * @param v:EditText
     * @param event:MotionEvent
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Uses window coordinates to match the event's coordinates. The bounds test is strict,
            // so a touch exactly on an edge counts as outside.
            int xy[] = {0, 0};
            v.getLocationInWindow(xy);
            int left = xy[0];
            int top = xy[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // For example, a field at left 0, top 100, width 300 and height 50 keeps the keyboard
            // for a touch at (150, 120). A touch at (150, 160) hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击在EditText内，不隐藏软键盘
                return false;
            } else {
                // 点击在EditText外，隐藏软键盘
                return true;
            }
        }
        return false;
    }

    /**
     *
     * <pre>功能描述: 隐藏软键盘 </pre>
     *
     * @param token:窗口令牌
     */
    private void hideSoftInput(IBinder token) {
        // A view not attached to a window has no token; it is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    private void showTimePicker() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.timepicker, null);
        // The wheel is built over the inflated timepicker layout and starts at the current date
        // and time. Confirming inserts its formatted time into the description at the cursor.
        final WheelMain wheel = new WheelMain(view, true);
        wheel.screenheight = PublicInspectApp.getScreenHeight();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The month comes from Calendar and so is zero-based, as the wheel receives it.
        wheel.initDateTimePicker(year, month, day, hour, minute);
        new AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        String time = wheel.getTime();
                        String ori = descEdit.getText().toString();
                        // Inserts at the selection start, like the location insert. Unlike that
                        // insert, a successful one also moves the cursor to the end of the text.
                        int cursor = descEdit.getSelectionStart();
                        StringBuffer tempStringBuffer = new StringBuffer(ori);
                        tempStringBuffer.insert(cursor, time);
                        ori = tempStringBuffer.toString();

                        if (ori == null || "".equals(ori)) {
                            return;
                        } else if (ori.length() > 200) {
                            Toast.makeText(ReportActivity.this, "超过最大长度", Toast.LENGTH_LONG).show();
                        } else {
                            descEdit.setText(ori);
                            descEdit.requestFocus();
                            // Puts the cursor after the last character, so the user can keep
                            // typing after the inserted time.
                            int index = descEdit.length();
                            descEdit.setSelection(index);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /* (non-Javadoc)
     * @see cn.com.pelrara.publicinspect.widget.bottomselector.OnAddressSelectedListener#onAddressSelected(cn.com.pelrara.publicinspect.widget.bottomselector.BaseBO, cn.com.pelrara.publicinspect.widget.bottomselector.BaseBO, cn.com.pelrara.publicinspect.widget.bottomselector.BaseBO, cn.com.pelrara.publicinspect.widget.bottomselector.BaseBO)
     */
    @Override
    public void onAddressSelected(BaseBO bo, BaseBO bo2, BaseBO bo3, BaseBO bo4) {
        // Joins the chosen levels with "-" and skips null levels. For example, A, B, null, null
        // gives "A-B", and all null gives an empty label.
        String categoryName1 = bo == null ? "" : bo.name;
        String categoryName2 = bo2 == null ? "" : "-" + bo2.name;
        String categoryName3 = bo3 == null ? "" : "-" + bo3.name;
        String categoryName4 = bo4 == null ? "" : "-" + bo4.name;
        String showText = categoryName1 + categoryName2
                + categoryName3 + categoryName4;

        // The selection is applied only while the dialog is open, and then the dialog is closed.
        if (addressDialog != null && addressDialog.isShowing()) {
            typeDescText.setText(showText);
            if (bo != null) {
                // The first level is cast to PubEventTypeBO. Its id becomes the report's main type
                // ID, and the deeper levels only appear in the label text.
                PubEventTypeBO type = (PubEventTypeBO) bo;
                this.report.setMainTypeID(type.id + "");
            }
            addressDialog.cancel();
        }
    }
}

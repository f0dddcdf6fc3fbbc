/*
 * Runs the input area of an IM chat screen inside a host activity. It binds the activity's views,
 * switches the input row between the text, voice, emotion and add-panel layouts, and turns user
 * actions into outgoing messages. Panel state is kept in isVoiceMode, isShowEmotion and
 * isAddPanelShown, and the click handlers hide competing panels before they show one. Voice
 * messages come from a press-and-hold on sendVoice through IMVoiceMessageManager and are sent at
 * once. Photos, files, contacts and map positions arrive through onActivityResult, which the host
 * must forward, and each needs a confirmation dialog before it is sent. Every send ends in
 * sendIMMessage, which passes a type label, a parameter map and a numeric type to the hosting
 * IMChatActivity.
 */
package cn.com.pelrara.publicinspect.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.emotion.EmotionBO;
import cn.com.pelrara.publicinspect.emotion.EmotionNaviLayout;
import cn.com.pelrara.publicinspect.emotion.EmotionPagerAdapter;
import cn.com.pelrara.publicinspect.emotion.EmotionUtil;
import cn.com.pelrara.publicinspect.emotion.OnSelectEmotion;
import cn.com.pelrara.publicinspect.fileexplorer.FileExplorerActivity;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.im.add.IMAddAdapter;
import cn.com.pelrara.publicinspect.im.add.IMAddItemBO;
import cn.com.pelrara.publicinspect.itf.ICallBack;
import cn.com.pelrara.publicinspect.multimedia.GalleryActivity;
import cn.com.pelrara.publicinspect.multimedia.MultimediaDAO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaTools;
import cn.com.pelrara.publicinspect.report.util.ReportUtil;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.MessageBox;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.XGridView;
import cn.com.pelrara.publicinspect.widget.listrefresh.ListViewRefresh;
import cn.com.im.socketlibrary.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig;

/**
 * Keeps references to widgets that live in the host activity's layout, so it must be built after
 * that layout is set; findViews looks up every widget by id once and reuses it.
 */
public class IMChatHolder {
    /**
     * Host activity, used for view lookup, keyboard control, dialogs, toasts and starting pickers;
     * it is also cast to IMChatActivity when a message is sent.
     */
    final Activity activity;

    final private String logTag="[ChatHolder]";

    public ImageView ivSelectEmotion;
    public LinearLayout emotionLayout;
    public ViewPager emotionViewPager;
    public LinearLayout emotionNaviRootLayout;
    public EmotionNaviLayout emotionNaviLayout;

    public ImageView voiceAnimation;
    public TextView voiceStatus;

    public ListViewRefresh msgListView;
    public EditText message;
    public Button sendMsg;
    public ImageView btnAdd;
    /**
     * Starts true. While true, the row shows btnVoice and hides the keyboard button and the extend
     * layout (showVoiceInput); false gives the showTextInput layout. Several handlers force it
     * back to true.
     */
    private boolean isVoiceMode=true;
    public boolean isShowEmotion=false;
    public Button btnVoice;
    public ImageView sendVoice;
    public IMVoiceMessageManager.IMVoiceStatusListener listener;

    public TextView errorTip;
    public ProgressBarWithText progressBar;
    private View inputExtendLayout;
    public View btnKeyBord;
    public PopupMenu menu;
    /**
     * Set by the long-click handler and cleared on ACTION_UP, so a release only stops recording if
     * a long press actually started it.
     */
    public boolean isLongPress=false;
    /**
     * Timestamp in milliseconds taken when the long press is recognised, not when the finger first
     * touched; the recording length check on release is measured from here.
     */
    private long longPressStartTime=0;
    public View inputRow;

    /**
     * Mirrors the visibility of addRow; showAddPanel and hideAddPanel keep the two in step, and
     * toggleAddPanel flips it before choosing which one to call.
     */
    private boolean isAddPanelShown = false;

    private View addRow = null;
    private XGridView addGrid = null;
    protected List<User> receiverList = new ArrayList<User>();

    User user;

    /**
     * Path of the most recent media handled by onActivityResult; it is reset at the start of every
     * call and decides whether the camera and map confirmations appear.
     */
    String lastLocalPath = null;

    public IMChatHolder(Activity activity,User user)
    {
        this.activity=activity;
        this.user=user;
        // findViews must run before initListeners because every listener setup dereferences the
        // fields that findViews fills.
        this.findViews();
        this.initListeners();

    }

    /**
     * Replaces the default empty list with the caller's list reference rather than copying its
     * elements.
     */
    public void setReceiverList(List<User> receiverList) {
        this.receiverList = receiverList;
    }

    /**
     * Each cast assumes the id refers to that widget type in the activity's layout; a mismatch
     * throws ClassCastException during construction.
     */
    private void findViews() {
        this.ivSelectEmotion=(ImageView)activity.findViewById(R.id.iv_selectemotion);
        this.emotionLayout=(LinearLayout)activity.findViewById(R.id.im_emotion_layout);
        this.emotionViewPager=(ViewPager)activity.findViewById(R.id.im_emotion_pager);
        this.emotionNaviRootLayout=(LinearLayout)activity.findViewById(R.id.im_emotion_pager_navi);

        this.inputRow=activity.findViewById(R.id.input_row);

        this.sendMsg=(Button)activity.findViewById(R.id.btn_send);

        this.btnAdd = (ImageView)activity.findViewById(R.id.btn_add);
        this.sendVoice=(ImageView)activity.findViewById(R.id.btn_sendvoice);
        this.btnVoice=(Button)activity.findViewById(R.id.btn_voice);
        this.message=(EditText)activity.findViewById(R.id.et_sendmessage);
        this.msgListView=(ListViewRefresh)activity.findViewById(R.id.im_chat_steplistview);
        this.progressBar=(ProgressBarWithText)activity.findViewById(R.id.im_chat_progressbar_withtext);

        this.inputExtendLayout=activity.findViewById(R.id.im_chat_input_extend);
        this.btnKeyBord = activity.findViewById(R.id.btn_select_type);

        voiceStatus=(TextView)activity.findViewById(R.id.im_chatting_voice_sataus);
        voiceAnimation=(ImageView)activity.findViewById(R.id.im_chatting_voice_input_animation);

        errorTip=(TextView)activity.findViewById(R.id.im_chat_error_tips);

        addRow = activity.findViewById(R.id.im_add_row);
        addGrid = (XGridView)activity.findViewById(R.id.im_add_grid);
    }

    /**
     * Builds the emotion pager from EmotionUtil's pages, keeps the page indicator in sync, and
     * wires the emotion button. All picks are written straight into the message EditText.
     */
    private void initEmotionView() {
        List<View> packList = new ArrayList<View>();
        OnSelectEmotion listener = new OnSelectEmotion()
        {
            public void onSelect(EmotionBO bo)
            {
                // The delete entry sends a synthetic DEL key-down to the EditText, so it removes
                // one character at the cursor, just like the keyboard's backspace.
                if(bo.isDeleteEmotion())
                {
                    KeyEvent keyEvent=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
                    message.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
                }
                else
                {
                    // Other entries append the emotion's pattern text to the EditText through
                    // EmotionUtil, which handles how it is rendered.
                    EmotionUtil.appendThambnailEmotionText(activity,message,bo.getPatternString());

                }
            }
        };
        List<View> pagerList= EmotionUtil.getEmotionPagerChildView(activity, listener);
        packList.addAll(pagerList);
        EmotionPagerAdapter adapter=new EmotionPagerAdapter(packList);
        emotionViewPager.setAdapter(adapter);
        emotionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // emotionNaviLayout is only created after this listener is attached, so the null
                // check guards any page callback that fires before then.
                if(emotionNaviLayout!=null)
                {
                    emotionNaviLayout.select(arg0);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The indicator is sized by EmotionUtil's page count, which is expected to match the
        // number of pages handed to the adapter.
        emotionNaviLayout=new EmotionNaviLayout(activity, EmotionUtil.getEmotionPagerCount());
        emotionNaviRootLayout.addView(emotionNaviLayout);

        ivSelectEmotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the add panel without asking for the keyboard, so opening the emotion
                // grid does not make the keyboard flash up.
                hideAddPanel(false);

                if (!isVoiceMode) {
                    // Inside this branch isVoiceMode is false, so the expression always sets it to
                    // true; for example false becomes true, and showVoiceInput then shows
                    // btnVoice.
                    isVoiceMode = !isVoiceMode ? true : false;
                    showVoiceInput();
                }

                toggleEmotionView();
            }
        });
    }

    /**
     * The soft keyboard is hidden so the emotion grid takes its place below the input row.
     */
    public void showEmotionView() {
        emotionLayout.setVisibility(View.VISIBLE);

        ivSelectEmotion.setBackgroundResource(R.drawable.chatting_emotion_btn_enable);

        hideSoftInput();
        isShowEmotion=true;
    }
    public void hideEmotionView() {
        emotionLayout.setVisibility(View.GONE);

        ivSelectEmotion.setBackgroundResource(R.drawable.chatting_emotion_btn_normal);
        isShowEmotion=false;
    }
    /**
     * Closing the grid through this toggle brings the keyboard back, whereas hideEmotionView alone
     * leaves the keyboard as it was.
     */
    public void toggleEmotionView() {
        if(isShowEmotion)
        {
            hideEmotionView();
            showSoftInput();
        }
        else
        {
            showEmotionView();
        }
    }

    /**
     * Order: emotion views first, then the voice status listener, then the voice press handlers,
     * and finally the add panel and text box in initInputBar.
     */
    private void initListeners() {
        initEmotionView();

        // Public listener that the voice manager side is expected to call back; onReady and
        // inReady post their UI changes to voiceStatus so they run on the UI thread.
        listener=new IMVoiceMessageManager.IMVoiceStatusListener(){
            // Restores the idle label "press and hold to talk" and stops the recording animation;
            // unlike the other two callbacks, it touches the views directly without posting.
            public void onStop()
            {
                voiceAnimation.setVisibility(View.GONE);
                voiceStatus.setText("按住说话");
                voiceStatus.setTextColor(Color.BLACK);
                ((AnimationDrawable)voiceAnimation.getDrawable()).stop();
            }
            public void onReady()
            {
                voiceStatus.post(new Runnable() {
                    public void run() {
                        voiceStatus.setText("");
                        voiceStatus.setTextColor(Color.GREEN);
                        voiceAnimation.setVisibility(View.VISIBLE );
                        ((AnimationDrawable)voiceAnimation.getDrawable()).start();
                    }
                });

            }

            @Override
            public void inReady() {
                voiceStatus.post(new Runnable() {
                    public void run() {
                        voiceStatus.setTextColor(Color.RED);
                        voiceStatus.setText("正在准备中");
                    }
                });
            }
        };

        // Long-pressing the voice button records the start time, raises isLongPress and starts
        // recording through the singleton IMVoiceMessageManager.
        this.sendVoice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                voiceStatus.setText("正在准备中...");
                voiceStatus.setTextColor(Color.RED);
                longPressStartTime=System.currentTimeMillis();
                isLongPress=true;
                IMVoiceMessageManager.getInstance().startCreateVoiceFile();
                // Returning false leaves the long-click unconsumed, so any normal click handling
                // still proceeds.
                return false;
            }
        });

        // Only ACTION_UP is acted on, and only after a long press. The listener always returns
        // false, so the view's own touch handling, including long-click detection, keeps working.
        sendVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();

                switch (eventAction) {
                    case MotionEvent.ACTION_UP:
                        if(isLongPress)
                        {
                            isLongPress=false;
                            // For example, if the press is recognised at time t and released at
                            // t+1500, the 1500 ms is under the 2000 ms limit and only a "too
                            // short" toast appears; a release at t+2500 sends the recording.
                            long timcha=System.currentTimeMillis()-longPressStartTime;
                            IMVoiceMessageManager.getInstance().stopCreateVoiceFile();
                            if(timcha < 2000)
                            {
                                Toast.makeText(activity, "发送的语音时间太短！", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Voice is sent without a confirmation dialog, using the same
                                // parameter builder as images and message type 3, whereas the
                                // picker flows use 14.
                                String localPath=IMVoiceMessageManager.getInstance().getVoiceFile();
                                HashMap<String, Object> map = buildImageParams(localPath);
                                sendIMMessage("语音", map,3);
                            }
                        }
                        break;
                }

                return false;
            }
        });

        initInputBar();
    }

    /**
     * Map holding the local media path and its upload path from IMChatUtil's media rule; it is
     * used for voice, photos and map screenshots.
     */
    private HashMap<String, Object> buildImageParams(String localPath) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("MediaLocalPath", localPath);
        map.put("MediaUploadPath", IMChatUtil.getIMMediaUploadPath(localPath));

        return map;
    }

    /**
     * Same keys as buildImageParams, but the upload path comes from IMChatUtil's file rule, so
     * receivers can tell uploaded files from media.
     */
    private HashMap<String, Object> buildFileParams(String localPath) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("MediaLocalPath", localPath);
        map.put("MediaUploadPath", IMChatUtil.getIMFileUploadPath(localPath));

        return map;
    }

    /**
     * Fills the add grid, wires the add button, routes grid picks to onAddItemSelected, and ties
     * the visibility of the send and add buttons to the text box.
     */
    private void initInputBar()
    {
        List<IMAddItemBO> addItems = createAddItems();
        IMAddAdapter adapter = new IMAddAdapter(activity);
        adapter.setList(addItems);
        addGrid.setAdapter(adapter);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAddPanel();
            }
        });

        adapter.setItemClickCallBack(new ICallBack() {
            @Override
            public void onResult(int forCallBack, Object object) {
                // The adapter reports the picked item's id in forCallBack; the position passed in
                // object is not used for routing.
                handleItemClick(forCallBack,(Integer) object);
            }

            public void handleItemClick(int forCallBack,Integer position)
            {
                onAddItemSelected(forCallBack);
            }
        });

        // 新消息输入框（编辑框）监听
        message.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String msg = message.getText().toString();
                // The send and add buttons swap places: empty text shows add, any text shows send,
                // so exactly one of the two is visible after each edit.
                if (msg == null || msg.equals("")) {
                    sendMsg.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.VISIBLE);
                } else {
                    sendMsg.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text box closes the add panel (without forcing the keyboard),
                // returns to the voice-mode layout and closes the emotion grid, leaving the
                // keyboard to the EditText itself.
                if (isAddPanelShown) {
                    hideAddPanel(false);
                }
                isVoiceMode = true;
                showVoiceInput();
                hideEmotionView();
            }
        });
    }

    /**
     * Builds the grid entries in display order: camera, gallery picture, file. Each id is one of
     * the IM_ADD_TYPE constants that onAddItemSelected switches on.
     */
    private List<IMAddItemBO> createAddItems() {
        List<IMAddItemBO> list = new ArrayList<IMAddItemBO>();

        IMAddItemBO takePhotoItem = new IMAddItemBO();
        takePhotoItem.setID(IMSocketConstConfig.IM_ADD_TYPE_CAMERA);
        takePhotoItem.setName("拍照");
        takePhotoItem.setIconID(R.drawable.im_add_pic);
        list.add(takePhotoItem);

        IMAddItemBO selectItem = new IMAddItemBO();
        selectItem.setID(IMSocketConstConfig.IM_ADD_TYPE_PIC);
        selectItem.setName("图片");
        selectItem.setIconID(R.drawable.im_add_pic);
        list.add(selectItem);

        IMAddItemBO fileItem = new IMAddItemBO();
        fileItem.setID(IMSocketConstConfig.IM_ADD_TYPE_FILE);
        fileItem.setName("文件");
        fileItem.setIconID(R.drawable.im_add_file);
        list.add(fileItem);

        return list;
    }

    /**
     * Dispatches on the add-item id, not on the grid position; ids with no matching case are
     * ignored.
     */
    private void onAddItemSelected(int position) {
        switch (position) {
            case IMSocketConstConfig.IM_ADD_TYPE_CAMERA:
                takePhoto();
                break;
            case IMSocketConstConfig.IM_ADD_TYPE_PIC:
                pickPhotoFromGallery();
                break;
            case IMSocketConstConfig.IM_ADD_TYPE_CONTACT:
                pickContact();
                break;
            case IMSocketConstConfig.IM_ADD_TYPE_MAP:
                pickLocation();
                break;
            case IMSocketConstConfig.IM_ADD_TYPE_FILE:
                pickFile();
                break;
            default:
                break;
        }
    }

    /**
     * Flips between the two input layouts and closes both panels. hideAddPanel(true) asks for the
     * keyboard, which the voice branch keeps and the other branch hides again.
     */
    public void toggleMode() {
        isVoiceMode = !isVoiceMode;

        hideAddPanel(true);
        hideEmotionView();

        if (isVoiceMode) {
            showVoiceInput();
        } else {
            // The keyboard is hidden both before and after the layout switch, so the request made
            // by hideAddPanel(true) above does not leave it showing.
            hideSoftInput();
            showTextInput();
            hideSoftInput();
        }
    }

    // 显示按住说话
    private void showTextInput()
    {
        // Shows the keyboard-switch button and the extend layout, and hides btnVoice.
        this.btnKeyBord.setVisibility(View.VISIBLE);
        this.inputExtendLayout.setVisibility(View.VISIBLE);
        this.btnVoice.setVisibility(View.GONE);
    }

    // 显示键盘输入
    private void showVoiceInput() {
        // Opposite of showTextInput: btnVoice visible, keyboard-switch button and extend layout
        // gone.
        this.btnVoice.setVisibility(View.VISIBLE);
        this.btnKeyBord.setVisibility(View.GONE);
        this.inputExtendLayout.setVisibility(View.GONE);
    }

    /**
     * For example, with the panel closed, the first tap sets the flag true and shows it; a second
     * tap sets it false and hides it, bringing the keyboard back.
     */
    private void toggleAddPanel() {
        isAddPanelShown = !isAddPanelShown;

        if (isAddPanelShown) {
            showAddPanel();
        } else {
            hideAddPanel(true);
        }
    }

    public void hideSoftInput()
    {
        CommonUtil.hideInputKeyboard(activity);
    }
    public void showSoftInput()
    {
        CommonUtil.showInputKeyboard(activity);
    }
    /**
     * Always clears the flag and hides the row; when isShowoft is true it also asks for the soft
     * keyboard, which callers use when the text box should take focus next.
     */
    private void hideAddPanel(boolean isShowoft) {
        this.isAddPanelShown = false;
        this.addRow.setVisibility(View.GONE);
        if(isShowoft)
        {
            showSoftInput();
        }
    }

    // 显示"+"号模式下
    private void showAddPanel() {
        // Besides showing the grid, it forces the voice-style row (btnVoice visible, extend layout
        // and keyboard button gone), keeps the text box visible and closes the emotion grid.
        this.isAddPanelShown = true;

        hideSoftInput();

        this.inputExtendLayout.setVisibility(View.GONE);
        this.btnKeyBord.setVisibility(View.GONE);
        this.btnVoice.setVisibility(View.VISIBLE);
        this.message.setVisibility(View.VISIBLE);
        this.addRow.setVisibility(View.VISIBLE);

        hideEmotionView();
    }

    /**
     * The camera branch of onActivityResult reads the captured path back from this instance, so it
     * has to survive from takePhoto until the result arrives.
     */
    private ReportUtil reportUtil;
    private void takePhoto() {
        // A new ReportUtil is made for each capture, replacing any earlier one.
        reportUtil = new ReportUtil();
        reportUtil.takePhoto(activity, ReportUtil.TAKE_PHOTO_FROM_CAMERA, false);
    }

    private void pickPhotoFromGallery() {
        reportUtil = new ReportUtil();
        reportUtil.addPhotoFromPelraraGallery(activity, ReportUtil.ADD_PHOTO);
    }

    /**
     * Starts the file browser with request code 5; onActivityResult routes that same literal to
     * sendFile, so the two values must stay equal.
     */
    private void pickFile() {
        Intent intent = new Intent();
        intent.setClass(activity, FileExplorerActivity.class);
        activity.startActivityForResult(intent,
                5);
    }

    /**
     * Closes one layer per back press, in priority order: add panel, then emotion grid, then text
     * layout back to voice layout. It returns true when something was closed, so the host only
     * performs its default back action on false.
     */
    public boolean onBackPress()
    {
        boolean	handled = false;
        if(isAddPanelShown)
        {
            handled = true;
            hideAddPanel(false);
            return handled;
        }

        if(isShowEmotion)
        {
            handled = true;
            hideEmotionView();
            return handled;
        }

        if (!isVoiceMode)
        {
            handled = true;
            // Only reached when isVoiceMode is false, so this always sets it to true before
            // restoring the voice layout.
            isVoiceMode = !isVoiceMode ? true : false;
            showVoiceInput();
        }
        return handled;
    }

    /**
     * The contact picker's result returns with REQUEST_CODE_ADD_CONTACT and is handled in
     * onActivityResult.
     */
    private void pickContact() {
        IMChatUtil.startChooseContact(activity, IMSocketConstConfig.REQUEST_CODE_ADD_CONTACT);
    }

    private void pickLocation() {
    }

    public void sendPhotoFromSystemGallery(Intent data) {
    }

    /**
     * Reads the picked images from the "photos" extra; extractImagePaths may shrink them in place
     * first.
     */
    public void sendPhotoFromPelraraGallery(Intent data) {
        ArrayList<GalleryActivity.ImageBo> list = null;
        final List<String> paths = new ArrayList<String>();
        list = data.getParcelableArrayListExtra("photos");
        paths.addAll(extractImagePaths(list));
        // If any picked file is missing, nothing is sent and no message is shown; otherwise one
        // confirmation covers the whole batch, and each path becomes its own message.
        if (checkFileExist(paths)) {
            MessageBox.showMessage(this.activity, "确定发送图片？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (String lc : paths) {
                                HashMap<String, Object> map = buildImageParams(lc);
                                map.put("AddType", IMSocketConstConfig.IM_ADD_TYPE_PIC);
                                sendIMMessage("图片", map, 14);
                            }
                        }
                    });
        }
    }

    /**
     * A null result, for example when the browser is cancelled, is ignored.
     */
    public void sendFile(Intent data) {
        if (data == null) {
            return;
        }
        final String filePath = data.getStringExtra("file");
        // Only an existing local file leads to a confirmation; after confirming, it is sent with
        // file upload paths and the file add type.
        if (FileUtil.isLocalFileExist(filePath)) {
            MessageBox.showMessage(this.activity, "确定发送文件？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, Object> map = buildFileParams(filePath);
                            map.put("AddType", IMSocketConstConfig.IM_ADD_TYPE_FILE);
                            sendIMMessage("文件", map, 14);
                        }
                    });
        }
    }

    /**
     * Returns true for a null or empty list and false at the first path that does not exist; for
     * example, with [a, b] where only a exists, the result is false.
     */
    public boolean checkFileExist(List<String> paths) {
        if (paths != null) {
            for (String lc : paths) {
                if (!FileUtil.isLocalFileExist(lc)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Routes picker results by request code and returns true when the code belongs to this holder,
     * so the host can skip its own handling. Each branch shows a confirmation dialog, and the send
     * happens only when the user confirms.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        boolean isPass = false;

        // Cleared on every call so a path from an earlier result cannot satisfy the existence
        // checks below.
        lastLocalPath = "";

        if (requestCode == ReportUtil.TAKE_PHOTO_FROM_CAMERA) {
            isPass = true;


            final List<String> paths = new ArrayList<String>();
            // With the configured camera, the paths come from the result intent: either a "photos"
            // list or the gallery's selected images. Otherwise the path is read from reportUtil.
            if (SysConfig.isUsePelraraCamera()) {
                if (data != null) {
                    List<String> tmpPaths = null;
                    if (data.hasExtra("photos")) {
                        tmpPaths = data.getStringArrayListExtra("photos");
                        // 如果未选择，直接打开相册
                        if (!data.getBooleanExtra("IS_PROCESS_PIC", true)) {
                            // Returns before anything is sent; the gallery opened here reports
                            // back with the same camera request code, so the result comes into
                            // this branch again.
                            openGallery((ArrayList<String>) tmpPaths);
                            return isPass;
                        }
                    } else {
                        // Gallery results go through extractImagePaths, which can resize
                        // non-original pictures before they are sent.
                        ArrayList<GalleryActivity.ImageBo> imgBoList = data.getParcelableArrayListExtra("GalleryActivity_SELECTED_DATA");
                        tmpPaths = extractImagePaths(imgBoList);
                    }

                    // Each photo is registered with the system media store; lastLocalPath ends up
                    // as the last path in the list.
                    for (String aph : tmpPaths) {
                        lastLocalPath = aph;
                        paths.add(aph);

                        MultimediaTools.insertPhotoIntoSystem(lastLocalPath);
                        MultimediaTools.refreshMediaFile(lastLocalPath);
                    }
                }
            } else {
                // This reads the path from the same ReportUtil instance that takePhoto created,
                // so reportUtil must still be set when the camera result arrives.
                lastLocalPath = reportUtil.getPicTakeLocalPath(activity);
                paths.add(lastLocalPath);
            }

            // Existence is checked only for lastLocalPath, the last path collected, not for every
            // entry in paths.
            if (FileUtil.isLocalFileExist(lastLocalPath)) {
                MessageBox.showMessage(activity, "确定发送照片？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (String pathStr : paths) {
                                    HashMap<String, Object> map = buildImageParams(pathStr);
                                    map.put("AddType", IMSocketConstConfig.IM_ADD_TYPE_CAMERA);
                                    sendIMMessage("图片", map, 14);
                                }
                            }
                        });
            }
        } else if (requestCode == ReportUtil.ADD_PHOTO) {
            isPass = true;

            // Results without a "photos" extra go to sendPhotoFromSystemGallery, and the rest to
            // the app's gallery handler.
            if (data == null || !data.getExtras().containsKey("photos")) {
                sendPhotoFromSystemGallery(data);
            } else {
                sendPhotoFromPelraraGallery(data);
            }
        } else if (requestCode == 5) {
            // Literal 5 matches the request code used in pickFile.
            isPass = true;
            this.sendFile(data);
        } else if (requestCode == IMSocketConstConfig.REQUEST_CODE_ADD_CONTACT) {
            isPass = true;
            try {
                // Any exception while reading or casting the contact list is logged and the
                // request still counts as handled. An empty list returns without a dialog.
                ArrayList<UserBO> list = (ArrayList<UserBO>) data.getSerializableExtra("ContactChooseResultPersonList");
                if (list == null || list.size() <= 0) {
                    return isPass;
                }

                final List<UserBO> contacts = list;
                MessageBox.showMessage(this.activity, "确定发送联系人信息？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (UserBO contact: contacts) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("AddContactInfo", contact.toString());
                                    map.put("AddType", IMSocketConstConfig.IM_ADD_TYPE_CONTACT);
                                    sendIMMessage("联系人 " + contact.getUserName(), map, 14);
                                }
                            }
                        });
            } catch (Exception e) {
                Logger.error(logTag, "解析返回的联系人数据异常!", e);
            }
        } else if (requestCode == IMSocketConstConfig.REQUEST_CODE_ADD_MAP) {
            isPass = true;
            try {
                // Missing coordinates default to 0 and a missing level to -1. A null or empty
                // address is replaced by a placeholder so the label sent is never blank.
                double coordX = data.getDoubleExtra("coordX", 0);
                double coordY = data.getDoubleExtra("coordY", 0);
                double coordZ = data.getDoubleExtra("coordZ", 0);
                String address = data.getStringExtra("address");
                int mapLevel = data.getIntExtra("level", -1);
                if (address == null || address.equals("")) {
                    address = "[无地址描述]";
                }

                lastLocalPath = data.getStringExtra("MapShotImage");
                // The map screenshot is required: if its file is missing, a toast reports failure
                // and nothing is sent, even when coordinates are present.
                if (FileUtil.isLocalFileExist(lastLocalPath)) {
                    final HashMap<String, Object> map = buildImageParams(lastLocalPath);
                    map.put("AddMapx", coordX);
                    map.put("AddMapY", coordY);
                    map.put("AddMapZ", coordZ);
                    map.put("AddMapAddr", address);
                    map.put("AddMapLevel", mapLevel);
                    map.put("AddType", IMSocketConstConfig.IM_ADD_TYPE_MAP);

                    final String addr = address;
                    MessageBox.showMessage(this.activity, "确定发送位置？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendIMMessage("地址 " + addr, map, 14);
                                }
                            });
                } else {
                    Toast.makeText(activity, "获取地图信息失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Logger.error(logTag, "解析返回的地图数据异常!", e);
            }
        }

        return isPass;
    }

    /**
     * Collects each image's local path. For non-original pictures it shrinks the file in place
     * when either side exceeds the configured maximum; for example, with a maximum of 1280, a
     * 3000x2000 image is resized and a 1000x800 one is left as is.
     */
    private ArrayList<String> extractImagePaths(ArrayList<GalleryActivity.ImageBo> data) {
        ArrayList<String> paths = new ArrayList<String>();
        if (data == null) {
            return paths;
        }

        for (GalleryActivity.ImageBo ibo : data) {
            String localPath = ibo.localPath;
            paths.add(localPath);

            if (ibo.isOriginalPic == 0) {
                int[] pwh = MultimediaDAO.getPicSize(localPath);
                int maxpwh = SysConfig.getPhotoWidtHeigth();
                // A null size from getPicSize skips resizing, but the path is still returned.
                if (pwh != null && (pwh[0] > maxpwh || pwh[1] > maxpwh)) {
                    MultimediaDAO.resizePic(localPath, localPath, maxpwh);
                }
            }
        }

        return paths;
    }

    /**
     * Wraps the captured paths as gallery items and passes the same list as both the content and
     * the current selection, with original-picture choice allowed.
     */
    private void openGallery(ArrayList<String> tmpPaths) {
        ArrayList<GalleryActivity.ImageBo> imgBoList = new ArrayList<GalleryActivity.ImageBo>();
        for (String aph : tmpPaths) {
            imgBoList.add(new GalleryActivity.ImageBo(aph));
        }

        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("GalleryActivity_DATA", imgBoList);

        intent.putExtra("GalleryActivity_mod", true);
        // 是否允许选择原图
        intent.putExtra("IS_ALLOW_ORIGINAL_PIC", true);
        intent.putExtra("GalleryActivity_SELECTED_DATA", imgBoList);
        // Reuses the camera request code so the gallery's answer is handled by the camera branch
        // of onActivityResult.
        activity.startActivityForResult(intent, ReportUtil.TAKE_PHOTO_FROM_CAMERA);
    }

    /**
     * All sends go through the host, which must be an IMChatActivity; with any other activity the
     * cast throws ClassCastException.
     */
    private void sendIMMessage(String msgType,HashMap<String, Object> msgBaseModel,int imMsgType)
    {
         ((IMChatActivity)activity).saveIMMessage(msgType, msgBaseModel,imMsgType);
    }

}

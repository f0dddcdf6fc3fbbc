/*
 * Builds the settings screen. onCreate inflates the layout once, binds the rows, fills the cache
 * path lists and attaches one shared click listener that sends each row id to an activity, a
 * dialog or a nested fragment. The cache path reads those lists to size each cache on disk for the
 * dialog titles, then deletes files or empties tables for the rows left checked. The exit path
 * records the exit time, runs a background report task and finishes the activity when that task
 * completes. The lifecycle overrides only log and then delegate to the superclass.
 */
package cn.com.pelrara.publicinspect.util.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.feedback.FeedbackActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.qrcodeinfo.QRCodeInfoActivity;
import cn.com.pelrara.publicinspect.scanner.QRCodeScanerActivity;
import cn.com.pelrara.publicinspect.selftest.SelfTestingActivity;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspect.widget.XAlertDialog;

import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：设置Screen
 */
public class ConfigFragment extends BaseFragment {
    /**
     * Row containers from the layout, bound in initViews; the voice type, voice helper and voice
     * input rows are hidden there, so the user never sees or taps them.
     */
    private RelativeLayout themeItem;
    private RelativeLayout selfTestingItem;
    private RelativeLayout versionItem;
    private RelativeLayout clearCacheItem;
    private RelativeLayout voiceTypeItem;
    private RelativeLayout voiceHelperItem;
    private RelativeLayout voiceInputItem;
    private RelativeLayout feedbackItem;
    private RelativeLayout aboutItem;
    private RelativeLayout exitItem;

    /**
     * Inflated once in onCreate and handed back by every onCreateView call, so each recreation of
     * the view reuses this same instance.
     */
    private ViewGroup rootView;
    private ImageView voiceHelperImg;
    private ImageView voiceInputImg;
    private TextView voiceInputDes;
    private TextView voiceHelperDes;
    private TextView voiceTypeDes;

    private TextView helpText;
    private TextView helpHint;
    private TextView exitHint;

    //物理缓存
    private ArrayList<String> dbPaths = new ArrayList<String>();
    //页面缓存
    private ArrayList<String> viewsImagePaths = new ArrayList<String>();
    //附件缓存
    private ArrayList<String> multimediaCachePaths = new ArrayList<String>();
    /**
     * Directories shown and cleared under the regulations data row; they are filled in
     * initCachePaths.
     */
    private ArrayList<String> tempDirPaths = new ArrayList<String>();
    /**
     * Tables emptied by the local cache row (type id -1), while dbPaths is only used to measure
     * that row's size.
     */
    private ArrayList<String> tableNames = new ArrayList<String>();

    private View.OnClickListener clickListener;
    private TextView exitText;
    /**
     * Kept so that cancelExitTask can cancel a still-running earlier logout before a new one
     * starts.
     */
    private BaseAsyn logoutTask;

    @Override
    public ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is inflated here; the view built in onCreate is returned, which works because a
        // fragment's onCreate runs before onCreateView.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent because no container exists yet in onCreate.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.configpage, null);
        //标题
        buildTitle("系统设置", MainActivity.getBtnBack(MainFunctionBtnBO.XITONGSHEZHI), rootView, R.id.config_title, R.id.config_back);
        // Registers a back-button entry with the main activity under the same title as the header.
        MainActivity.BackButtonBO backButton = new MainActivity.BackButtonBO("系统设置", null);
        getMainActivity().addBackButton(backButton);
        // initViews must run first, since the setOnClickListener calls below would fail on unbound
        // (null) fields.
        initViews();
        // The lists are instance fields, so each fragment instance appends the paths once;
        // clearCache relies on them being filled here.
        initCachePaths();
        // One listener serves every clickable row and dispatches on the view id; ids with no case,
        // such as the two voice image views, fall to default and do nothing.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.config_item_theme:
                        ColorDialogFragment.launch(getMainActivity());
                        break;
                    case R.id.config_item_selftesting_rlt:
                        Intent intent1 = new Intent();
                        intent1.setClass(getActivity(), SelfTestingActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.config_item_version_rlt:
                        Intent intent2 = new Intent(getActivity(), VersionCheckActivity.class);
                        startActivity(intent2);
                        break;
                    case R.id.config_item_feedback_rlt:
                        Intent intent3 = new Intent();
                        intent3.setClass(getActivity(), FeedbackActivity.class);
                        startActivity(intent3);
                        break;
                    case R.id.config_item_clearcache_rlt:
                        clearCache();
                        break;
                    case R.id.config_item_voicetype_rlt:
                        String google = getString(R.string.voicetype_google_title);
                        String xunfei = getString(R.string.voicetype_xunfei_title);
                        // 语音输入类型
                        new AlertDialog.Builder(rootView.getContext()).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.voicetype_select_title)
                                .setMessage("请选择语音输入方式").setPositiveButton(google, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Persists the choice under this SysConfig key and updates the row
                                // description to match.
                                SysConfig.save("MOBILE_PAD_VOICE_INPUTTYPE", "GOOGLE");
                                voiceTypeDes.setText(R.string.config_voicetype_google_des);
                            }
                        }).setNegativeButton(xunfei, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SysConfig.save("MOBILE_PAD_VOICE_INPUTTYPE", "XUNFEI");
                                voiceTypeDes.setText(R.string.config_voicetype_xunfei_des);
                            }
                        }).show();
                        break;
                    case R.id.config_item_about_rlt:
                        AboutFragment aboutConfigFragment = new AboutFragment();
                        showConfigFragment(aboutConfigFragment);
                        break;
                    case R.id.config_item_qrscan_rlt:
                        startActivity(new Intent(getActivity(), QRCodeScanerActivity.class));
                        break;
                    case R.id.config_item_qrcode_rlt:
                        startActivity(new Intent(getActivity(), QRCodeInfoActivity.class));
                        break;
                    case R.id.config_item_exit_rlt: {
                        new XAlertDialog.Builder(rootView.getContext()).setTitle(R.string.alert_dialog_title).setMessage("是否退出？").setPositiveButton(
                                R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //退出系统
                                if (getActivity() != null) {
                                    MonitorStatUtil.saveActiveExitTime(getActivity());
                                    // Steps run in order: the exit time is saved, the flag is set,
                                    // the background logout task is started, and the login info is
                                    // cleared right away without waiting for the task to finish.
                                    MainActivity.isExit = true;
                                    //退出操作
                                    exitApp();
                                    //清空登录信息
                                    InfoPersonalDAO.clearInfoPerson();
                                }

                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        themeItem.setOnClickListener(clickListener);
        selfTestingItem.setOnClickListener(clickListener);
        versionItem.setOnClickListener(clickListener);
        clearCacheItem.setOnClickListener(clickListener);
        voiceTypeItem.setOnClickListener(clickListener);
        aboutItem.setOnClickListener(clickListener);
        exitItem.setOnClickListener(clickListener);
        voiceHelperImg.setOnClickListener(clickListener);
        voiceInputImg.setOnClickListener(clickListener);
        feedbackItem.setOnClickListener(clickListener);
        rootView.findViewById(R.id.config_item_qrscan_rlt).setOnClickListener(clickListener);
        rootView.findViewById(R.id.config_item_qrcode_rlt).setOnClickListener(clickListener);

        // Counts each creation of this screen for the usage statistics.
        MonitorStatUtil.updateActiveNum("configNum");
    }

    /***
     * 清除缓存
     */
    protected void clearCache() {
        // Three parallel lists stay aligned by index (title, initial check, type id). typeIds maps
        // a dialog row back to its cache kind because two rows are optional. Example: with no case
        // button, the rows are local(-1), news(1) and regulations(2), so dialog index 1 means type
        // 1.
        List<String> titleList = new ArrayList<String>();
        List<Boolean> checkeds = new ArrayList<Boolean>();
        final List<Integer> typeIds = new ArrayList<Integer>();

        // Size in MB with two decimals, measured when the dialog opens; for example, 3,145,728
        // bytes gives "3.00MB".
        String title = String.format("本地缓存(%.2fMB)", calcListSize(dbPaths));
        titleList.add(title);
        checkeds.add(true);
        typeIds.add(-1);

        title = String.format("案件多媒体(%.2fMB)", calcListSize(multimediaCachePaths));
        // The case multimedia row appears only when the main screen has that function button (a
        // position of 0 or more).
        if (MainActivity.getBtnPos(MainFunctionBtnBO.MYCASE) >= 0) {
            titleList.add(title);
            checkeds.add(true);
            typeIds.add(0);
        }

        title = String.format("新闻多媒体(%.2fMB)", calcListSize(viewsImagePaths));
        if (MainActivity.getBtnPos(MainFunctionBtnBO.SHOUYE) >= 0) {
            titleList.add(title);
            checkeds.add(true);
            typeIds.add(1);
        }

        title = String.format("法律法规数据(%.2fMB)", calcListSize(tempDirPaths));
        titleList.add(title);
        checkeds.add(true);
        typeIds.add(2);

        // The one-element array is only a type hint; the list always holds at least two titles, so
        // toArray allocates a correctly sized array.
        CharSequence[] titleArray = titleList.toArray(new CharSequence[1]);
        // The multi-choice dialog writes the user's toggles back into this array, which is why the
        // listener below can stay empty and the OK handler reads the array directly.
        final boolean[] checkedArray = new boolean[checkeds.size()];
        for (int i = 0; i < checkedArray.length; i++) {
            checkedArray[i] = checkeds.get(i);
        }

        //对话框事件处理
        android.content.DialogInterface.OnMultiChoiceClickListener selectListenner = new android.content.DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            }
        };
        new android.app.AlertDialog.Builder(rootView.getContext()).setTitle("请选择需要清除的缓存项目").setMultiChoiceItems(titleArray, checkedArray, selectListenner).setPositiveButton(
                R.string.button_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // In offline mode only a toast is shown and nothing is deleted.
                if (SysConfig.isDBdata()) {
                    Toast.makeText(rootView.getContext(), "您处于离线状态，不建议清除缓存", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // Deletion runs synchronously on the UI thread between this show and the
                    // dismiss below.
                    ProgressDialog filedialog = ProgressDialog.show(rootView.getContext(), "正在清除缓存", "请稍候...");
                    // Becomes true once any row is checked, and it selects which toast is shown at
                    // the end.
                    boolean all = false;
                    for (int i = 0; i < checkedArray.length; i++) {
                        if (checkedArray[i]) {
                            all = true;
                            // Dispatches on the unboxed type id that was recorded for this row
                            // when the dialog was built.
                            switch (typeIds.get(i)) {
                                case -1:
                                    clearTables(tableNames);
                                    break;
                                case 0:
                                    deleteFiles(multimediaCachePaths);
                                    break;
                                case 1:
                                    deleteFiles(viewsImagePaths);
                                    break;
                                case 2:
                                    deleteFiles(tempDirPaths);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    filedialog.dismiss();
                    if (all) {
                        Toast.makeText(rootView.getContext(), "缓存清除完毕", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(rootView.getContext(), "没有选择清除的缓存项目", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }).setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).show();

    }

    /**
     * Sums the size in MB of every path; a null or empty list gives 0.
     */
    private double calcListSize(ArrayList<String> paths) {
        double size = 0;
        if (paths != null && paths.size() >= 1) {
            for (int i = 0; i < paths.size(); i++) {
                size += calcPathSize(paths.get(i));
            }
        }
        return size;
    }

    /**
     * A missing path counts as 0. A file's length, or a directory's recursive byte total, is
     * divided by 1048576 (2^20) to get MB.
     */
    private double calcPathSize(String path) {
        double size = 0;
        File _file = new File(path);
        if (_file.exists()) {
            if (_file.isFile()) {
                size = _file.length() / 1048576d;
            } else if (_file.isDirectory()) {
                size = calcFileSize(_file) / 1048576d;
            }
        }
        return size;
    }

    /**
     * Recurses through directories and totals bytes as a long; the caller converts that total to
     * MB once.
     */
    private long calcFileSize(File filePath) {
        long size = 0;
        if (null != filePath) {
            if (filePath.isFile()) {
                size = filePath.length();
            } else if (filePath.isDirectory()) {
                // 目录文件
                File[] child = filePath.listFiles();
                for (int i = 0; i < child.length; i++) {
                    size += calcFileSize(child[i]);
                }
            }
        }
        return size;
    }

    /**
     * Deletes each listed path in turn; a null or empty list does nothing.
     */
    private void deleteFiles(ArrayList<String> paths) {
        if (paths != null && paths.size() >= 1) {
            for (int i = 0; i < paths.size(); i++) {
                deleteFile(new File(paths.get(i)));
            }
        }
    }

    /**
     * Depth-first: children are removed before their directory, since a directory delete only
     * succeeds when it is empty. The boolean results of delete are not checked, and the info log
     * runs whether or not the delete worked. An exception is logged and ends that branch only.
     */
    private void deleteFile(File filePath) {
        boolean exists = filePath.exists();
        try {
            if (exists) {
                if (filePath.isFile()) {
                    filePath.delete();
                } else if (filePath.isDirectory()) {
                    File[] child = filePath.listFiles();
                    for (int i = 0; i < child.length; i++) {
                        deleteFile(child[i]);
                    }
                    filePath.delete();
                }
                Logger.info("[ConfigFragment]", filePath.getName() + "文件已清除！");
            }
        } catch (Exception e) {
            Logger.error("[ConfigFragment]", "deleteFile", e);
        }
    }

    /**
     * Issues an unconditional DELETE for each name from the fixed list in initCachePaths; an
     * exception on one table is logged and skips the tables after it.
     */
    private void clearTables(ArrayList<String> tables) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
            for (int i = 0; i < tables.size(); i++) {
                db.execSQL(String.format("delete from %s", tables.get(i)));
                Logger.info("[ConfigFragment]", tables.get(i) + "已清空");
            }
        } catch (Exception e) {
            Logger.error("[ConfigFragment]", "clearTables", e);
        } finally {
            if (null != c) {
                c.close();
            }
        }

    }

    /**
     * Binds every view field and sets their initial icons and texts from SysConfig; onCreate must
     * call this before it registers the listeners.
     */
    private void initViews() {
        themeItem = (RelativeLayout) rootView.findViewById(R.id.config_item_theme);
        selfTestingItem = (RelativeLayout) rootView.findViewById(R.id.config_item_selftesting_rlt);
        versionItem = (RelativeLayout) rootView.findViewById(R.id.config_item_version_rlt);
        clearCacheItem = (RelativeLayout) rootView.findViewById(R.id.config_item_clearcache_rlt);
        voiceTypeItem = (RelativeLayout) rootView.findViewById(R.id.config_item_voicetype_rlt);
        voiceHelperItem = (RelativeLayout) rootView.findViewById(R.id.config_item_voicehelper_rlt);
        voiceInputItem = (RelativeLayout) rootView.findViewById(R.id.config_item_voiceinput_rlt);
        feedbackItem = (RelativeLayout) rootView.findViewById(R.id.config_item_feedback_rlt);
        aboutItem = (RelativeLayout) rootView.findViewById(R.id.config_item_about_rlt);
        exitItem = (RelativeLayout) rootView.findViewById(R.id.config_item_exit_rlt);
        exitText = (TextView) rootView.findViewById(R.id.exit);

        // 语音助手
        voiceHelperImg = (ImageView) rootView.findViewById(R.id.voicehelper_img);
        // The checkbox image shows the stored voice-control flag.
        voiceHelperImg.setBackgroundResource(SysConfig.isUseVoiceControl() ? R.drawable.checkbox_yes : R.drawable.checkbox_no);
        // 语音输入法
        voiceInputImg = (ImageView) rootView.findViewById(R.id.voiceinput_img);
        voiceInputImg = (ImageView) rootView.findViewById(R.id.voiceinput_img);
        voiceInputImg.setBackgroundResource(SysConfig.isUseVoiceInput() ? R.drawable.checkbox_yes : R.drawable.checkbox_no);
        voiceInputDes = (TextView) rootView.findViewById(R.id.voiceinput_des);
        voiceInputDes.setText(SysConfig.isUseVoiceInput() ? R.string.config_voiceInput_yes_des
                : R.string.config_voiceInput_no_des);
        voiceHelperDes = (TextView) rootView.findViewById(R.id.voicehelper_des);
        voiceTypeDes = (TextView) rootView.findViewById(R.id.voicetype_des);

        voiceHelperDes.setText(SysConfig.isUseVoiceControl() ? R.string.config_voicehelper_yes_des
                : R.string.config_voicehelper_no_des);

        //去掉语音相关的
        voiceTypeItem.setVisibility(View.GONE);
        voiceHelperItem.setVisibility(View.GONE);
        voiceInputItem.setVisibility(View.GONE);

        // 使帮助信息关于信息这样的名字
        helpText = (TextView) rootView.findViewById(R.id.help);
        helpHint = (TextView) rootView.findViewById(R.id.help_hint);
        exitHint = (TextView) rootView.findViewById(R.id.exit_hint);
        // Labels the about and exit rows with the application title from SysConfig.
        helpText.setText("关于" + SysConfig.getTitle());
        helpHint.setText("查看" + SysConfig.getTitle() + "相关信息");
        exitHint.setText("退出" + SysConfig.getTitle());
    }

    // 显示选中某个设置
    public void showConfigFragment(BaseFragment fragment) {
        // Shows the fragment through the main activity's full-screen container.
        getMainActivity().showFullFragment(fragment, true);
    }

    // 初始化清除数据的路径
    private void initCachePaths() {
        // The local cache row measures this file, yet clearing that row empties the tables in
        // tableNames rather than deleting the file.
        dbPaths.add(Directory.FILE_DB.toString());
        viewsImagePaths.add(Directory.CACHE_VIEWSIMAGE.toString());
        // ROOT_PATH is joined without a separator, so it must end with one for these entries to be
        // its subdirectories.
        tempDirPaths.add(Directory.ROOT_PATH + "temp");
        tempDirPaths.add(Directory.ROOT_PATH + "multimedia");
        tempDirPaths.add(Directory.ROOT_PATH + "log");
        tempDirPaths.add(Directory.DIR_UPDATE.toString());

        // CACHE_PATH is joined the same way, so it must also end with a separator.
        multimediaCachePaths.add(Directory.CACHE_PATH.toString() + "PublicCG/");
        multimediaCachePaths.add(Directory.CACHE_PATH.toString() + "multimedia");

        tableNames.add("PublicPOIs");
        tableNames.add("PublicUser");
        tableNames.add("toPublicNews");
        tableNames.add("toPublicReport");
        tableNames.add("toPublicReportMedia");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This and the lifecycle overrides below only log under the tag "config" and then call the
        // superclass.
        Log.d("config", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.d("config", "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d("config", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("config", "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("config", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d("config", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("config", "onDestory");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("config", "onDetach");
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("config", "onAttach");
        super.onAttach(activity);
    }

    /**
     * 退出操作
     */
    private void exitApp() {
        if (getActivity() != null) {
            // Cancels any earlier logout task so that two logout tasks never run at once.
            cancelExitTask();
            logoutTask = new BaseAsyn(getActivity());
            logoutTask.setPreExecuteMsg("正在退出系统，请稍后...");
            logoutTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {

                @Override
                public Object doInBackground() {
                    // The report result is returned but onPostExecute ignores it; the activity
                    // finishes either way.
                    return MonitorStatUtil.reportMonitorStatData();
                }

                @Override
                public void onPostExecute(Object resultObjs) {
                    // Checked again because the fragment can be detached by the time the
                    // background work completes.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            logoutTask.execute();

        }

    }

    private void cancelExitTask() {
        // Interrupts a running task and drops the reference so a new task can replace it.
        if (getActivity() != null && logoutTask != null && !logoutTask.isCancelled()) {
            logoutTask.cancel(true);
            logoutTask = null;
        }
    }

}

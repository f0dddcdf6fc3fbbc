/*
 * Shows and controls the download of a named update, such as "apk" or "Law", chosen by the
 * IntentUpdateName extra. onCreate reads size, name and remark from the intent and fills the title
 * and tip. It restores the saved downloaded size from a preference file picked by the name and
 * sets the pause button from the update object UpdateDAO returns for that name. It then registers
 * the receiver and starts UpdateService, whose broadcasts drive the bar. On completion it relays a
 * name-specific broadcast from UpdateDAO and closes after half a second. Clicks pause, resume or
 * stop that same object.
 */
package cn.com.pelrara.publicinspect.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.MessageBox;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

public class UpdateActivity extends BaseActivity implements OnClickListener
{
    ProgressBar progressBar;
    TextView progressText;
    private Button cancelButton;
    private Button pauseButton;
    private Button closeButton;
    TextView tipView;
    TextView titleView;
    private BroadcastReceiver receiver = null;
    /**
     * Total size, in the same units as the progress "size" extras; also shown in the tip as KB.
     */
    private int updateSize = 0;
    /**
     * Key passed to UpdateDAO for the title, the update object and the completion broadcast; it
     * also picks the preference file.
     */
    private String updateName = "";
    private String updateRemark = "";
    private String updateVersion = "";
    private String updateUrl = "";
    public static int downloadFinished = 100;
    private int downloadedSize = 0;
    // 正在下载,请耐心等待
    private String downloadingMessage = "正在下载,请耐心等待";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update);
        
        this.titleView = (TextView) this.findViewById(R.id.update_title);
        this.progressBar = (ProgressBar) this.findViewById(R.id.update_downloadbar);
        this.tipView = (TextView) this.findViewById(R.id.update_tip_content);
        this.progressText = (TextView) this.findViewById(R.id.update_progress_result);
        this.cancelButton = (Button) this.findViewById(R.id.update_cancel_btn);
        this.pauseButton = (Button) this.findViewById(R.id.update_stoporcontinue_btn);
        this.closeButton = (Button) this.findViewById(R.id.updatedown_close_btn);
        this.cancelButton.setOnClickListener(this);
        this.pauseButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        // Must run before setMax and the title and tip texts, which all use the extras.
        loadIntentExtras();
        this.progressBar.setMax(updateSize);
        this.titleView.setText(UpdateDAO.getUpdateTitle(updateName) + "更新");
        // Example: a size of 3,072 is shown as "3.00KB". An empty remark is shown as "无".
        this.tipView.setText("更新大小: " + String.format("%.2fKB", updateSize / 1024.0) + "\n" + "更新详情:" + ("".equals(updateRemark) ? "无" : updateRemark));
        String spName = "";
        // "apk" shares the SP_APK preferences with ApkUpdateActivity. "Law" uses a separate file
        // for each city, suffixed with SysConfig's current city code.
        if ("apk".equals(updateName))
        {
            spName = "SP_APK";
        }
        else if ("Law".equals(updateName))
        {
            spName = "SP_NEW_RULE" + SysConfig.getNowcitycode();
        }
        // Both files store the progress under the same key name, APK_VERSION_DOWNLOAD_SIZE.
        downloadedSize = TypeConvert.parseInt(SharedPrefTool.getValue(spName, "APK_VERSION_DOWNLOAD_SIZE", "0"), 0);
        if (updateSize > 0)
        {
            // Example: 512 of 4,096 gives 51,200 / 4,096 = 12 with integer division, shown as
            // "12%". Results at or above 100 are shown as 100.
            this.progressText.setText(((downloadedSize * 100L) / updateSize >= 100 ? 100 : (downloadedSize * 100L) / updateSize) + "%");
        }
        else
            progressText.setText("0%");
        this.progressBar.setProgress(downloadedSize);
        
        // UpdateDAO is asked again for each check, and each call is expected to return the same
        // object for the same name.
        if (UpdateDAO.getUpdateObject(updateName) != null)
        {
            // The button label also serves as the pause state that onClick reads. It shows "pause"
            // while the update runs and is not flagged paused, and "continue" otherwise. With no
            // update object the layout's own label stays.
            if (UpdateDAO.getUpdateObject(updateName).isRun() && !UpdateDAO.getUpdateObject(updateName).ismPauseFlag())
            {
                Drawable icon = getResources().getDrawable(R.drawable.ic_pause_down);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                pauseButton.setText(((Object) getText(R.string.download_pause)).toString());
                pauseButton.setCompoundDrawables(icon, null, null, null);
            }
            else
            {
                Drawable icon = getResources().getDrawable(R.drawable.ic_start_down);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                pauseButton.setText(((Object) getText(R.string.download_continue)).toString());
                pauseButton.setCompoundDrawables(icon, null, null, null);
            }
        }
        
        // Registered after the views are set and before the service starts, so the service's first
        // broadcasts can reach the receiver.
        registerDownloadReceiver();
        startService(new Intent(this, UpdateService.class));
    }
    
    @Override
    protected void onDestroy()
    {
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                MessageBox.showMessage(this, downloadingMessage);
                // 屏蔽后退
                ret = true;
                break;
        }
        return ret;
    }
    
    private void registerDownloadReceiver()
    {
        IntentFilter f = new IntentFilter();
        // This progress action uses the publicinspect prefix, while the other actions use
        // mobileinspector. Senders must match each string exactly.
        f.addAction("cn.com.pelrara.publicinspect.update.UPDATE_ITEM_PROGRESS");
        f.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_DONE");
        f.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_UNDONE");
        f.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE");
        f.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE");
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if ("cn.com.pelrara.publicinspect.update.UPDATE_ITEM_PROGRESS".equals(intent.getAction()))
                {
                    int size = intent.getIntExtra("size", 0);
                    // Negative sizes are dropped, and updateSize > 0 guards the division below.
                    if ((updateName != null) && (size >= 0) && (updateSize > 0))
                    {
                        progressBar.setProgress(size);
                        // Clamped percentage, e.g. 4,200 of 4,096 gives 102 and is shown as 100%.
                        int p = (int) (size * 100L / updateSize);
                        if (((size * 100L) / updateSize) < 100)
                        {
                            p = (int) ((size * 100L) / updateSize);
                        }
                        else
                            p = 100;
                        progressText.setText(p + "%");
                    }
                    
                }
                else if ("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_UNDONE".equals(intent.getAction()))
                {
                    // The toast asks the user to have an administrator delete the partly
                    // downloaded program on the sdcard; then the screen closes.
                    Toast.makeText(context, "下载异常,请联系管理员删除sdcard中未下载完成的程序", Toast.LENGTH_LONG).show();
                    UpdateActivity.this.finish();
                }
                else if ("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_DONE".equals(intent.getAction()))
                {
                    // The completion is relayed under the broadcast name UpdateDAO gives for this
                    // update, before the delayed close, so receivers of that name can react.
                    String broadCastName = UpdateDAO.getBroadCastName(updateName, true);
                    Intent it = new Intent(broadCastName);
                    UpdateActivity.this.sendBroadcast(it);
                    try
                    {
                        // The 500 ms delay keeps the full bar visible before finish. The Handler
                        // binds to the main looper, where onReceive runs.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressBar.setProgress(updateSize);
                                progressText.setText("100%");
                                UpdateActivity.this.finish();
                            }
                        }, 500);
                    }
                    catch (Exception e)
                    {
                        Logger.error("[UpdateActivity]", "延时进度条出错");
                    }
                }
            }
        };
        this.registerReceiver(receiver, f);
    }
    
    private void loadIntentExtras()
    {
        Intent intent = getIntent();
        // A missing size becomes 0, and missing string extras become null.
        this.updateSize = intent.getIntExtra("IntentUpdateSize", 0);
        this.updateVersion = intent.getStringExtra("IntentUpdateVersion");
        this.updateName = intent.getStringExtra("IntentUpdateName");
        this.updateRemark = intent.getStringExtra("IntentUpdateRemark");
        this.updateUrl = intent.getStringExtra("IntentUpdateUrl");
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Close and cancel behave the same: stop the named update's object if UpdateDAO has
            // one, then finish.
            case R.id.updatedown_close_btn:
            case R.id.update_cancel_btn:
                if (UpdateDAO.getUpdateObject(updateName) != null)
                {
                    try
                    {
                        UpdateDAO.getUpdateObject(updateName).setStopState();
                    }
                    catch (UnsupportedOperationException e)
                    {
                        Logger.error("[UpdateActivity]", "取消");
                    }
                }
                Logger.info("[UpdateActivity]", "第二次finish");
                finish();
                break;
            case R.id.update_stoporcontinue_btn:
            {
                // Pause or resume is decided from the current label. The label flips before the
                // call, so it changes even when no object exists or the call throws.
                if (pauseButton.getText().toString().equals(getText(R.string.download_pause).toString()))
                {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_start_down);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    pauseButton.setText(((Object) getText(R.string.download_continue)).toString());
                    pauseButton.setCompoundDrawables(icon, null, null, null);
                    if (UpdateDAO.getUpdateObject(updateName) != null)
                    {
                        try
                        {
                            UpdateDAO.getUpdateObject(updateName).onPause();
                            Logger.error("[UpdateActivity]", "暂停更新");
                        }
                        catch (UnsupportedOperationException e)
                        {
                            Logger.error("[UpdateActivity]", "暂停更新异常");
                        }
                    }
                }
                else
                {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_pause_down);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    pauseButton.setText(((Object) getText(R.string.download_pause)).toString());
                    pauseButton.setCompoundDrawables(icon, null, null, null);
                    if (UpdateDAO.getUpdateObject(updateName) != null)
                    {
                        try
                        {
                            UpdateDAO.getUpdateObject(updateName).onResume();
                            Logger.error("[UpdateActivity]", "继续更新");
                        }
                        catch (UnsupportedOperationException e)
                        {
                            Logger.error("[UpdateActivity]", "继续更新异常");
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}

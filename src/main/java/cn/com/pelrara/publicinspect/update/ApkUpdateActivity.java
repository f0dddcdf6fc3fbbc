/*
 * Shows the progress of an APK download run by UpdateService and lets the user pause, resume or
 * cancel it. onCreate registers a broadcast receiver, reads the total size from the launching
 * intent and the saved downloaded size from shared preferences to draw the starting percentage,
 * and sets the pause button from the shared UpdateService.apkDownLoad object. Progress broadcasts
 * then move the bar. A cancel broadcast closes the screen with a toast, and a done broadcast fills
 * the bar and closes after half a second. Button clicks act directly on UpdateService.apkDownLoad,
 * and the back key is blocked.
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
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

public class ApkUpdateActivity extends BaseActivity implements OnClickListener
{
    /**
     * The bar's maximum is the total size, so setProgress takes raw sizes in the same units as the
     * "size" extras, not percentages.
     */
    ProgressBar progressBar;
    TextView progressText;
    private Button cancelButton;
    private Button pauseButton;
    private Button closeButton;
    private BroadcastReceiver receiver = null;
    /**
     * Total size from the intent; while it is zero, percentages are never computed, which avoids
     * dividing by it.
     */
    private int updateSize = 0;
    /**
     * Only checked for null before a progress update is applied.
     */
    private String apkName = "";
    public static int downloadFinished = 100;
    // 正在下载,请耐心等待
    private String downloadingMessage = "正在下载,请耐心等待";
    /**
     * Amount already downloaded, read once in onCreate to draw the starting bar.
     */
    private int downloadedSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the views are looked up, but its callbacks run on the
        // main thread, so none can run until onCreate has returned and the view fields are set.
        registerDownloadReceiver();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.apkdownprogress);
        
        this.progressBar = (ProgressBar) this.findViewById(R.id.apk_downloadbar);
        this.progressText = (TextView) this.findViewById(R.id.progress_result);
        this.cancelButton = (Button) this.findViewById(R.id.update_cancel_button);
        this.pauseButton = (Button) this.findViewById(R.id.update_stoporcontinue_button);
        this.closeButton = (Button) this.findViewById(R.id.apkdown_close);
        
        this.cancelButton.setOnClickListener(this);
        this.pauseButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        // Must run before setMax so the bar uses the intent's size rather than the field's default
        // of 0.
        loadIntentExtras();
        this.progressBar.setMax(updateSize);
        // The saved size is stored as text, read with "0" as the preference default and 0 as the
        // parse default.
        downloadedSize = TypeConvert.parseInt(SharedPrefTool.getValue("SP_APK", "APK_VERSION_DOWNLOAD_SIZE", "0"), 0);
        if (updateSize > 0)
        {
            // Example: 1,536 of 2,048 gives 153,600 / 2,048 = 75, shown as "75%". Multiplying by
            // 100L in long keeps size * 100 from overflowing int for sizes above about 21 million.
            // A saved size larger than the total shows as 100.
            this.progressText.setText(((downloadedSize * 100L) / updateSize >= 100 ? 100 : (downloadedSize * 100L) / updateSize) + "%");
        }
        else
            progressText.setText("0%");
        this.progressBar.setProgress(downloadedSize);
        
        if (UpdateService.apkDownLoad != null)
        {
            // The button label also serves as the pause state that onClick reads. It shows "pause"
            // while the download runs and is not flagged paused, and "continue" otherwise. With no
            // download object the layout's own label stays.
            if (UpdateService.apkDownLoad.isRun() && !UpdateService.apkDownLoad.ismPauseFlag())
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
    }
    
    /**
     * A missing size extra becomes 0 and a missing apkName becomes null.
     */
    private void loadIntentExtras()
    {
        Intent intent = getIntent();
        this.updateSize = intent.getIntExtra("IntentUpdateSize", 0);
        apkName = intent.getStringExtra("apkName");
    }
    
    private void registerDownloadReceiver()
    {
        IntentFilter f = new IntentFilter();
        f.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_PROGRESS");
        f.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_DONE");
        f.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_UNDONE");
        // The receiver dispatches on the action: progress, cancelled, or otherwise done.
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if ("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_PROGRESS".equals(intent.getAction()))
                {
                    int size = intent.getIntExtra("size", 0);
                    // Negative sizes are dropped, and updateSize > 0 guards the division below.
                    if ((apkName != null) && (size >= 0) && (updateSize > 0))
                    {
                        progressBar.setProgress(size);
                        // Same clamped percentage as in onCreate, e.g. 2,100 of 2,000 gives 105
                        // and is shown as 100%.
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
                else if ("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_UNDONE".equals(intent.getAction()))
                {
                    Toast.makeText(context, "当前下载已经取消", Toast.LENGTH_LONG).show();
                    Logger.info("[ApkUpdateActivity]", "第一次finish");
                    finish();
                }
                else
                {
                    try
                    {
                        // The 500 ms delay keeps the full bar visible before the screen closes.
                        // The Handler binds to the main looper, where onReceive runs.
                        new Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                progressBar.setProgress(updateSize);
                                progressText.setText("100%");
                                finish();
                            }
                        }, 500);
                    }
                    catch (Exception e)
                    {
                    	Logger.error("[ApkUpdateActivity]", "延时进度条出错");
                    }
                }
            }
        };
        this.registerReceiver(receiver, f);
    }
    
    @Override
    protected void onDestroy()
    {
        // Pairs with the registerReceiver call made in onCreate.
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is consumed. Other keys return false and do not reach the superclass.
        boolean ret = false;
        
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Returning true keeps the activity open, so the only ways out are the close and
                // cancel buttons or the done and cancel broadcasts.
                MessageBox.showMessage(this, downloadingMessage);
                // 屏蔽后退
                ret = true;
                break;
        }
        return ret;
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Close and cancel behave the same: stop the shared download if one exists, then
            // finish.
            case R.id.apkdown_close:
            case R.id.update_cancel_button:
                if (UpdateService.apkDownLoad != null)
                {
                    try
                    {
                        UpdateService.apkDownLoad.setStopState();
                    }
                    catch (UnsupportedOperationException e)
                    {
                    	Logger.error("[ApkUpdateActivity]", "取消");
                    }
                }
                Logger.info("[ApkUpdateActivity]", "第二次finish");
                finish();
                break;
            case R.id.update_stoporcontinue_button:
            {
                // If the label shows pause, the download is treated as running and is paused;
                // otherwise it is resumed. The label flips before the call, so it changes even
                // when the object is null or the call throws.
                if (pauseButton.getText().toString().equals(getText(R.string.download_pause).toString()))
                {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_start_down);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    pauseButton.setText(((Object) getText(R.string.download_continue)).toString());
                    pauseButton.setCompoundDrawables(icon, null, null, null);
                    if (UpdateService.apkDownLoad != null)
                    {
                        try
                        {
                            UpdateService.apkDownLoad.onPause();
                        }
                        catch (UnsupportedOperationException e)
                        {
                            Logger.error("[ApkUpdateActivity]", "暂停");
                        }
                    }
                } 
                else
                {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_pause_down);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    pauseButton.setText(((Object) getText(R.string.download_pause)).toString());
                    pauseButton.setCompoundDrawables(icon, null, null, null);
                    if (UpdateService.apkDownLoad != null)
                    {
                        try
                        {
                            UpdateService.apkDownLoad.onResume();
                        }
                        catch (UnsupportedOperationException e)
                        {
                            Logger.error("[ApkUpdateActivity]", "继续");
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

/*
 * Handles an IM login conflict. It shows a toast, brings HomeActivity to the front unless it is
 * already the top activity, and attaches a floating text banner through WindowManager that is
 * removed after 5 seconds. isViewShown records whether the banner is attached, so each add or
 * remove happens at most once. Each call discards pending removals and detaches the previous
 * banner before creating a new one.
 */
package cn.com.pelrara.publicinspect.im;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig;

/**
 * 描述： IM登录冲突处理类
 */
public final class IMConnectConflictDeal {
    /**
     * True only while conflictView is attached to the window manager.
     */
    private volatile boolean isViewShown = false;

    private View conflictView;

    /** 窗体参数 */
    private WindowManager.LayoutParams layoutParams;

    /** 窗口管理器 */
    private WindowManager windowManager;

    private Handler handler;

    public void createView(){

        PublicInspectApp app = PublicInspectApp.getInstance();
        Toast.makeText(app,"智信登录冲突，应用程序即将关闭",Toast.LENGTH_SHORT).show();
        if(!isHomeActivityOnTop()){
            Intent intent = new Intent(app,HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }
        if (handler != null) {
            // Cancels a pending removal from an earlier call, then detaches the old banner while
            // conflictView still refers to it; once replaced, the old view could no longer be
            // removed.
            handler.removeCallbacksAndMessages(null);
        }
        setViewShown(false);
        handler = new Handler();
        conflictView = LayoutInflater.from(app).inflate(R.layout.imconnect_error,null);
        conflictView.findViewById(R.id.connect_error_text).setVisibility(View.VISIBLE);
        ((TextView)conflictView.findViewById(R.id.connect_error_text)).setText("智信登录冲突，即将在5秒后关闭");
        // 设置参数
        layoutParams = IMSocketConstConfig.windowParams;
        // Shared window params from IMSocketConstConfig are modified in place as a phone-type
        // overlay.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;

        // The banner never takes focus, and touches outside it pass through to the app below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.x = 0;
        layoutParams.gravity = Gravity.TOP;
        // Placed 53 dp below the top edge, full width and 40 dp tall.
        layoutParams.y = PublicInspectApp.dip2px(53);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = PublicInspectApp.dip2px(40);
        windowManager = (WindowManager) PublicInspectApp.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        setViewShown(true);


        // Removes the banner after 5000 ms; a newer call cancels this.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setViewShown(false);
            }
        },5000);
    }

    /**
     * 设置是否显示冲突提示视图
     */
    private void setViewShown(boolean isViewShown) {
        // Adds or removes only on a state change and only when a view exists.
        if(isViewShown) {
            if (!this.isViewShown && conflictView != null) {
                windowManager.addView(conflictView, layoutParams);
                this.isViewShown = true;
            }
        }else{
            if (this.isViewShown && conflictView != null) {
                windowManager.removeView(conflictView);
                this.isViewShown = false;
            }
        }
    }

    private boolean isHomeActivityOnTop(){
        PublicInspectApp app = PublicInspectApp.getInstance();
        ActivityManager am = (ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the top running task.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            // No task info counts as "not on top", so HomeActivity is started.
            return false;
        }
        ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
        // Both the package and the class must match, compared case-insensitively.
        String topPakageName = runningTaskInfo.topActivity.getPackageName().toLowerCase(); // 首先判断包名是否匹配
        String topActivityClassName = runningTaskInfo.topActivity.getClassName();
        // 其次判断类名是否匹配
        return topPakageName.equalsIgnoreCase(app.getPackageName())
                &&  HomeActivity.class.getName().equalsIgnoreCase(topActivityClassName);
    }

}

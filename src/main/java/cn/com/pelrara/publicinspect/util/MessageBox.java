/*
 * Shows AlertDialogs with one button labelled R.string.button_positive, or with positive and
 * negative buttons. Every variant returns right after show(). The caller learns the result only
 * through the listeners, or through the stored lastConfirmed flag, which the default listeners of
 * the two-button variant set.
 */
package cn.com.pelrara.publicinspect.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.pelrara.publicinspect.R;

public class MessageBox {

    /**
     * Shows the dialog with an empty title and a button that only closes it.
     */
    public static void showMessage(Context context, String msg) {
        new AlertDialog.Builder(context).setTitle("").setMessage(msg)
                .setNeutralButton(R.string.button_positive, null).create()
                .show();
    }

    public static void showMessage(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNeutralButton(R.string.button_positive, null).create()
                .show();
    }

    /**
     * The listener runs on a button click. No title is set.
     */
    public static void showMessage(Context context, String msg,
                                   DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setNeutralButton(R.string.button_positive, listener)
                .create().show();
    }

    /**
     * A null listener becomes one that just dismisses the dialog, and a null title becomes empty.
     * The dialog is returned so the caller can dismiss it later.
     */
    public static AlertDialog showMessageDialog(Context context, String title,
                                                String msg, DialogInterface.OnClickListener listener) {
        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            };
        }
        if (title == null) {
            title = "";
        }
        AlertDialog result = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(msg)
                .setNeutralButton(R.string.button_positive, listener).create();
        result.show();
        return result;

    }

    /**
     * Shared by all calls and starts false. Only the default listeners below write it, so custom
     * listeners leave it unchanged.
     */
    private static boolean lastConfirmed;

    /**
     * Returns lastConfirmed as it stands when the method ends, not a value tied to this dialog's
     * click.
     */
    public static boolean showMessage(Context context, String msg,
                                      DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (positiveListener == null) {
            // 如果用户未指定自定义的确定监听器，则构造默认的确定监听器。
            positiveListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    lastConfirmed = true;
                }
            };
        }
        if (negativeListener == null) {
            // 如果用户未指定自定义的取消监听器，则构造默认的取消监听器。
            negativeListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    lastConfirmed = false;
                }
            };
        }

        // Failures building or showing the dialog, such as a context that cannot host a window,
        // are logged rather than thrown, and the method still returns.
        try {
            // 弹出对话框
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_info).setMessage(msg)
                    .setPositiveButton(R.string.button_positive, positiveListener)
                    .setNegativeButton(R.string.button_negative, negativeListener).create().show();
        } catch (Exception e) {
            Logger.error("[MessageBox]", "弹出带确定和取消按钮的信息确认框时异常：", e);
        }

        // 返回上次记录的确认结果
        return lastConfirmed;
    }

}

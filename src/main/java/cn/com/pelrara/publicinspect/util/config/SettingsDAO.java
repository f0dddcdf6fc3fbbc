/*
 * Shows a dialog for editing the server address, prefilled with the current value. OK validates
 * the text, strips one trailing slash, then saves and applies it. On failure the dialog stays open
 * and the field shakes; cancel just closes the dialog.
 */
package cn.com.pelrara.publicinspect.util.config;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.RegularExpression;

/**
 * 类描述：设置服务器端口
 */
public class SettingsDAO {
    Context context;
    //服务地址编辑框
    private EditText serverEditText;
    private Button okButton;
    private Button cancelButton;
    private Animation shakeAnimation;

    public SettingsDAO(Context context) {
        this.context = context;
        // The animation is loaded once and reused for every failed save.
        this.shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
    }

    private void shakeView(View view) {
        view.requestFocus();
        view.startAnimation(shakeAnimation);
    }

    /**
     * Each call inflates a fresh view and rebinds the fields, so the fields always point at the
     * latest dialog.
     */
    public void setServerUrl() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.server_setting, null);
        serverEditText = (EditText) view.findViewById(R.id.setting_edit);
        serverEditText.setText(SysConfig.getServerURL());
        okButton = (Button) view.findViewById(R.id.server_setting_btn_ok);
        cancelButton = (Button) view.findViewById(R.id.server_setting_btn_cancel);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.settings_serverset_title).setView(view).create();
        dialog.show();
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        // The window size can only be set after show; it takes the full width and half the height
        // plus 15 px, so an 800 px tall display gives 415.
        dialog.getWindow().setLayout(display.getWidth(), display.getHeight() / 2 + 15);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only on a successful save.
                if (saveServerUrl(serverEditText.getText().toString())) {
                    dialog.cancel();
                } else {
                    shakeView(serverEditText);
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    private boolean saveServerUrl(String url) {
        boolean result = false;
        if (!RegularExpression.isUrlText(url)) {
            Toast.makeText(context, "只能为数字、字母、英文符号（. : /）, 且不能为空.", Toast.LENGTH_SHORT).show();
        } else {
            if (url.lastIndexOf("/") == url.length() - 1) {
                url = url.substring(0, url.length() - 1);
            }
            // The in-memory URL is updated only after persisting succeeds.
            result = SysConfig.save("PUBLIC_INSPECT_GENERAL_SERVERURL", url);
            if (!result) {
                //保存失败
                Toast.makeText(context, R.string.settings_serverport_fail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.settings_serverport_ok, Toast.LENGTH_SHORT).show();
                SysConfig.setServerURL(url);
            }
        }
        return result;
    }
}

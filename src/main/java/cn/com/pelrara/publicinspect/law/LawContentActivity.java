/*
 * Lists the strings passed in the "contents" intent extra and scrolls to the "position" extra. The
 * back button closes the screen, and on every resume the title bar takes the colour of the chosen
 * theme.
 */
package cn.com.pelrara.publicinspect.law;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.config.AppSetting;
import cn.com.pelrara.publicinspect.util.config.ThemeUtils;

/**
 * 法律法规某一条目下的全部条例显示页
 */

public class LawContentActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.law_content);
        Intent intent = this.getIntent();
        String[] lawContents = intent.getStringArrayExtra("contents");
        setListAdapter(new ArrayAdapter<String>(this, R.layout.law_content_item, R.id.lawItem, lawContents));
        // Defaults to 0, the first row, when the caller passes no position.
        int position = intent.getIntExtra("position", 0);
        setSelection(position);
        Button btnBack = (Button) this.findViewById(R.id.law_content_btnBack);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LawContentActivity.this.finish();
            }
        });

    }

    /**
     * A negative theme index means no theme colour is chosen, so nothing is tinted. Otherwise
     * column 0 of that theme's row gives a colour resource, and the title views are tried in a
     * fixed order. Only the first one found in this layout is coloured.
     */
    public void setTitleBackgroundColor() {
        if (AppSetting.getThemeColor() < 0)
            return;
        int id = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];
        View title = findViewById(R.id.page_title);
        if (title != null) {
            title.setBackgroundColor(getResources().getColor(id));
        } else {
            title = findViewById(R.id.home_title_bar);
            if (title != null) {
                title.setBackgroundColor(getResources().getColor(id));
            } else {
                title = findViewById(R.id.law_browser_top);
                if (title != null) {
                    title.setBackgroundColor(getResources().getColor(id));
                } else {
                    title = findViewById(R.id.contact_title_bar);
                    if (title != null) {
                        title.setBackgroundColor(getResources().getColor(id));
                    } else {
                        title = findViewById(R.id.webview_title);
                        if (title != null) {
                            title.setBackgroundColor(getResources().getColor(id));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so a theme changed on another screen shows when the user comes
        // back.
        this.setTitleBackgroundColor();
    }
}

package cn.com.pelrara.publicinspect.util.config;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;

/**
 * "关于" page opened from ConfigActivity; it shows the same view as AboutFragment does inside the
 * main screen, and its back button closes it.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutfragment);
		setTitleBackgroundColor();
		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}

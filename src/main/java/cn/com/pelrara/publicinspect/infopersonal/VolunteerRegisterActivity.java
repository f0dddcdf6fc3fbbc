/*
 * Displays the volunteer registration layout and adds no behaviour beyond setting the content view
 * on creation.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.os.Bundle;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;

/**
 * @类说明：志愿者注册界面
 */
public class VolunteerRegisterActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volunteer_register);
	}
	
	
}

/*
 * Convenience-service entry screen built on MapActivity: onCreate finds the header button, gives
 * it the 搜索 label and a title, and registers this activity as its listener. A click on that button
 * sets the shared server mode to 1 and opens ServerListActivity.
 */
package cn.com.pelrara.publicinspect.convenienceservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.generalsearch.MapActivity;
import cn.com.pelrara.publicinspect.serverprovider.ServerConstance;
import cn.com.pelrara.publicinspect.serverprovider.ServerListActivity;

/**
 * 便民服务Activity页面
 *
 */
public class ServiceActivity extends MapActivity implements View.OnClickListener {
	private Button                   searchButton;     // 检索按钮

	/** 创建便民服务Activity页面 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initOverlay has to run first because initLocateService dereferences searchButton, which
		// would still be null otherwise.
		initOverlay();
		initLocateService();
	}

	/** 获取视图元素 */
	private void initOverlay() {
		searchButton = (Button) super.findViewById(R.id.pull_img);
	}
	
	/** 初始化标题与按钮等视图元素 */
	private void initLocateService() {
		super.buildTitle("便民服务", true, "");
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setText("搜索");
		searchButton.setOnClickListener(this);
	}
	
	/**
	 * 按钮点击监听器
	 */
	@Override
	public void onClick(View event) {
		try {
			Intent intent = null;
			switch (event.getId()) {
	            // 打开便民服务检索页
				case R.id.pull_img:
				case R.id.btn_search: 
					intent = new Intent(this, ServerListActivity.class);
					// The static mode is set before startActivity, so it already holds 1 when the
					// list screen starts; every click here overwrites it with 1.
					ServerConstance.server_mode = 1;
					startActivity(intent);
	            	break;
	            default:
	            	break;
			}
		} catch (Exception e) {
		}
	}
}

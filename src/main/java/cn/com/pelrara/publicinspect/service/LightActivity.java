/*
 * Full-screen torch screen that turns the light on as soon as it is created and lets one button
 * toggle it. The static kaiguan flag holds the state: true sends the next tap to turnOnFlash, and
 * false sends it to turnOffFlash, and each method flips the flag only after its camera calls
 * succeed. The on-screen back button, the hardware back key and onDestroy all go through
 * turnOffFlash, so leaving the screen tries to switch off and release the camera.
 */
package cn.com.pelrara.publicinspect.service;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;

/**
 * 手机灯Activity
 *  
 */
public class LightActivity extends Activity {

	private Button lightButton = null;
	private Button backButton ;// 手动定义返回键
	private Camera camera = null; // 相机
	private Parameters cameraParams = null; // 照相机参数
	private int pressCount = 0;
	/**
	 * It is static, so its value outlives this activity instance. It starts true, and a failed
	 * open leaves it true.
	 */
	public static boolean kaiguan = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏信号条
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This must run before setContentView, which is why the layout is set only after all
		// window setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 解除锁屏
		getWindow().setFlags(LayoutParams.FLAG_DISMISS_KEYGUARD,
				LayoutParams.FLAG_DISMISS_KEYGUARD);
		// 保持屏幕常亮
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 加载布局文件
		setContentView(R.layout.light_activity);

		lightButton = (Button) findViewById(R.id.btn_light);
		backButton = (Button) findViewById(R.id.light_backButton);

		// 为按钮绑定监听事件
		lightButton.setOnClickListener(new Mybutton());
		
		//返回键监听
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Myback();
			}
		});

		/*********** 首先需要打开led灯 ************/
		turnOnFlash();
	}

	/**
	 * 打开闪光灯
	 */
	private void turnOnFlash() {
		try {
			// The on image is shown first, and the catch below puts back the off image if any
			// later step throws.
			lightButton.setBackgroundResource(R.drawable.shou_on);
			camera = Camera.open();
			cameraParams = camera.getParameters();
			cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(cameraParams);
			camera.startPreview();
			LightActivity.kaiguan = false;
		} catch (Exception ex) {
			lightButton.setBackgroundResource(R.drawable.shou_off);
			// A camera that opened but failed later is released and cleared so that a later tap
			// can open it again.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			Toast.makeText(this, "打开闪光灯失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 关闭闪光灯
	 */
	private void turnOffFlash() {
		try {
			lightButton.setBackgroundResource(R.drawable.shou_off);
			// This reuses the camera and parameters left by turnOnFlash. If none were opened, the
			// exception is swallowed by the empty catch and kaiguan keeps its value.
			cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParams);
			camera.stopPreview();
			LightActivity.kaiguan = true;
			// The flag is set before release, so it flips even if release itself throws.
			camera.release();

		} catch (Exception ex) {
		}
	}

	/**
	 * button监听类
	 */
	class Mybutton implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (LightActivity.kaiguan) {
				turnOnFlash();
			} else {
				turnOffFlash();
			}
		}

	}

	

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		try {
			turnOffFlash();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			pressCount++;
			// pressCount is reset inside case 1, so every back press reaches 1 and closes the
			// screen. flag stays true to mark the key as handled.
			switch (pressCount) {
			case 1:
				pressCount = 0;
				Myback();
				break;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Shared by the on-screen back button and the back key, so the light is switched off before
	 * the screen finishes.
	 */
	public void Myback() {
		turnOffFlash();
		LightActivity.this.finish();
	}

}

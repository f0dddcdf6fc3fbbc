/*
 * Shows a full-window chooser with three rows and reports the chosen option back to the activity
 * that started it. A tap on camera or photos sets RESULT_OK with a "choice" extra of "camera" or
 * "photos" and finishes. A tap on cancel finishes without setting a result, so the caller gets
 * RESULT_CANCELED and no data. Touches that no row consumes also close the screen.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;

public class InfoPersonalImageActivity extends BaseActivity {

   
    
    private LinearLayout cameraChooseLayout; //拍照上传 
    private LinearLayout photosChooseLayout; //去相册
    private LinearLayout cancelChooseLayout; //取消
    
    private View.OnClickListener clickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infoperson_image);
    	// Stretches the window to fill the screen, so taps anywhere outside the rows reach this
    	// activity and close it.
    	getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	
 
    	cameraChooseLayout = (LinearLayout)findViewById(R.id.camera_choose);
    	photosChooseLayout = (LinearLayout)findViewById(R.id.photos_choose);
    	cancelChooseLayout  = (LinearLayout)findViewById(R.id.cancel_choose);
    	
	    bindClickListeners();       
    
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Called only for touches that no view handled; the first such event, even a move,
		// finishes the screen without a result.
		finish();

		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	// 绑定点击事件
    private void bindClickListeners() {
        // One listener handles the three rows by view id. The intent built here goes back to the
        // caller only as result data carrying the choice extra.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(InfoPersonalImageActivity.this, InfoPersonalDetailActivity.class);
            	switch (v.getId()) {
				case R.id.camera_choose:
					intent.putExtra("choice", "camera");
					setResult(RESULT_OK, intent);
					finish();
					break;
				case R.id.photos_choose:
					intent.putExtra("choice", "photos");
					setResult(RESULT_OK, intent);
					finish();
					break;
				case R.id.cancel_choose:
					intent.putExtra("choice", "cancel");
					finish();
					break;

				default:
					break;
				}
            }
        };
        cameraChooseLayout.setOnClickListener(clickListener);
        photosChooseLayout.setOnClickListener(clickListener);
        cancelChooseLayout.setOnClickListener(clickListener);      
    }
	
}

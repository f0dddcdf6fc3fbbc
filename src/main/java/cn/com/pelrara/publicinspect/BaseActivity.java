/*
 * Base for the app's activities: each instance is registered with the application on creation and
 * removed again on finish or destroy. buildTitle fills a title bar and wires its back button to
 * finish this activity. On every resume the first title bar found among five known ids is
 * recoloured with the chosen theme colour, and two helpers show short toasts.
 */
package cn.com.pelrara.publicinspect;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.util.config.ActivityHelper;
import cn.com.pelrara.publicinspect.util.config.AppSetting;
import cn.com.pelrara.publicinspect.util.config.ThemeUtils;

/**
 * 所有Activity的基类
 * 
 */

public abstract class BaseActivity extends Activity {
	private final String TAG = "[BaseTitleActivity]";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in finish() and onDestroy(); every activity built on this class is registered
		// with the app here.
		ActivityHelper.configHelper(this);
		PublicInspectApp.getInstance().addActivity(this);
	}
	@Override
	public void finish(){
		// Both finish() and onDestroy() unregister, so an activity closed through finish() reaches
		// removeActivity twice.
		PublicInspectApp.getInstance().removeActivity(this);
		super.finish();
	}
	@Override
	protected void onDestroy() {
		PublicInspectApp.getInstance().removeActivity(this);
		super.onDestroy();
	}
	/**
	 * Both ids must resolve to a TextView and a Button inside layout. The back button calls this
	 * activity's finish(), so it also goes through the unregistering override.
	 */
	public void buildTitle(String titleName, boolean hasBackBtn, ViewGroup layout, int titleId, int backBtnId){
		TextView title = (TextView) layout.findViewById(titleId);
		Button btnBack = (Button) layout.findViewById(backBtnId);
		
		title.setText(titleName);
		
		if (hasBackBtn) {
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.this.finish();
				}
			});
		}  else {
			btnBack.setVisibility(View.GONE);
		}
	}
	/**
	 * The ids are tried in the fixed order page_title, home_title_bar, law_browser_top,
	 * contact_title_bar, webview_title, and only the first one found is coloured. A negative theme
	 * index keeps the layout's own colour; an index of 2 uses the resource at themeColorArr[2][0].
	 */
	public void setTitleBackgroundColor(){
		int themeColor=AppSetting.getThemeColor();
		if(themeColor>=0){
			int colorId=ThemeUtils.themeColorArr[themeColor][0];
			  View titleBar = null;
	          titleBar = this.findViewById(R.id.page_title);
	          if(titleBar!=null){
	              titleBar.setBackgroundColor(getResources().getColor(colorId));
	          }else{
	          	titleBar=this.findViewById(R.id.home_title_bar);
	          	if(titleBar!=null){
	          		titleBar.setBackgroundColor(getResources().getColor(colorId));
	          	}else{
		        	titleBar=this.findViewById(R.id.law_browser_top);
		        	if(titleBar!=null){
		        		titleBar.setBackgroundColor(getResources().getColor(colorId));
		        	}else{
		        		titleBar=this.findViewById(R.id.contact_title_bar);
		        		if(titleBar!=null){
			        		titleBar.setBackgroundColor(getResources().getColor(colorId));
			            }else{
			            	titleBar=this.findViewById(R.id.webview_title);
			            	if(titleBar!=null){
				        		titleBar.setBackgroundColor(getResources().getColor(colorId));
				            }
			            }
		        		
		        	}
	          } }}
	}
	@Override
	protected void onResume() {
		 super.onResume();
		 // Runs on every resume, so a theme picked on another screen shows when the user returns
		 // here.
		 setTitleBackgroundColor();
	}

    public void makeToast(String hint){
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
    }

	public void makeToast(int resId){
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

}

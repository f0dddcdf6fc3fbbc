/*
 * Fragment counterpart of the activity base. Fragments built on it must be hosted by MainActivity:
 * the title's back button pops MainActivity's back stack instead of finishing anything. On every
 * resume the first title bar found in the fragment's own view is recoloured with the theme colour.
 */
package cn.com.pelrara.publicinspect;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.util.config.AppSetting;
import cn.com.pelrara.publicinspect.util.config.ThemeUtils;

public abstract class BaseFragment extends Fragment {
	/**
	 * Casts the host, so a fragment attached to any other activity type fails here with a
	 * ClassCastException.
	 */
	public MainActivity getMainActivity(){
		return (MainActivity)getActivity();
	}
	public void buildTitle(String titleName, boolean hasBackBtn, ViewGroup layout, int titleId, int backBtnId){
		TextView title = (TextView) layout.findViewById(titleId);
		Button btnBack = (Button) layout.findViewById(backBtnId);
		
		title.setText(titleName);
		
		if (hasBackBtn) {
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back navigation stays inside the host activity; only the top fragment is
					// removed.
					getMainActivity().popBackStack();
				}
			});
		}  else {
			btnBack.setVisibility(View.GONE);
		}
	}
	/**
	 * Uses the same id order and theme lookup as the activity version, but returns early on a
	 * negative index. It searches only the fragment's own view from getView(), so bars in the host
	 * activity are not touched.
	 */
	public void setTitleBackgroundColor(){
		 int themeColor=AppSetting.getThemeColor();
		 if(themeColor<0){
			 return;
		 }
		 int colorId=ThemeUtils.themeColorArr[themeColor][0];
		 View titleBar = null;
         titleBar = this.getView().findViewById(R.id.page_title);
         if(titleBar!=null){
             titleBar.setBackgroundColor(getResources().getColor(colorId));
         }else{
         	titleBar=this.getView().findViewById(R.id.home_title_bar);
         	if(titleBar!=null){
         		titleBar.setBackgroundColor(getResources().getColor(colorId));
         	}else{
	        	titleBar=this.getView().findViewById(R.id.law_browser_top);
	        	if(titleBar!=null){
	        		titleBar.setBackgroundColor(getResources().getColor(colorId));
	        	}else{
	        		titleBar=this.getView().findViewById(R.id.contact_title_bar);
	        		if(titleBar!=null){
		        		titleBar.setBackgroundColor(getResources().getColor(colorId));
		            }else{
		            	titleBar=this.getView().findViewById(R.id.webview_title);
		            	if(titleBar!=null){
			        		titleBar.setBackgroundColor(getResources().getColor(colorId));
			            }
		            }
	        		
	        	}
         } }
	}
	@Override
	public void onResume() {
		 super.onResume();
		 setTitleBackgroundColor();
	}
}

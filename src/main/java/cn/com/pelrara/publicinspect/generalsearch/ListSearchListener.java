/*
 * Opens a website picked from search: an empty key does nothing, "all" in any case opens the
 * website list screen, and any other key sends the item's WebsiteBO address as an ACTION_VIEW
 * intent.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.pelrara.publicinspect.website.SimpleServiceWebsiteActivity;
import cn.com.pelrara.publicinspect.website.WebsiteBO;

public class ListSearchListener implements GeneralSearchFragment.ISeachClick {
	public static final String NOT_REACT="clickNotReacted";
	private Context context;
	public enum SearchType{
		URL("url"),MSG("MSG"),DIAL("dial");
		/**
		 * toString returns the label given here, so DIAL prints "dial" and MSG prints "MSG".
		 */
		private SearchType(String t) {
			this.text=t;
		}
		private String text = "";
		@Override
		public String toString() {
			return text;
			
		}
	}
	public ListSearchListener(Context context) {
		this.context = context;
	}

	@Override
	public void onSearch(GeneralSearchFragment.SearchItem si) {
		if (!si.getSkey().equals("")) {
			Intent mIntent = null;
			if(!si.getSkey().equalsIgnoreCase("all")){
					WebsiteBO website = (WebsiteBO) si.getKey();
					// If building the intent throws, the click is ignored; the try does not cover
					// startActivity below.
					try {
						mIntent = new Intent(Intent.ACTION_VIEW); 
						mIntent.setData(Uri.parse(website.getAddress()));
					} catch (Exception e) {
						return;
					}
			}else{
				mIntent = new Intent(context, SimpleServiceWebsiteActivity.class);
			}

			
			context.startActivity(mIntent);
		}
	}

}

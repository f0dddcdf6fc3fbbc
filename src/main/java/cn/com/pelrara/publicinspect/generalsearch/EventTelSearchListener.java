/*
 * Opens the telephone list screen for a picked search result: an empty key does nothing, "all" in
 * any case opens it with no extra, and any other key adds the item's HomeNewsBO under "newsid".
 * The Context must be set by a constructor or setmContext before onSearch.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspect.home.HomeNewsBO;
import cn.com.pelrara.publicinspect.unittellist.TelListActivity;

public class EventTelSearchListener implements GeneralSearchFragment.ISeachClick {
	private Context context;
	
	@Override
	public void onSearch(GeneralSearchFragment.SearchItem si) {
		if (!si.getSkey().equals("")) {
			Intent mIntent = null;
			if (!si.getSkey().equalsIgnoreCase("all")) {
				mIntent = new Intent(context, TelListActivity.class);
				HomeNewsBO eventTel = (HomeNewsBO) si.getKey();
				mIntent.putExtra("newsid", eventTel);
			} else {
				mIntent = new Intent(context, TelListActivity.class);
			}

			context.startActivity(mIntent);
		}
	}

	public EventTelSearchListener(Context context) {
		super();
		this.context = context;
	}
	
	public EventTelSearchListener() {
		super();
	}

	public Context getmContext() {
		return context;
	}

	public void setmContext(Context context) {
		this.context = context;
	}
	
}

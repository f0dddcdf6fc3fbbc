/*
 * Opens conduct-process screens for a picked search result: an empty key does nothing, "all" in
 * any case opens the list screen, and any other key opens the detail screen with the item's
 * ConductProcessBO as an extra. The Context comes from a constructor or setmContext and must be
 * set before onSearch.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspect.conductprocess.ConductProcessBO;
import cn.com.pelrara.publicinspect.conductprocess.ConductProcessDetailActivity;
import cn.com.pelrara.publicinspect.conductprocess.ConductProcessListActivity;

public class ConductProcessSearchListener implements GeneralSearchFragment.ISeachClick {
	private Context context;
	
	@Override
	public void onSearch(GeneralSearchFragment.SearchItem si) {
		if (!si.getSkey().equals("")) {
			Intent mIntent = null;
			if (!si.getSkey().equalsIgnoreCase("all")) {
				mIntent = new Intent(context, ConductProcessDetailActivity.class);
				// Fails with ClassCastException if getKey() holds anything else.
				ConductProcessBO conductPro = (ConductProcessBO) si.getKey();
				mIntent.putExtra("ConductProcessBO", conductPro);
			} else {
				mIntent = new Intent(context, ConductProcessListActivity.class);
			}

			context.startActivity(mIntent);
		}
	}

	public ConductProcessSearchListener(Context context) {
		super();
		this.context = context;
	}
	
	public ConductProcessSearchListener() {
		super();
	}

	public Context getmContext() {
		return context;
	}

	public void setmContext(Context context) {
		this.context = context;
	}
	
}

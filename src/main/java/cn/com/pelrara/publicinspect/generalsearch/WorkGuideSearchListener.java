/*
 * Opens the work-guide screens for a chosen search item: the full list for "all", or the sub-list
 * for the WorkGuideTypeBO held in any other non-empty key.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspect.generalsearch.GeneralSearchFragment.ISeachClick;
import cn.com.pelrara.publicinspect.generalsearch.GeneralSearchFragment.SearchItem;
import cn.com.pelrara.publicinspect.workguide.WorkGuideListActivity;
import cn.com.pelrara.publicinspect.workguide.WorkGuideSubListActivity;
import cn.com.pelrara.publicinspect.workguide.WorkGuideTypeBO;

public class WorkGuideSearchListener implements ISeachClick {

	private Context context;

	public WorkGuideSearchListener(Context context) {
		this.context = context;
	}

	public Context getmContext() {
		return context;
	}

	public void setmContext(Context mContext) {
		this.context = mContext;
	}
	
	/**
	 * This constructor leaves context null, so setmContext must be called first or onSearch throws
	 * NullPointerException.
	 */
	public WorkGuideSearchListener(){
		
	}
	
	@Override
	public void onSearch(SearchItem item) {
		// An empty skey does nothing, and "all" is matched ignoring case.
		if (!item.getSkey().equals("")) {
			Intent intent;
			if (!item.getSkey().equalsIgnoreCase("all")) {
				// Any other key needs getKey() to be a WorkGuideTypeBO, which is sent under the
				// extra "WorkGuideTypeBO".
				WorkGuideTypeBO bo = (WorkGuideTypeBO) item.getKey();
				intent = new Intent(context,
						WorkGuideSubListActivity.class);
				intent.putExtra("WorkGuideTypeBO", bo);
			} else {
				intent = new Intent(context, WorkGuideListActivity.class);
			}
			context.startActivity(intent);
		}
	}
}

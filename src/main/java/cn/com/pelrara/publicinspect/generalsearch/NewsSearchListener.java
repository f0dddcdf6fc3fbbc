/*
 * Routes taps on news search items: a specific item opens its detail screen, and the "all" entry
 * opens the full news list.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspect.home.HomeNewsBO;
import cn.com.pelrara.publicinspect.home.NewsDetailActivity;
import cn.com.pelrara.publicinspect.home.NewsListActivity;

public class NewsSearchListener implements GeneralSearchFragment.ISeachClick {
	private Context context;

	public NewsSearchListener() {

	}

	public NewsSearchListener(Context context) {
		this.context = context;
	}

	@Override
	public void onSearch(GeneralSearchFragment.SearchItem item) {
		// An empty skey does nothing. Any other key that is not "all" (case-insensitive) requires
		// item.getKey() to be a HomeNewsBO, which is passed as the "newsid" extra.
		if (!item.getSkey().equals("")) {
			Intent intent = null;
			if (!item.getSkey().equalsIgnoreCase("all")) {
				intent = new Intent(this.context, NewsDetailActivity.class);
				HomeNewsBO homeNews = (HomeNewsBO) item.getKey();
				intent.putExtra("newsid", homeNews);
			} else {
				intent = new Intent(this.context, NewsListActivity.class);
			}
			this.context.startActivity(intent);
		}
	}

	public Context getmContext() {
		return context;
	}

	public void setmContext(Context context) {
		this.context = context;
	}
}

/*
 * Routes a picked law search result: a key starting with "LAW_" plus a non-empty name opens the
 * law viewer with the name as "lawName", and anything else, including a null key or name, opens
 * the general law screen.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspect.law.LawActivity;
import cn.com.pelrara.publicinspect.law.LawViewActivity;

public class LawSerachListener implements GeneralSearchFragment.ISeachClick {
	private Context context;
	
	@Override
	public void onSearch(GeneralSearchFragment.SearchItem si) {
		String key = si.getSkey();
		String text = si.getName();
		// The prefix check is case-sensitive.
		if (key == null || key.equalsIgnoreCase("")
				||!key.startsWith("LAW_")||text == null||text.equalsIgnoreCase("")) {
			
			Intent mIntent =new Intent(context, LawActivity.class);

			context.startActivity(mIntent);
		}else{
			
			Intent mIntent = new Intent(context, LawViewActivity.class);
			mIntent.putExtra("lawName",text);
			context.startActivity(mIntent);
		}
	}

	public LawSerachListener(Context context) {
		super();
		this.context = context;
	}
	
}

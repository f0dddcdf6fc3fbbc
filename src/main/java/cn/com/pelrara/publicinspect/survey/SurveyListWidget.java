/*
 * Layout that inflates the law_search_keyword view, adds it as its only child and binds the list
 * view found in it to a SurveyListAdapter. The adapter keeps the widget's own survey list instance
 * rather than a copy, so its count and items always read that list directly, and each item's ID is
 * simply its position.
 */
package cn.com.pelrara.publicinspect.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;
import java.util.List;

public class SurveyListWidget extends LinearLayout{

	private Context mContext = null;
	private LinearLayout header = null;
	private ListView listView = null;
	private List<SurveyBO> surveyList  = null;
	private SurveyListAdapter adapter = null;
	
	public SurveyListWidget(Context context) {
		super(context);
		this.mContext = context;
	    header = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.law_search_keyword, null);
	    addView(header);
	    surveyList = new ArrayList<SurveyBO>();
	    listView = (ListView) header.findViewById(R.id.law_search_keyword_list);
	    // The adapter receives the same list object the widget holds.
	    adapter = new SurveyListAdapter(mContext, surveyList);
	    listView.setAdapter(adapter);	    
	}
	
	public class SurveyListAdapter extends BaseAdapter 
	{
		private List<SurveyBO> surveyList;
		public Context mContext = null;
		
		public SurveyListAdapter(Context context, List<SurveyBO> items)
		{
			mContext = context;
			surveyList = items;
		}

		public int getCount()
		{
			return surveyList.size();
		}

		public Object getItem(int position)
		{
			return surveyList.get(position);
		}

		public long getItemId(int position)
		{
			// The position doubles as the ID, so IDs follow list order rather than survey IDs.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{		
			return null;
		}	
		
		public class ViewHolder
		{
		}
	}

}

/*
 * Wraps an inflated keyword list in a LinearLayout and turns a tap on a keyword row into a call to
 * the abstract doSearch, which the creating code implements. Each row's text view carries its
 * keyword as the tag and routes clicks to the widget's onClick, which checks the view id and reads
 * the keyword back from the tag.
 */
package cn.com.pelrara.publicinspect.law;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;

/**
 * 关键词搜索组件
 * 
 */
public abstract class LawSearchKeyWordWidget extends LinearLayout implements View.OnClickListener
{
	private LinearLayout contentLayout = null;
	private Context context = null;
	private ListView keyWordList = null;
	private KeyWordListAdapter adapter = null;

	/**
	 * The keyword list must be non-null; the adapter holds the given list itself, not a copy.
	 */
	public LawSearchKeyWordWidget(Context context, ArrayList<String> keyWords)
	{
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		contentLayout = (LinearLayout) inflater.inflate(R.layout.law_search_keyword, null);
		addView(contentLayout);
		keyWordList = (ListView) contentLayout.findViewById(R.id.law_search_keyword_list);
		adapter = new KeyWordListAdapter(this.context, keyWords);
		keyWordList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.law_search_keyword_item:
				String keyWord = (String) v.getTag();
				doSearch(keyWord);
				break;
		}
	}

	/**
	 * Called with the tapped keyword; the subclass decides what a search does.
	 */
	public abstract void doSearch(String keyWord);

	// 关键词列表
	public class KeyWordListAdapter extends BaseAdapter
	{
		public Context context = null;
		public ArrayList<String> itemList = null;

		public KeyWordListAdapter(Context context, ArrayList<String> itemList)
		{
			this.context = context;
			this.itemList = itemList;
		}

		@Override
		public int getCount()
		{
			return itemList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Positions serve as ids, so an id is tied to a row's place rather than to its
			// keyword.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			if (convertView == null)
			{
				// 获取list_item布局文件的视图
				convertView = LayoutInflater.from(context).inflate(R.layout.law_search_keyword_list_item, null);
				// 申明自定义控件视图的类
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.law_search_keyword_item);
				// 将自定义视图存入缓存
				convertView.setTag(viewHolder);
			}
			else
			{
				// 直接获取自定义视图
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 绑定数据
			viewHolder.textView.setTag(itemList.get(position));
			// The tag and listener are reset on each bind because a recycled row may have shown
			// another keyword.
			viewHolder.textView.setOnClickListener(LawSearchKeyWordWidget.this);
			viewHolder.textView.setText(itemList.get(position));
			return convertView;
		}

		public class ViewHolder
		{
			TextView textView;
		}
	}
}

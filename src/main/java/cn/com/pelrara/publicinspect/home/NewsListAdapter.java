/*
 * Builds rows for a list of news items: a title in fake bold, a shortened plain-text excerpt of
 * the HTML content, a pinned marker, a formatted creation time and a thumbnail loaded with Glide.
 * Like the comment adapter, it keeps its own shallow copy of the list. Clicks are wired in one of
 * two ways. The first is a listener given through setOnClickListener, which receives the row view
 * tagged with the news id. The second, when the adapter is built with openDetailOnClick, is a
 * handler that starts NewsDetailActivity with the item itself.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {
	private ArrayList<HomeNewsBO> newsList = new ArrayList<HomeNewsBO>();
	private Context context;
	/**
	 * Only the third constructor sets this; the other two leave it false.
	 */
	private boolean openDetailOnClick = false;
	private View.OnClickListener itemClickListener;
	private static String TAG = "[NewsListAdapter]";

	public NewsListAdapter(Context context) {
		this.context = context;
	}
	
	public NewsListAdapter(Context context,
			ArrayList<HomeNewsBO> news) {
		this.context = context;
		if (news != null)
			this.newsList = (ArrayList<HomeNewsBO>) news.clone();
	}

	
	public NewsListAdapter(Context context, boolean openDetailOnClick) {
		this.context = context;
		this.openDetailOnClick = openDetailOnClick;
	}

	/**
	 * The old copy is cleared first, so null leaves an empty list.
	 */
	public void setListData(final ArrayList<HomeNewsBO> newsList) {
		this.newsList.clear();
		if (newsList != null)
			this.newsList = (ArrayList<HomeNewsBO>) newsList.clone();
	}

	public void setOnClickListener(View.OnClickListener listener){
		this.itemClickListener = listener;
	}
	
	@Override
	public int getCount() {
		return this.newsList.size();
	}

	@Override
	public HomeNewsBO getItem(int position) {
		return this.newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the news id for a position inside the list and 0 for any position past its end.
		return this.newsList.size()>position?this.newsList.get(position).getNewsId():0;
	}

	@Override
	public View getView(int position, View v, ViewGroup p) {
		// A new row is inflated on each call; the recycled view v is not reused.
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout item = (RelativeLayout) inflater.inflate(
				R.layout.news_list_item, null);
		ImageView pic = (ImageView) item
				.findViewById(R.id.info_news_list_imageview);
		TextView title = (TextView) item.findViewById(R.id.info_news_list_title);
		TextView content = (TextView) item
				.findViewById(R.id.info_news_list_content);
		TextView time = (TextView) item.findViewById(R.id.info_news_list_time);
		ImageView top = (ImageView) item.findViewById(R.id.info_news_list_item_top);

		final HomeNewsBO news = this.newsList.get(position);
		
		// The excerpt length is derived from the width beside the picture. With a 360 dp screen
		// and an 80 dp picture: 360 - 80 - 16 - 6 = 258, then 258 * 1.3 = 335.4, truncated to 335,
		// then 335 / 13 = 25 characters.
		int picWidth = pic.getLayoutParams().width ;
		picWidth = PublicInspectApp.px2dip(PublicInspectApp.getScreenWidth()) - PublicInspectApp.px2dip(picWidth)-16;
		picWidth = picWidth - 6;
		int charnum = (int) (picWidth * 1.3);
		charnum = charnum / 13;

		if (news != null) {
			title.setText(news.getTitle());
			title.getPaint().setFakeBoldText(true);
			
			// HTML is rendered to plain text after removing line breaks and "&nbsp;". The result
			// gets two leading tabs, which count toward its length.
			String s = Html.fromHtml(news.getContent().trim()
					.replaceAll("\n", "").replace("&nbsp;", "")).toString();
			s = "\t\t" + s.trim();
			
			// Over 60 characters, the first charnum characters are shown. From 11 to 60, the first
			// 10 are shown. Up to 10, the whole text is shown. A charnum above the length shows
			// the whole text; one below zero throws.
			if (s.length() > 60)
				content.setText(s.substring(0, Math.min(charnum, s.length())));
			else if (s.length() > 10)
				content.setText(s.substring(0, 10));
			else if (s.length() <= 10)
				content.setText(s.substring(0, s.length()));
			
			// A newsDing of 0 hides the pinned marker; any other value shows it.
			if (news.getNewsDing() == 0) {
				top.setVisibility(View.GONE);
			} else {
				top.setVisibility(View.VISIBLE);
			}
			
			time.setText(HomeNewsDAO
					.getNeedTime(news.getCreateTime()));
			
			// File-type items hide the picture. Other items with an empty image path show the
			// default drawable. Otherwise Glide loads the path's URL with ".thumb" appended,
			// showing a loading image meanwhile and the default drawable on error.
			if (news.getNewsTypeID()!=HomeNewsBO.TYPE_FILE) {
				if("".equals(news.getImagePath())){
					pic.setImageResource(R.drawable.nbcg);
				}else{
					
					
					 Glide.with(context)
					.load(HomeNewsDAO.getNewsUrl(news.getImagePath())+".thumb")
					.placeholder(R.drawable.pic_loading_mini)
					.error(R.drawable.nbcg)
					.into(pic);
					
				}
			} else {
				pic.setVisibility(View.GONE);
			}
			// NewsListActivity.onClick casts this tag back to Integer to find the tapped item.
			item.setTag(news.getNewsId());
			if(itemClickListener!=null)
				item.setOnClickListener(itemClickListener);
		}

		// Runs after the optional listener above and replaces it, because a view holds one click
		// listener. It is attached even when the item is null.
		if (this.openDetailOnClick) {
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, NewsDetailActivity.class);
					intent.putExtra("newsid", news);
					context.startActivity(intent);
				}
			});
		}

		return item;
	}

}

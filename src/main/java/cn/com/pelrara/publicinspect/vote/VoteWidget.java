/*
 * Inflates the vote_widget layout once in the constructor and hands out its title view, option
 * list and root layout for callers to fill. The root is inflated without a parent, so callers add
 * getLayout() to their own hierarchy. Progress views are shown or hidden through
 * setVoteProgressVisibility, and their text is set through setProgressText.
 */
package cn.com.pelrara.publicinspect.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

public class VoteWidget
{
	private LinearLayout rootLayout = null;		//题目主布局
	private TextView     titleView  = null;			//题目标题
	private ListView     contentList = null;		//选项列表
	private Context 	 context = null;
	/**
	 * Container for progressBg and progressText; hiding it hides both.
	 */
	private View         progressParent = null;
	private LinearLayout progressBg     = null;
	private TextView     progressText   = null;

	public VoteWidget(Context context){
		this.context = context;
		initViews();
	}

	private void initViews()
	{
		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vote_widget, null);
		titleView = (TextView) rootLayout.findViewById(R.id.vote_title);
		contentList = (ListView) rootLayout.findViewById(R.id.vote_list);
		progressParent = rootLayout.findViewById(R.id.vote_progress_parent);
		progressBg = (LinearLayout) rootLayout.findViewById(R.id.vote_progress_bg);
		progressText = (TextView) rootLayout.findViewById(R.id.vote_progress_text);
	}
	
	public ListView getContentList() { return contentList;}

	public TextView getTitle(){	return titleView;}

	public LinearLayout getLayout(){return rootLayout;}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setVoteProgressVisibility(int visibility) { progressParent.setVisibility(visibility);}
	
	public LinearLayout getVoteProcessBg() { return progressBg;}
	
	public void setProgressText(String text) { progressText.setText(text);}
}

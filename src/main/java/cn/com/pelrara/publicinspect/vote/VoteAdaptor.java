/*
 * Builds the rows of a vote's option list for three kinds of question: single choice, multiple
 * choice and fill-in-the-blank. Each adapter reads SurveyItemBO objects and shares the isEdit flag
 * from BaseVoteAdaptor. In edit mode, user input is written straight back into the items:
 * setIsChoosed for clicked buttons and setContent for typed text. Otherwise the two choice
 * adapters show each option's count, its percentage and a bar scaled to count over total. A media
 * path on an item becomes an image loaded with Picasso, and tapping the image opens
 * BigImageActivity with its URL.
 */
package cn.com.pelrara.publicinspect.vote;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.multimedia.BigImageActivity;
import cn.com.pelrara.publicinspect.survey.SurveyItemBO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.im.basetlibrary.json.JsonUtil;

import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteAdaptor
{
	
	/**
	 * 加入拉票比例静态变量
	 */
	public static int orginal_bg_width = (int) (PublicInspectApp.getScreenWidth() * 0.8);
	
	/**
	 * Only stores the flag that getView reads; setEdit does not redraw, so rows already on screen
	 * switch modes only after notifyDataSetChanged.
	 */
	public static abstract class BaseVoteAdaptor extends BaseAdapter
	{
		protected boolean           isEdit        = false;
		public void setEdit(boolean isEdit) { this.isEdit = isEdit;}
	}
	
	/**
	 * Radio-style choice: in edit mode one tap marks a single item as chosen; in result mode each
	 * row shows votes, a percentage and a bar.
	 */
	public static class SingleChoiceAdapter extends BaseVoteAdaptor
	{
		private Context                mContext;
		private List<SurveyItemBO>     mSurveyItemBOs;
		/**
		 * Cached sum of num plus isChoosed over all items; 0 means it has not been computed yet.
		 */
		private int totalCount=0;
		public List<SurveyItemBO> getmSurveyItemBOs()
		{
			return mSurveyItemBOs;
		}
		
		public void setmSurveyItemBOs(List<SurveyItemBO> mSurveyItemBOs)
		{
			this.mSurveyItemBOs = mSurveyItemBOs;
		}
		
		public void setmContext(Context mContext)
		{
			this.mContext = mContext;
		}
		
		public SingleChoiceAdapter(Context context, List<SurveyItemBO> sItemBOs) {
			this.mContext = context;
			this.mSurveyItemBOs = sItemBOs;
		}
		
		
		
		@Override
		public int getCount()
		{
			return mSurveyItemBOs.size();
		}

		@Override
		public SurveyItemBO getItem(int position)
		{
			return mSurveyItemBOs.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return getItem(position).getItemID();
		}
		
		/**
		 * 加入测量的变量，用于测量拉票条目的初始宽度
		 */
		private int measuredBgWidth = -1; 

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SingleChoiceHolder holder;
			// Rows are recycled. A new row inflates and caches its views in a holder through
			// setTag, while a reused row gets them back from getTag, so every view below must be
			// reset for each position.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vote_single_item, null);
				holder = new SingleChoiceHolder();
				holder.name = (TextView) convertView.findViewById(R.id.vote_single_item_name);
				holder.image = (ImageView) convertView.findViewById(R.id.img_item);
				holder.voteBtn = (ImageView) convertView.findViewById(R.id.vote_single_item_votebtn);
				holder.count = (TextView) convertView.findViewById(R.id.vote_single_item_count);
				holder.slip = convertView.findViewById(R.id.vote_single_item_slip);
				holder.num = (TextView) convertView.findViewById(R.id.vote_single_item_num);
				//拉票条目添加背景色
				holder.slipBg = convertView.findViewById(R.id.vote_single_item_slip_bg);
				holder.layout = convertView.findViewById(R.id.vote_single_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (SingleChoiceHolder) convertView.getTag();
			}
			final SurveyItemBO item = getItem(position);
			holder.name.setText(item.getItemName());
			// A null or empty media path hides the image.
			if(item.getMediaPath()!=null&&!item.getMediaPath().equals(""))
			{
				holder.image.setVisibility(View.VISIBLE);
				String url="";
				// Any path starting with "http" (which also covers "https") is used as is. Any
				// other path is wrapped in JSON and URL-encoded into the query string of the
				// server's downloadMedia endpoint.
				if(item.getMediaPath().startsWith("https")||item.getMediaPath().startsWith("http"))
				{
					url=item.getMediaPath();
				}
				else
				{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("product", "11");
				map.put("mediaName", item.getMediaPath());
				url = SysConfig.getServerURL()+ "/mobilepublic/inspect/getdata/downloadMedia?functionParams="+ URLEncoder.encode(JsonUtil.toJson(map));
				}
				Picasso.with(mContext).load(url).placeholder(R.drawable.pic_loading_mini).error(R.drawable.pic_load_fail_mini).into(holder.image);
				// Copied into a final local so the click listener can capture it.
				final String imgurl=url;
				holder.image.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent  intent=new Intent(mContext,BigImageActivity.class);
						intent.putExtra("url", imgurl);
						mContext.startActivity(intent);
					}
				});
			}
			else
			{
				holder.image.setVisibility(View.GONE);
			}
			if (isEdit) {
				//编辑选项
				holder.voteBtn.setVisibility(View.VISIBLE);
				holder.voteBtn.setClickable(true);
				
				// Only the value 1 counts as selected; any other value shows the unselected icon.
				if (item.getIsChoosed() == 1)
				{
					holder.voteBtn.setImageResource(R.drawable.radiobtn_selected_yes);
				}
				else
			    {
					holder.voteBtn.setImageResource(R.drawable.radiobtn_selected_no);
				}
				// The listener is replaced on every bind, so it always uses this row's current
				// position.
				holder.voteBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sets the clicked item to 1 and every other item to 0, so at most one
						// item is ever chosen, then redraws the list.
						for (int i =0;i<mSurveyItemBOs.size();i++)
						{
							if (i==position) {
								getItem(i).setIsChoosed(1);
							}
							else {
								getItem(i).setIsChoosed(0);
							}
						}
						notifyDataSetChanged();
					}
				});
				// While editing, counts, percentages and bars are hidden.
				holder.count.setVisibility(View.GONE);
				holder.layout.setVisibility(View.GONE);
			}
			else
			{
				holder.voteBtn.setVisibility(View.GONE);
				holder.count.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.VISIBLE);
				// The displayed count adds the user's own choice (0 or 1) to the stored votes,
				// e.g. num 4 with the item chosen shows 5.
				int count = item.getNum();
				count=count+item.getIsChoosed();
				holder.num.setText(""+count);
				// Formats as a percentage with at most one decimal, e.g. 5 of 12 shows 41.7%.
				holder.count.setText(""+new DecimalFormat("#.#%").format((0.0+count)/computeTotalCount()));
				
				// 设置条目 背景
				holder.slipBg.setVisibility(View.VISIBLE);
				// getMeasuredWidth is 0 before the view has been laid out, so early bindings fall
				// back to the static width. Once a positive width is seen it is kept here and
				// copied into orginal_bg_width.
				if (measuredBgWidth<=0)
				{
					measuredBgWidth = holder.slipBg.getMeasuredWidth();
				}
				int bgWidth;
				if (measuredBgWidth<=0)
				{
					bgWidth = orginal_bg_width;
				}
				else
				{
					bgWidth = measuredBgWidth;
					orginal_bg_width = measuredBgWidth;
				}
				// Bar width is bgWidth * count / total, truncated to int, e.g. 864 * 5 / 12 = 360
				// px; the height fills the parent.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(bgWidth*1.0*count/computeTotalCount()), LinearLayout.LayoutParams.MATCH_PARENT);
				holder.slip.setLayoutParams(params);
			}
			
			return convertView;
		}
		
		
		
		/**
		 * Sums num + isChoosed over all items on the first call, and later calls reuse the stored
		 * value while it is nonzero. An empty list or all-zero counts gives 1, so the divisions in
		 * getView never divide by zero and such rows show 0% with a zero-width bar.
		 */
		private int computeTotalCount() {
			if (totalCount==0) {
				for (SurveyItemBO bo : mSurveyItemBOs) {
					totalCount += (bo.getNum()+bo.getIsChoosed());
				}
			}
			//避免除数为0 的异常
			if (totalCount==0) {
				totalCount = 1;
			}
			return totalCount;
		}

		/**
		 * Caches the row's views so recycled rows skip findViewById.
		 */
		class SingleChoiceHolder {
			/**标题*/
			TextView name;
			/**图像*/
			ImageView image;
			/**选择按钮*/
			ImageView voteBtn;
			/**百分比*/
			TextView count;
			/**选择数*/
			TextView num;
			/**条目*/
			View slip;
			/**条目背景*/
			View slipBg;
			/**条目选中布局*/
			View layout;
		}
	} 


/*
 * 
 * 以下为多选项
 */

	
	public static class MutiVoteAdaptor extends BaseVoteAdaptor
	{

		/**
		 * Multiple-choice counterpart of SingleChoiceAdapter. It uses the same row layout, but
		 * each item toggles on its own.
		 */
		private Context context = null;
		private List<SurveyItemBO>     surveyItems;
		private int totalCount=0;
		
		public List<SurveyItemBO> getBoList() {
			return surveyItems;
		}

		public void setBoList(List<SurveyItemBO> sItemBOs) {
			this.surveyItems = sItemBOs;
		}

		public MutiVoteAdaptor(Context context, List<SurveyItemBO> sItemBOs) {
			this.context = context;
			this.surveyItems = sItemBOs;
		}
		
		@Override
		public int getCount() {
			return surveyItems.size();
		}

		@Override
		public SurveyItemBO getItem(int position) {
			return surveyItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getItemID();
		}
		
		
		/**
		 * 加入测量的变量，用于测量拉票条目的初始宽度
		 */
		private int measuredBgWidth = -1; 
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MutiVoteHolder holder;
			if (convertView == null) {
				// Inflates the single-choice row layout; only the icons and the click handling
				// differ.
				convertView = LayoutInflater.from(context).inflate(R.layout.vote_single_item, null);
				holder = new MutiVoteHolder();
				holder.name = (TextView) convertView.findViewById(R.id.vote_single_item_name);
				holder.voteBtn = (ImageView) convertView.findViewById(R.id.vote_single_item_votebtn);
				holder.count = (TextView) convertView.findViewById(R.id.vote_single_item_count);
				holder.slip = convertView.findViewById(R.id.vote_single_item_slip);
				holder.image = (ImageView)convertView.findViewById(R.id.img_item);
				holder.num = (TextView) convertView.findViewById(R.id.vote_single_item_num);
				holder.slipBg = convertView.findViewById(R.id.vote_single_item_slip_bg);
				holder.layout = convertView.findViewById(R.id.vote_single_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (MutiVoteHolder) convertView.getTag();
			}
			
			SurveyItemBO item = getItem(position);
			holder.name.setText(item.getItemName());
			if(item.getMediaPath()!=null&&!item.getMediaPath().equals(""))
			{
				holder.image.setVisibility(View.VISIBLE);
				String url="";
				if(item.getMediaPath().startsWith("https")||item.getMediaPath().startsWith("http"))
				{
					url=item.getMediaPath();
				}
				else
				{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("product", "11");
				map.put("mediaName", item.getMediaPath());
				url = SysConfig.getServerURL()+ "/mobilepublic/inspect/getdata/downloadMedia?functionParams="+ URLEncoder.encode(JsonUtil.toJson(map));
				}
				Picasso.with(context).load(url).placeholder(R.drawable.pic_loading_mini).error(R.drawable.pic_load_fail_mini).into(holder.image);
				final String imgurl=url;
				holder.image.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent  intent=new Intent(context,BigImageActivity.class);
						intent.putExtra("url", imgurl);
						context.startActivity(intent);
					}
				});
				
			}
			else
			{
				holder.image.setVisibility(View.GONE);
			}
			// The checkbox icon is set in both modes, although the button is hidden in result
			// mode.
			if (item.getIsChoosed()==1)
			{
				holder.voteBtn.setImageResource(R.drawable.checkbox_selected_yes);
			}
			else {
				holder.voteBtn.setImageResource(R.drawable.checkbox_selected_no);
			}
			if (isEdit) {
				
				holder.voteBtn.setVisibility(View.VISIBLE);
				holder.voteBtn.setClickable(true);
				holder.voteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips only this item between 1 and 0, so any number of items can be
						// chosen.
						int selected = getItem(position).getIsChoosed();
						getItem(position).setIsChoosed(1==selected?0:1);
						notifyDataSetChanged();
					}
				});
				holder.count.setVisibility(View.GONE);
				holder.layout.setVisibility(View.GONE);
			}
			else
			{
				holder.voteBtn.setVisibility(View.GONE);
				holder.count.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.VISIBLE);
				
				// Same count rule as the single-choice rows: stored votes plus the user's own
				// choice.
				int count = item.getNum();
				count=count+item.getIsChoosed();
				holder.num.setText(""+count);
				holder.count.setText(""+new DecimalFormat("#.#%").format((0.0+count)/computeTotalCount()));
				
				// 设置条目 背景
				holder.slipBg.setVisibility(View.VISIBLE);
				if (measuredBgWidth<=0)
				{
					measuredBgWidth = holder.slipBg.getMeasuredWidth();
				}
				int bgWidth;
				if (measuredBgWidth<=0)
				{
					bgWidth = orginal_bg_width;
				}
				else
				{
					bgWidth = measuredBgWidth;
					orginal_bg_width = measuredBgWidth;
				}
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(bgWidth*1.0*count/computeTotalCount()), LinearLayout.LayoutParams.MATCH_PARENT);
				holder.slip.setLayoutParams(params);
			}
			
			return convertView;
		}
		
		/**
		 * Same cached total as the single-choice adapter. Because one user can add 1 for several
		 * items, percentages are shares of all choices made, and they sum to 100% across items.
		 */
		private int computeTotalCount() {
			if (totalCount==0) {
				for (SurveyItemBO bo : surveyItems) {
					totalCount += (bo.getNum()+bo.getIsChoosed());
				}
			}
			//避免除数为0 的异常
			if (totalCount==0) {
				totalCount = 1;
			}
			return totalCount;
		}

		class MutiVoteHolder {
			TextView name;
			ImageView image;
			ImageView voteBtn;
			TextView count;
			TextView num;
			View slip;
			View slipBg;
			View layout;
		}
	}
	
	/**
	 * Each row shows the item name as the question and an EditText for the answer; in edit mode
	 * the typed text is saved into the item's content.
	 */
	public static class FillInBlankAdapter extends BaseVoteAdaptor
	{
		private Context mContext;
		private List<SurveyItemBO>     mSurveyItemBOs;
		
		public List<SurveyItemBO> getmSurveyItemBOs()
		{
			return mSurveyItemBOs;
		}
		
		public void setmSurveyItemBOs(List<SurveyItemBO> mSurveyItemBOs)
		{
			this.mSurveyItemBOs = mSurveyItemBOs;
		}
		
		public void setmContext(Context mContext) { this.mContext = mContext;}
		
		public FillInBlankAdapter(Context context, List<SurveyItemBO> sItemBOs) {
			this.mContext = context;
			this.mSurveyItemBOs = sItemBOs;
		}
		

		
		@Override
		public int getCount() {
			return mSurveyItemBOs.size();
		}

		@Override
		public SurveyItemBO getItem(int position) {
			return mSurveyItemBOs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getItemID();
		}
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FillInBlankHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vote_fill_blanks, null);
				holder = new FillInBlankHolder();
				holder.question = (TextView) convertView.findViewById(R.id.vote_fill_blank_ques);
				holder.answer = (EditText) convertView.findViewById(R.id.vote_fill_blank_answer);
				convertView.setTag(holder);
			} else {
				holder = (FillInBlankHolder) convertView.getTag();
			}
			
			final SurveyItemBO item = getItem(position);
			holder.question.setText(item.getItemName());
			
			// When SysConfig.isZY() is true, the question label is hidden and the answer box loses
			// its background.
			if(SysConfig.isZY())
			{
				holder.question.setVisibility(View.GONE);
				holder.answer.setBackground(null);
			}
			else
			{
				holder.question.setVisibility(View.VISIBLE);
			}
			
			// The previous watcher must come off before setText. Otherwise, setting text on a
			// recycled row would fire the old item's watcher and write this row's text into that
			// other item.
			if (holder.watcher != null)
			{
				holder.answer.removeTextChangedListener(holder.watcher);
			}
			// Null or empty content shows an empty field.
			if (item.getContent()!=null && !item.getContent().equals(""))
			{
				holder.answer.setText(item.getContent());
			}
			else
			{
				holder.answer.setText("");
			}
			if (isEdit) {
				holder.answer.setEnabled(true);
				// Each edit is written to this row's item. The holder keeps the watcher so the
				// next bind of this row can remove it.
				holder.watcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						item.setContent(s.toString());
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {
						
					}
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				};
				holder.answer.addTextChangedListener(holder.watcher);
			}
			else {
				// Outside edit mode the field is disabled and no watcher is attached, so item
				// content stays unchanged.
				holder.answer.setEnabled(false);
			}
			
			return convertView;
		}

		/**
		 * Besides its views, the holder keeps the watcher currently attached to answer.
		 */
		class FillInBlankHolder {
			TextView question;
			EditText answer;
			TextWatcher watcher;
		}
	} 
}

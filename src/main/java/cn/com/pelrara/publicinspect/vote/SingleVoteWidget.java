/*
 * A compound view that shows a vote title and a list of VoteBO items, each row with a vote button,
 * an item name, a count and a result bar. The first button tap anywhere in the widget passes that
 * row's index to the abstract doOnVoteClick, marks the button, and sets the shared voted flag,
 * which blocks further votes. From then on, every row that is bound shows its bar and count. A
 * bar's width is its share of all votes times maxBarWidth, which is measured from the first row's
 * bar background. voteResultDynamicDisplay grows the bars step by step from a worker thread,
 * posting each step to the UI thread, using barLayouts, the bars of the inflated rows.
 */
package cn.com.pelrara.publicinspect.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;

/**
 * 投票类（包含单选和多选，既可以用来实现投票，也可以用来进行投票结果显示）<br>
 * <br>
 * Note : 可以重载方法doOnVoteClick，自定义投票按钮点击事件的响应
 */
public abstract class SingleVoteWidget extends LinearLayout {

	// ------------------- Static / Final Fields --------------------------------

	public static final int VOTE_TYPE_SINGLE_SELECT = 0;
	public static final int VOTE_TYPE_MULTI_SELECT  = 1;

	// ------------------- Inner Classes --------------------------------

	public class ViewHolder {
		ImageView      voteImage;
		TextView       countText;
		TextView       itemName;
		LinearLayout   barSlip;
		LinearLayout   barBackground;
	}

	public class VoteListAdapter extends BaseAdapter {

		private ArrayList<VoteBO> items = null;

		public VoteListAdapter(ArrayList<VoteBO> items) {
			super();
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {

			// Positions outside the list return null instead of throwing.
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its ID.
			return position;
		}

		public int getVoteCount() {

			// The sum of all item counts is the denominator for each bar's share.
			int sum = 0;
			for (VoteBO item : items) {
				sum += item.getCount();
			}
			return sum;
		}

		/**
		 * 动态增长显示图表
		 */
		public void voteResultDynamicDisplay() {

			// Runs one step per pixel up to maxBarWidth, sleeping 100 ms between steps. A 200 px
			// maximum therefore takes about 20 seconds.
			new Thread(new Runnable() {

				@Override
				public void run() {

					for (int totalWork = 0; totalWork < maxBarWidth; totalWork++) {

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// A final copy of the loop counter, so the posted Runnable sees this
						// step's width.
						final int step = totalWork;
						SingleVoteWidget.this.post(new Runnable() {

						@Override
						public void run() {
						int totalWork = step;
						for (int i = 0; i < items.size(); i++) {

							// Items beyond the number of inflated rows have no bar to grow.
							if (i >= barLayouts.size()) {
								continue;
							}

							LinearLayout ll = barLayouts.get(i);
							// Each bar's tag holds the position it was last bound to, so the bar
							// is sized by that item rather than by its index in barLayouts.
							VoteBO item = items.get((Integer) ll.getTag());

							// -- 投票比例
							double prop = 1.0 * item.getCount() / getVoteCount();
							// -- 显示图表的长度
							int len = (int)(prop * maxBarWidth);

							// A bar keeps growing until the step passes its own length. For
							// example, 3 of 10 votes with maxBarWidth 200 gives len 60, so that
							// bar stops at 60 while the steps run on to 199.
							if (totalWork <= len) {
								ll.setLayoutParams(new LinearLayout.LayoutParams(totalWork, LinearLayout.LayoutParams.FILL_PARENT));

								adapter.notifyDataSetChanged();
							}
						}
						}
						});
					}
				}
			}).start();
		}

		/**
		 * 绑定投票动作
		 * 
		 * @param btn
		 */
		void bindVoteClick(ImageView btn) {

			// Bound once per inflated button. The index is read from the tag at tap time because
			// recycled rows are re-tagged on every bind.
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// -- 如果还没有进行过投票
					if (!voted) {
						// -- 投票的的序号索引
						int voteIndex = ((Integer) v.getTag()).intValue();

						// -- 响应投票按钮的点击事件
						doOnVoteClick(voteIndex);

						// -- 此处可以直接显示点击的赞，点赞数据在上层处理

						((ImageView) v).setBackgroundResource(R.drawable.good_clicked);

						// -- 设置已经投票了
						voted = true;
					}
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A new row gets its vote listener and registers its bar in barLayouts. Recycled rows
			// do neither again, so barLayouts has one entry per inflated row.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(R.layout.vote_list_item, null);

				holder = new ViewHolder();

				holder.itemName      = (TextView)   convertView.findViewById(R.id.vote_list_item_voteitem);
                holder.barSlip       = (LinearLayout) convertView.findViewById(R.id.vote_list_item_slip);
				holder.barBackground = (LinearLayout) convertView.findViewById(R.id.vote_list_item_slip_bg);
				holder.countText     = (TextView)   convertView.findViewById(R.id.vote_list_item_count);
				holder.voteImage     = (ImageView)  convertView.findViewById(R.id.vote_list_item_voteima);
				
				bindVoteClick(holder.voteImage);

				barLayouts.add(holder.barSlip);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// -- 设置投票按钮的tag，记录它点击的位置索引[和Tag相关操作一定要放在已经构造好的内存上设置，不能在holder刚创建的时候设置]
			holder.voteImage.setTag(position);
			// The bar is tagged with its current position so the growth loop can find its item.
			holder.barSlip.setTag(position);

			// -- 如果已经投票了，那么就不再接受响应了，并显示结果
			if (voted) {
				// Once voted is set, each row bound afterwards shows its bar background and count.
				// Before that, this method does not change their visibility.
				showResult(holder);
			}

			if (position == 0) {
				// maxBarWidth comes from row 0's measured background. It stays 0 until that row
				// has been laid out and bound again, so earlier bars get width 0.
				maxBarWidth = holder.barBackground.getMeasuredWidth();
			}

			// -- 设置数据
			VoteBO item = items.get(position);

			holder.itemName.setText(item.getItemName());
			holder.countText.setText(""+item.getCount());

			// -- 显示图表的长度
			int len = (int) (1.0 * item.getCount() / getVoteCount() * maxBarWidth);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(len,LinearLayout.LayoutParams.FILL_PARENT);
			holder.barSlip.setLayoutParams(layoutParams);

			return convertView;
		}
	}

	// ------------------- Fields --------------------------------

	private int voteType = VOTE_TYPE_SINGLE_SELECT;
	private String title = null;
	private ArrayList<VoteBO> voteItems = null;
	private ViewGroup rootView  = null;
	private Context   context   = null;
	private TextView  titleView = null;
	private ListView  listView  = null;
	private int maxBarWidth = 0;       // 最大进度条长度，在显示结果的时候，通过进度条的长度和进度来显示当前投票结果
	private VoteListAdapter adapter = null;        // 列表适配器
	/**
	 * A single flag for the whole widget, so only one vote can be cast across all rows.
	 */
	private Boolean voted = false;     // 是否已经响应了某次点击投票事件，如果是，那么就不能继续接受投票，并显示投票结果

	private ArrayList<LinearLayout> barLayouts = new ArrayList<LinearLayout>();

	// ----------------------- Methods ----------------------------------------------

	public SingleVoteWidget(Context context, String title, ArrayList<VoteBO> voteItems, int type) {
		super(context);

		this.context   = context;
		this.title     = title;
		this.voteItems = voteItems;
		// Inflated without a parent, then added as this widget's only child at the end of the
		// constructor.
		this.rootView  = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.vote_widget, null);
		this.titleView = (TextView) rootView.findViewById(R.id.vote_title);

		titleView.setText(this.title);

		listView = (ListView) rootView.findViewById(R.id.vote_list);

		// The adapter keeps the list passed to the constructor. setVoteContent hands it a new
		// list.
		adapter = new VoteListAdapter(this.voteItems);
		listView.setAdapter(adapter);

		addView(rootView);
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 显示投票结果
	 * 
	 * @param holder
	 */
	public void showResult(ViewHolder holder) {
		holder.barBackground.setVisibility(View.VISIBLE);
		holder.countText.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置投票项的内容
	 * 
	 * @param voteItems
	 */
	public void setVoteContent(ArrayList<VoteBO> voteItems) {
		this.voteItems = voteItems;
		// Swaps the list the adapter reads from and redraws.
		adapter.items = voteItems;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置投票标题
	 * 
	 * @param title
	 */
	public void setVoteTitle(String title) {
		this.title = title;
		// titleView is set in the constructor, so the text updates directly when it is non-null.
		if (titleView != null) {
			titleView.setText(this.title);
		}
	}

	/**
	 * 隐藏投票结果显示条（进度条和数字都隐藏）
	 */
	public void hideResult(ViewHolder holder) {
		holder.barBackground.setVisibility(View.GONE);
		holder.countText.setVisibility(View.GONE);
	}



	/**
	 * Receives the tapped row's position on the UI thread, before the button is marked and voting
	 * is closed.
	 */
	public abstract void doOnVoteClick(int clickIndex);

}

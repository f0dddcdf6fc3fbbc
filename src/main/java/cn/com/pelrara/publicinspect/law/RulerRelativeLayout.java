/*
 * The constructor builds two children: the bar pinned to the right edge and the text box along the
 * top to its left. stretchPos is written by moveTo and setRulerStretchPos and read by
 * RulerBar.onDraw. The hideStretchView task is posted by stretch and cancelled by moveTo and
 * setDisplayList. Without setContentListView, touches move only the thumb and the text.
 */
package cn.com.pelrara.publicinspect.law;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 法条列表右侧的标尺
 * 
 * 标尺是沿右边缘的一根竖条，按显示列表的条数等分；按住或拖动时把列表跳到对应的条目，
 * 并在顶部的文字框中显示该条目的文字（显示列表与列表条目一一对应）。松手后文字框伸展到
 * topStretchHeight 的高度显示全文，稍后收起。列表绘制条目时通过 setRulerStretchPos
 * 把位置同步给标尺上的滑块。标尺以外的区域不处理触摸，触摸会落到下面的视图上。
 */
public class RulerRelativeLayout extends RelativeLayout
{
	/** 标尺宽度 (dip) */
	private static final int RULER_WIDTH_DIP = 24;
	/** 松手后顶部文字框保留的时间 (毫秒) */
	private static final long STRETCH_SHOW_TIME = 1500;

	/** 标尺控制的列表 */
	private ListView contentListView = null;
	/** 标尺上每一格对应的文字 */
	private ArrayList<String> displayList = new ArrayList<String>();
	/** 松手伸展时顶部文字框的高度 (像素)，0 表示按内容高度 */
	private int topStretchHeight = 0;
	/** 滑块所在的条目位置 */
	private int stretchPos = 0;
	private RulerBar rulerBar = null;
	private TextView stretchView = null;

	/**
	 * Kept as one instance so removeCallbacks can cancel exactly the hide that stretch posted.
	 */
	private final Runnable hideStretchView = new Runnable()
	{
		@Override
		public void run()
		{
			stretchView.setVisibility(View.GONE);
		}
	};

	public RulerRelativeLayout(Context context)
	{
		super(context);
		float density = context.getResources().getDisplayMetrics().density;

		rulerBar = new RulerBar(context);
		// A generated ID lets the text box's LEFT_OF rule refer to the bar.
		rulerBar.setId(View.generateViewId());
		// Converts dip to pixels with rounding: at density 2.0, 24 * 2 + 0.5 gives 48 pixels.
		LayoutParams barParams = new LayoutParams((int) (RULER_WIDTH_DIP * density + 0.5f), LayoutParams.MATCH_PARENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(rulerBar, barParams);

		stretchView = new TextView(context);
		stretchView.setBackgroundColor(0xCC333333);
		stretchView.setTextColor(Color.WHITE);
		stretchView.setTextSize(16);
		stretchView.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (8 * density + 0.5f);
		stretchView.setPadding(padding, padding, padding, padding);
		stretchView.setVisibility(View.GONE);
		LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textParams.addRule(RelativeLayout.LEFT_OF, rulerBar.getId());
		addView(stretchView, textParams);
	}

	/**
	 * 设置标尺控制的列表
	 */
	public void setContentListView(ListView listView)
	{
		this.contentListView = listView;
	}

	/**
	 * 设置松手伸展时顶部文字框的高度 (像素)
	 */
	public void setTopStretchHeight(int height)
	{
		this.topStretchHeight = height;
	}

	/**
	 * 设置新的显示列表，滑块回到第一条
	 */
	public void setDisplayList(ArrayList<String> list)
	{
		// A null list becomes empty, so drawing and touch see zero cells and do nothing. The list
		// is kept by reference, so the caller's later edits show on the next redraw.
		this.displayList = list == null ? new ArrayList<String>() : list;
		this.stretchPos = 0;
		removeCallbacks(hideStretchView);
		stretchView.setVisibility(View.GONE);
		rulerBar.invalidate();
	}

	public ArrayList<String> getDisplayList()
	{
		return displayList;
	}

	/**
	 * 显示列表的内容或条数变了之后重画标尺，滑块位置不变
	 */
	public void refreshDisplayList(ArrayList<String> list)
	{
		this.displayList = list == null ? new ArrayList<String>() : list;
		rulerBar.invalidate();
	}

	/**
	 * 把列表当前绘制的条目位置同步给滑块
	 */
	public void setRulerStretchPos(int position)
	{
		// No clamping here; onDraw clamps the position to the cell range when it draws.
		this.stretchPos = position;
		rulerBar.invalidate();
	}

	/**
	 * 标尺上的一格: 列表跳到该条，顶部显示该条的文字 (单行)
	 */
	private void moveTo(int position)
	{
		stretchPos = position;
		if (contentListView != null)
		{
			contentListView.setSelection(position);
		}
		// Cancelling a pending hide keeps the box visible when a new drag starts soon after a
		// release.
		removeCallbacks(hideStretchView);
		// Returns the box to one ellipsized line after a previous release stretched it.
		stretchView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		stretchView.setSingleLine(true);
		stretchView.setEllipsize(TextUtils.TruncateAt.END);
		stretchView.setText(displayList.get(position));
		stretchView.setVisibility(View.VISIBLE);
		stretchView.requestLayout();
		rulerBar.invalidate();
	}

	/**
	 * 松手: 顶部文字框伸展显示全文，稍后收起
	 */
	private void stretch()
	{
		if (stretchView.getVisibility() != View.VISIBLE)
		{
			return;
		}
		stretchView.setSingleLine(false);
		stretchView.setEllipsize(null);
		stretchView.getLayoutParams().height = topStretchHeight > 0 ? topStretchHeight : LayoutParams.WRAP_CONTENT;
		stretchView.requestLayout();
		postDelayed(hideStretchView, STRETCH_SHOW_TIME);
	}

	/**
	 * 右侧的竖条及滑块
	 */
	private class RulerBar extends View
	{
		private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF rect = new RectF();

		public RulerBar(Context context)
		{
			super(context);
			trackPaint.setColor(0x33000000);
			thumbPaint.setColor(0x99000000);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			int count = displayList.size();
			if (count == 0)
			{
				return;
			}
			float w = getWidth();
			float h = getHeight();
			float r = w / 4;
			rect.set(w / 4, 0, w * 3 / 4, h);
			canvas.drawRoundRect(rect, r, r, trackPaint);
			// 滑块高度为一格，至少与宽度相同
			float thumbHeight = Math.max(h / count, w / 2);
			int pos = Math.max(0, Math.min(stretchPos, count - 1));
			// The thumb travels over h - thumbHeight: position 10 of 40 puts its top at 776 * 10 /
			// 39, about 199, and the last position sits flush with the bottom.
			float top = count > 1 ? (h - thumbHeight) * pos / (count - 1) : 0;
			rect.set(w / 4, top, w * 3 / 4, top + thumbHeight);
			canvas.drawRoundRect(rect, r, r, thumbPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			int count = displayList.size();
			if (count == 0 || getHeight() == 0)
			{
				// An unconsumed press passes on when there are no cells or the bar has no height
				// yet.
				return false;
			}
			// Example: y = 400 on an 800-pixel bar with 40 cells gives cell 20; dragging above or
			// below the bar clamps to the first or last cell.
			int pos = (int) (event.getY() / getHeight() * count);
			if (pos < 0)
			{
				pos = 0;
			}
			else if (pos > count - 1)
			{
				pos = count - 1;
			}
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					moveTo(pos);
					break;
				// Release, cancel and any other action expand the text and schedule its hiding.
				default:
					stretch();
					break;
			}
			return true;
		}
	}
}

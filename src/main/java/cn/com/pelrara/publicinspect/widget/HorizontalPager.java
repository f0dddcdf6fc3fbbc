/*
 * Pages horizontally through a HorizontalScrollView with a mask view laid over it. Touches on the
 * mask are forwarded to the scroll view so it follows the finger. On release, a swipe longer than
 * an eighth of the mask width moves one page, clamped to the pages present. The scroll then snaps
 * to the current page's left edge. Page changes are reported to the listener with the old and new
 * indexes.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;

public class HorizontalPager extends FrameLayout {
	private View rootView;
	private LinearLayout pageLayout;
	private View scrollMask;
	private int currentPage=0;
	
	private OnPageChangeListener pageChangeListener;
	private HorizontalScrollView scrollView;

	public HorizontalPager(Context context) {
		super(context);
		initView();
	}
	
	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public HorizontalPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView(){
		rootView=LayoutInflater.from(getContext()).inflate(R.layout.horizontalpager, null);
		// The root is as wide as the screen.
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(PublicInspectApp.getScreenWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;
		super.addView(rootView, params);
		
		pageLayout=(LinearLayout)rootView.findViewById(R.id.pager_pager);
		
		scrollView=(HorizontalScrollView)rootView.findViewById(R.id.pager_scroll);
		scrollView.setHorizontalScrollBarEnabled(false);
		
		scrollMask=rootView.findViewById(R.id.pager_scrollmask);
		currentPage=0;
		
		scrollMask.setOnTouchListener(new View.OnTouchListener() {
			private float touchDownX;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The event is forwarded before the page logic runs, so the scroll view tracks the
				// finger; its result is what this listener returns.
				boolean result=scrollView.dispatchTouchEvent(event);
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					touchDownX=event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float dx=event.getX()-touchDownX;
					// With an 800 px mask the threshold is 100 px: dx=-150 moves to the next page,
					// dx=+150 to the previous one, and dx=60 keeps the page.
					if(Math.abs(dx)>v.getWidth()/8){
						int newPage=dx<0?1:-1;
						newPage=Math.max(0, Math.min(currentPage+newPage, pageLayout.getChildCount()-1));
						if(currentPage!=newPage){
							if(pageChangeListener !=null){
								pageChangeListener.onPageChange(currentPage, newPage);
							}
							currentPage=newPage;
						}
					}
					if(pageLayout.getChildCount()>0){
						// Snaps even when the page did not change, so a short swipe springs back
						// to the current page.
						scrollView.smoothScrollTo(pageLayout.getChildAt(currentPage).getLeft(), 0);
					}
					break;
				}
				
				return result;
			}
		});
	}
	
	public void addPageView(View pageView,LinearLayout.LayoutParams params){
		pageLayout.addView(pageView, params);
		ViewGroup.LayoutParams maskParams=scrollMask.getLayoutParams();
		// The mask grows to the largest page width and height added so far, and it never shrinks.
		if(maskParams.width<params.width){
			maskParams.width=params.width;
		}
		if(maskParams.height<params.height){
			maskParams.height=params.height;
		}
	}
	
	public OnPageChangeListener getOnPageChangeListener() {
		return pageChangeListener;
	}
	
	public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}
	
	public void removeAllPageView(){
		// The listener is told of the return to page 0 before the pages are removed.
		pageChangeListener.onPageChange(currentPage, 0);
		scrollView.smoothScrollTo(pageLayout.getChildAt(0).getLeft(), 0);
		currentPage=0;
	
		// Removing from the last index down leaves each remaining index valid.
		for(int i=pageLayout.getChildCount()-1;i>=0;i--){
			pageLayout.removeViewAt(i);
		}
	}
	
	public interface OnPageChangeListener{
		public void onPageChange(int oldPage,int newPage);
	}
}

/*
 * Implements a GridView whose items can be reordered by long-press dragging. A press on an item
 * snapshots it as a bitmap and starts a timer. If the finger stays inside the item until the timer
 * fires, the item is hidden and the bitmap floats in its own window that follows the finger. Each
 * time the finger crosses into another slot, the listener receives the old and new positions. A
 * repeating runnable scrolls the grid while the finger stays in the top or bottom quarter. Lifting
 * the finger restores the hidden slot and removes the floating image.
 */
package cn.com.pelrara.publicinspect.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class DragGridView extends GridView {
	/**
	 * Milliseconds a press must be held before a drag starts; setDragResponseMS changes it.
	 */
	private long dragResponseMs=1000;
	/**
	 * Set by the long-press runnable and cleared on ACTION_UP; while it is true, onTouchEvent
	 * consumes events.
	 */
	private boolean isDrag=false;
	
	private int downX,downY;
	private int moveX,moveY;
	private int upScrollBound,downScrollBound;
	private int rawXOffset,rawYOffset;
	private int downPosition,offsetX,offsetY;
	
	private OnChanageListener onChangeListener;
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	
	private View dragItemView=null;
	private ImageView dragImage;
	private Bitmap dragBitmap;
	private Vibrator vibrator;
	
	/**
	 * Unlike isDrag, this becomes true only on the first drag move, and only then does
	 * onInterceptTouchEvent act.
	 */
	private boolean isDragging=false;
	private Handler handler=new Handler();
	
	public DragGridView(Context context) {
		this(context,null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight=getStatusBarHeight(context);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height lets the grid measure itself tall enough for every row,
		// instead of scrolling inside a limited height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
	
	public void setOnChangeListener(OnChanageListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(isDragging){
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// While a drag is active, a new press stops parent views from taking over the
				// gesture; UP or CANCEL lifts that block.
				requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setDragResponseMS(long dragResponseMs){
		this.dragResponseMs=dragResponseMs;
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			
			downPosition = pointToPosition(downX, downY);
			// A press between items starts no long-press timer and takes no snapshot.
			if (downPosition == INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}
			
			handler.postDelayed(longClickRunnable, dragResponseMs);
			
			// Child views hold only the visible rows, so the adapter position is shifted by the
			// first visible position to find the pressed child.
			dragItemView = getChildAt(downPosition - getFirstVisiblePosition());
			offsetY = downY - dragItemView.getTop();
			offsetX = downX - dragItemView.getLeft();
			// Raw minus local coordinates gives the grid's offset on screen, which later turns
			// grid coordinates into window coordinates.
			rawYOffset=(int)(ev.getRawY()-downY);
			rawXOffset=(int)(ev.getRawX()-downX);
			
			// For a grid 800 px tall, auto-scroll runs up above y=200 and down below y=600.
			upScrollBound = getHeight() * 1 / 4;
			downScrollBound = getHeight() * 3 / 4;
			
			dragItemView.setDrawingCacheEnabled(true);
			// The bitmap is copied before the drawing cache is destroyed, so the floating image
			// keeps its own pixels.
			dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
			dragItemView.destroyDrawingCache();
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Moving off the pressed item cancels the pending long press, so a scroll or swipe
			// does not turn into a drag.
			if (dragItemView == null || !isTouchInItem(dragItemView, x, y)) {
				handler.removeCallbacks(longClickRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longClickRunnable);
			handler.removeCallbacks(scrollRunnable);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isTouchInItem(View scrollView, int x, int y) {
		int left = scrollView.getLeft();
		int top = scrollView.getTop();
		return (x >= left && x <= left + scrollView.getWidth() && y >= top && y <= (scrollView.getHeight()+ top));
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		if (isDrag && dragImage != null) {
			boolean handled=true;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				onDrag(moveX, moveY);
				break;
			case MotionEvent.ACTION_UP:
				stopDrag();
				isDrag = false;
				break;
			default:
				break;
			}
			return handled;
		}
		return super.onTouchEvent(ev);
	}

	private int statusBarHeight;
	
	private void createDragImage(Bitmap bitmap,int x,int y){
		windowParams=new WindowManager.LayoutParams();
		windowParams.format=PixelFormat.TRANSLUCENT;
		windowParams.gravity=Gravity.LEFT|Gravity.TOP;
		// The item's top-left corner stays under the same point of the finger. For example, with
		// the item left at 100, the press at 130 (offsetX 30) and rawXOffset 20, x is
		// 130-30+20=120.
		windowParams.x=x-offsetX+rawXOffset;
		windowParams.y=y-offsetY+rawYOffset-statusBarHeight;
		windowParams.alpha=0.55f;
		windowParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		// Not touchable, so touches pass through the floating image to the grid; not focusable, so
		// focus stays with the activity.
		windowParams.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                     | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		dragImage = new ImageView(getContext());
		dragImage.setImageBitmap(bitmap);
		windowManager.addView(dragImage, windowParams);
	}
	
	private void removeDragImage(){
		if (dragImage != null) {
			windowManager.removeView(dragImage);
			dragImage = null;
		}
	}
	
	private void onDrag(int x, int y){
		isDragging=true;
		windowParams.x=x-offsetX+rawXOffset;
		windowParams.y=y-offsetY+rawYOffset-statusBarHeight;
		windowManager.updateViewLayout(dragImage, windowParams);
		
		updateDragPosition(x, y);
		handler.removeCallbacks(scrollRunnable);
		handler.post(scrollRunnable);
	}
	
	private void updateDragPosition(int x,int y){
		int position=pointToPosition(x, y);
		// Only entering a different valid slot counts. The listener receives (from, to), the new
		// slot is hidden and the old one shown again, and downPosition moves on so the next change
		// is reported from the new slot.
		if(position!=downPosition && position!=INVALID_POSITION){
			if (onChangeListener != null) {
				onChangeListener.onChange(downPosition, position);
			}
			getChildAt(position-getFirstVisiblePosition()).setVisibility(View.INVISIBLE);;
			getChildAt(downPosition-getFirstVisiblePosition()).setVisibility(View.VISIBLE);;
			downPosition=position;
		}
	}
	
	private void stopDrag(){
		isDragging=false;
		// The slot where the drag ended is made visible again; a null check covers the case where
		// that slot has scrolled out of the visible children.
		View view=getChildAt(downPosition-getFirstVisiblePosition());
		if(view !=null){
			view.setVisibility(View.VISIBLE);
		}
		removeDragImage();
	}
	
	private Runnable longClickRunnable=new Runnable() {

		@Override
		public void run() {
			// Runs on the handler after the delay. It vibrates for 50 ms, hides the real item and
			// shows its snapshot at the press point.
			isDrag=true;
			vibrator.vibrate(50);
			
			dragItemView.setVisibility(View.INVISIBLE);
			createDragImage(dragBitmap, downX, downY);
		}
	};
	
	private Runnable scrollRunnable=new Runnable() {
		
		@Override
		public void run() {
			int speed=0;
			// Reposts itself every 25 ms while the finger stays in an edge quarter, scrolling 20
			// px per step; in the middle band it stops rescheduling.
			if (moveY > downScrollBound) {  
				speed=20;
				handler.postDelayed(scrollRunnable, 25);  
			} else if (moveY < upScrollBound) {  
				speed=-20;
				handler.postDelayed(scrollRunnable, 25);  
			}else{
				speed = 0;  
				handler.removeCallbacks(scrollRunnable);  
			}
			updateDragPosition(moveX, moveY);  
			smoothScrollBy(speed, 10);
		}
	};
	
	private static int getStatusBarHeight(Context context){
		Rect rect=new Rect();
		// The context is cast to Activity to read the visible frame. If its top is 0, the status
		// bar height is read through reflection on the platform's internal dimen resource, and on
		// any failure the result stays 0.
		Activity act=(Activity)context;
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int top=rect.top;
		if(top==0){
			Class<?> c=null;
			Object obj=null;
			Field filed=null;
			int x=0,statusBarHeight=0;
			try{
				c=Class.forName("com.android.internal.R$dimen");
				obj=c.newInstance();
				filed=c.getField("status_bar_height");
				x=Integer.parseInt(filed.get(obj).toString());
				statusBarHeight=context.getResources().getDimensionPixelSize(x);
				top=statusBarHeight;
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
		return top;
	}
	
	public interface OnChanageListener{
		public void onChange(int from,int to);
	}
}

/*
 * Draws a row of page-indicator images, one per item: the selected index shows the hover drawable
 * and the rest show the normal one. setSize rebuilds the images, and the setters swap drawables in
 * place.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelrara.publicinspect.R;

public class HintImage extends LinearLayout {

	private int size=0;
	private int resNormal=R.drawable.hintimage_normal;
	private int resHover=R.drawable.hintimage_hover;
	private int selection=0;

	public HintImage(Context context) {
		super(context);
	}
	public HintImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getSize() {
		return size;
	}
	
	public void setSize(int size) {
		this.size = size;
		removeAllViews();
		for(int i=0;i<size;i++){
			ImageView imageView=new ImageView(getContext());
			// The current selection carries over when the row is rebuilt, so a later setSelection
			// is not needed to keep it.
			if(i==selection){
				imageView.setImageResource(resHover);
			}else{
				imageView.setImageResource(resNormal);
			}
			addView(imageView);
		}
	}
	
	public int getResNormal() {
		return resNormal;
	}
	
	public void setResNormal(int resNormal) {
		this.resNormal = resNormal;
		for(int i=0;i<size;i++){
			if(i!=selection){
				((ImageView)getChildAt(i)).setImageResource(resNormal);
			}
		}
	}
	
	public int getResHover() {
		return resHover;
	}
	
	public void setResHover(int resHover) {
		this.resHover = resHover;
		if(selection<getChildCount() && selection>=0){
			((ImageView)getChildAt(selection)).setImageResource(resHover);
		}
	}
	
	public void setSelection(int position){
		// clear
		if(selection<getChildCount() && selection>=0){
			((ImageView)getChildAt(selection)).setImageResource(resNormal);
		}
		// Clamps into the child range: with 5 images, 7 becomes 4 and -2 becomes 0. With no images
		// it becomes -1, so nothing is highlighted.
		selection=Math.max(position,0);
		selection=Math.min(selection, getChildCount()-1);
		// 设置position
		if(selection<getChildCount() && selection>=0){
			((ImageView)getChildAt(selection)).setImageResource(resHover);
		}
	}
}

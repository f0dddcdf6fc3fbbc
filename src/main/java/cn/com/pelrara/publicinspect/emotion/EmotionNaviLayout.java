/*
 * Row of page indicator dots, one per emotion page, with exactly one dot marked selected. The
 * constructor inflates count items, keeps each item's dot view and selects the first; select(i)
 * then repaints every dot by its position.
 */
package cn.com.pelrara.publicinspect.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情导航 布局
 *
 */
public class EmotionNaviLayout extends LinearLayout{
   int count;
   List<View> naviViews ;
   public EmotionNaviLayout(Context context,int count) {
	   super(context);
	   this.count=count;
	   naviViews = new ArrayList<View>();
	   // naviViews.get(j) matches the j-th added item, which select relies on.
	   for(int i=0;i<count;i++){   //生成多个子导航view
		   View naviItem=LayoutInflater.from(context).inflate(R.layout.emotion_navi_item, null);
		   EmotionNaviLayout.this.addView(naviItem);
		   View dotView=naviItem.findViewById(R.id.emotion_envi_view);
		   naviViews.add(dotView);
	   }
	 
	   // Starts with the first page marked; with count 0 the range check in select returns at
	   // once.
	   select(0);
   }
   //选中了某个emotion pager
   public void select(int i){
	   // Indexes out of range are ignored, leaving the current marking unchanged.
	   if(i<0||i>=count)return;
	   if(naviViews==null)return;
	   if(i>=naviViews.size())return;
	   // Each dot is set again, so the old selection needs no tracking.
	   for(int j=0;j<count;j++){
		   if(j==i){
			   naviViews.get(j).setBackgroundResource(R.drawable.emotion_navi_select);
		   }else{
			   naviViews.get(j).setBackgroundResource(R.drawable.emotion_navi_normal); 
		   }
	   }
   }
   
}

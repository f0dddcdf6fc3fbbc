/*
 * Wraps the layout R.layout.progressbarwithtext in a RelativeLayout and exposes its progress bar
 * and hint text by id. Every constructor ends in initView, so the inner views exist as soon as the
 * object is built.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

public class ProgressBarWithText extends RelativeLayout{
	
	public ProgressBarWithText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public ProgressBarWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ProgressBarWithText(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * The view is inflated with no parent and then added by hand, so the layout parameters set
	 * below decide its size and position.
	 */
	private void initView(){
        // 获取布局转换器  
        LayoutInflater inflater = LayoutInflater.from(getContext());  
        // 生成View  
        View v = inflater.inflate(R.layout.progressbarwithtext, null);
        
        // The inflated view keeps its own wrap-content size and is centred, so the widget can fill
        // a large area while the bar and text stay in the middle.
        RelativeLayout.LayoutParams lp_v = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_v.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.addView(v,lp_v);
	}
	
	public ProgressBar getProgressBar(){
		return (ProgressBar) findViewById(R.id.progressbar);
	}
	public TextView getTextView(){
		return (TextView) findViewById(R.id.progressbar_hint);
	}

	
}

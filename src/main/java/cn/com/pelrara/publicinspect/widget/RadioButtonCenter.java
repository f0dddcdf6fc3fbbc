/*
 * A RadioButton that can draw one extra drawable over its normal content. The drawable is centred
 * horizontally, and placed vertically by the button's vertical gravity. setCenterDrawable loads
 * it, and onDraw paints it after the button itself.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import cn.com.pelrara.publicinspect.R;

/**
 * 中间带有图标的单选按钮
 */
public class RadioButtonCenter extends RadioButton{
	/**
	 * 资源图标
	 */
	Drawable centerDrawable;
	
	public RadioButtonCenter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RadioButtonCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RadioButtonCenter(Context context) {
		super(context);
	}
	
	/**
	 * 设置图标资源
	 * @param resId
	 */
	public void setCenterDrawable(int resId) {
		try {
			// Any failure to load resId falls back to R.drawable.hintimage_normal. Until this
			// method is called, nothing extra is drawn.
			centerDrawable = getContext().getResources().getDrawable(resId);
		} catch (Exception e) {
			centerDrawable = getContext().getResources().getDrawable(R.drawable.hintimage_normal);
		}	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (centerDrawable != null) {
			// 将图标绘制在按钮的中心位置

			centerDrawable.setState(getDrawableState());
			int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			int height = centerDrawable.getIntrinsicHeight();
			// Vertical gravity other than bottom or centre, such as top, leaves the drawable at
			// the top edge. Example: button 100 high, drawable 40 high, centre gravity gives top
			// (100-40)/2 = 30.
			int top = 0;
			switch (gravity) {
				case Gravity.BOTTOM:
					top = getHeight() - height;
					break;
				case Gravity.CENTER_VERTICAL:
					top = (getHeight() - height) / 2;
					break;
			}
			int width = centerDrawable.getIntrinsicWidth();
			int left = (getWidth() - width) / 2;
			centerDrawable.setBounds(left, top, left + width, top + height);
			centerDrawable.draw(canvas);
		}

	}
}

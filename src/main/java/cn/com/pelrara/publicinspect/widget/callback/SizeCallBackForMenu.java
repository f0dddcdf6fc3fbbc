package cn.com.pelrara.publicinspect.widget.callback;

import android.view.View;

/**
 * 侧滑菜单的页面尺寸：第0页（菜单占位页）比可见宽度窄一个菜单按钮的宽度，
 * 菜单打开时右侧页面仍露出按钮，便于再次点击收起；其余页面铺满。
 */
public class SizeCallBackForMenu {

	private View menuButton;

	public SizeCallBackForMenu(View menuButton) {
		this.menuButton = menuButton;
	}

	/**
	 * @param idx    页面序号
	 * @param width  可见区域宽度
	 * @param height 可见区域高度
	 * @param dims   输出：dims[0]为页面宽度，dims[1]为页面高度
	 */
	public void getViewSize(int idx, int width, int height, int[] dims) {
		dims[0] = width;
		dims[1] = height;
		if (idx == 0) {
			dims[0] = width - menuButton.getMeasuredWidth();
		}
	}
}

package cn.com.pelrara.publicinspect.widget.listrefresh;

/**
 * 下拉刷新头部/上拉加载尾部的状态
 */
public enum LoadState {
	/** 普通状态 */
	NORMAL,
	/** 已拉过内容高度，松开即刷新/加载 */
	WILL_RELEASE,
	/** 刷新/加载中 */
	LOADING,
	/** 已无数据可加载 */
	NODATA
}

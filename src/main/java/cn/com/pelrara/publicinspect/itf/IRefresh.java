/*
 * Single no-argument hook through which a page is asked to reload.
 */
package cn.com.pelrara.publicinspect.itf;

/**
 * 需要重新加载显示的页面。
 */
public interface IRefresh {
	public void refresh();
}

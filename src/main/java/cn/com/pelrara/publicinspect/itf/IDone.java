/*
 * Callback with no argument and no result, so completion is its only signal.
 */
package cn.com.pelrara.publicinspect.itf;

/**
 * 一步操作完成后的回调。
 */
public interface IDone {
	public void doCallBack();
}

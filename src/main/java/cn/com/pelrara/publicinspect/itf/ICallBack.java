/*
 * Callback that receives a result category code together with its typed data.
 */
package cn.com.pelrara.publicinspect.itf;

/**
 * 带结果的回调：resultType 为结果类别，data 为结果数据。
 */
public interface ICallBack<T> {
	public void onResult(int resultType, T data);
}

package cn.com.pelrara.publicinspect.widget.listrefresh;

/**
 * 刷新/加载更多的处理事件接口
 */
public interface ILoadEvents {
	/**
	 * 后台线程中执行的加载
	 * @param loadedNum 已加载的记录数
	 * @param loadNum   本次要加载的记录数
	 * @return 加载结果，交给DealLoadResult处理
	 */
	Object LoadAction(int loadedNum, int loadNum);

	/**
	 * UI线程中处理加载结果
	 * @return true 时列表的adapter会被通知刷新
	 */
	boolean DealLoadResult(Object result);
}

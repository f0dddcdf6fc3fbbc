package cn.com.pelrara.publicinspect.widget.listrefresh;

/**
 * 刷新拦截器
 */
public interface IInterceptor {
	/**
	 * @param r 开始刷新的动作
	 * @return true 表示拦截，由拦截器自行决定何时执行r
	 */
	boolean isIntercept(Runnable r);
}

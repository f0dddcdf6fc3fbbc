package cn.com.pelrara.publicinspect.util.netaccess;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;

/**
 * 获取多个列表服务的Map Processor
 *
 */
public interface IMutiMapIProcessor {
	/**
	 * 获取当前列表的数据项对象
	 * @param action
	 */
	public  IMapProcessor<?> getMapProcessor(String action);
}

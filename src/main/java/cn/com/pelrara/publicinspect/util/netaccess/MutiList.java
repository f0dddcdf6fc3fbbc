package cn.com.pelrara.publicinspect.util.netaccess;

import java.util.List;

/**
 * 服务返回多个列表时，指定列表Key获取列表数据
 *
 */
public interface MutiList {
	/**
	 * 获取对应列表
	 * @param listKey  列表Key
	 */
	public  <T> List<T>  getDataList(String listKey);
}

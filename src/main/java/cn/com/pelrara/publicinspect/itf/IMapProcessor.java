package cn.com.pelrara.publicinspect.itf;

/**
 * 把一行 Map 数据转为业务对象。
 */
public interface IMapProcessor<T> {
	public T convert(Object obj);
}

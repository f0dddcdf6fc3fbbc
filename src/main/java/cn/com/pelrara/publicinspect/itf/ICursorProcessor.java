/*
 * The cursor arrives as Object, so each implementation must cast it itself.
 */
package cn.com.pelrara.publicinspect.itf;

/**
 * 把数据库游标的当前行转为业务对象。
 */
public interface ICursorProcessor<T> {
	public T convert(Object cursor);
}

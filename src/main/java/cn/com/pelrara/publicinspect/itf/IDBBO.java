package cn.com.pelrara.publicinspect.itf;

import android.content.ContentValues;

/**
 * 可存入本地数据库的业务对象。
 */
public interface IDBBO {
	/**
	 * @param isUpdate true 时为更新用的字段，false 时为插入用的字段
	 */
	public ContentValues initContentValues(boolean isUpdate);

	/**
	 * 定位本对象所在行的条件
	 */
	public String where();

	public String getTableName();

	public String[] getQueryColumns();
}

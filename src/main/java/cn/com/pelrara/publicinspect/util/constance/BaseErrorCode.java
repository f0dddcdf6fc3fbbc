/*
 * Integer result codes: zero for success, -1 for failure, -999 for a connection error.
 */
package cn.com.pelrara.publicinspect.util.constance;

public interface BaseErrorCode {
	public static final int SUCCESS = 0;// 成功
	public static final int FAIL = -1;// 失败
	public static final int CONNECTION_ERROR = -999;// 连接异常
}

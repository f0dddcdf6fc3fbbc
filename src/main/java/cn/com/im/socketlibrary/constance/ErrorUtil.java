package cn.com.im.socketlibrary.constance;

/**
 * Text for the reasons a connection closes (the codes SocketConnection and ClientIoHandler pass
 * to close).
 */
public class ErrorUtil {

	public static String getErrorDesc(int reason) {
		switch (reason) {
		case -2:
			return "服务器无响应";
		case -1:
			return "网络连接失败";
		case 0:
			return "连接已关闭";
		case 1:
			return "登录超时";
		case 2:
			return "服务器断开连接";
		case 3:
			return "发送数据失败";
		default:
			return "未知错误";
		}
	}
}

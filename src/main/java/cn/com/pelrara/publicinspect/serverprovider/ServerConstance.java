package cn.com.pelrara.publicinspect.serverprovider;

/**
 * 服务商列表的共享状态
 */
public class ServerConstance {
	/**
	 * 小类列表的打开方式：1 从便民服务进入，点击小类打开 POI 列表；其它值打开服务商列表
	 */
	public static int server_mode = 0;
}

package cn.com.pelrara.publicinspect.util.netaccess.resultresolve;

import java.util.List;

/**
 * 把服务端返回的结果串（&lt;ResultSet&gt;&lt;row&gt;…&lt;/row&gt;&lt;/ResultSet&gt;，或其 JSON 形式）组装成业务对象列表。
 * CommonResult.getBoList 按名字选用实现类。
 */
public interface IBoListAssemler {
	/**
	 * @param resultStr 结果串
	 * @return 业务对象列表，解析失败时为 null
	 */
	public List<?> getBoList(String resultStr);
}

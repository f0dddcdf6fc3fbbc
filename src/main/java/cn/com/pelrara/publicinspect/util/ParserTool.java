package cn.com.pelrara.publicinspect.util;

/**
 * 网页内容处理
 */
public class ParserTool {

	/**
	 * 把 page 中所有的 from 换成 to（按原文匹配，不是正则）；page 为 null 时返回 null
	 */
	public static String replace(String from, String to, String page) {
		if (page == null || from == null || from.length() == 0) {
			return page;
		}
		return page.replace(from, to == null ? "" : to);
	}
}

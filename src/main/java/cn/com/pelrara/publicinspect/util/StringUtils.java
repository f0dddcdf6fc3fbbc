package cn.com.pelrara.publicinspect.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 把 List.toString() 形式的字符串（"[a, {k=v, k2=v2}, c]"）拆回各项；
	 * 只在最外层的逗号处拆分，花括号内的逗号保留。null 或空串得到空列表
	 */
	public static List<String> changeString2List(String str) {
		List<String> list = new ArrayList<String>();
		if (isEmpty(str)) {
			return list;
		}
		String s = str.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1, s.length() - 1);
		}
		int depth = 0;
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				depth++;
			} else if (c == '}' || c == ']') {
				depth--;
			} else if (c == ',' && depth == 0) {
				addItem(list, s.substring(start, i));
				start = i + 1;
			}
		}
		addItem(list, s.substring(start));
		return list;
	}

	private static void addItem(List<String> list, String item) {
		String t = item.trim();
		if (t.length() > 0) {
			list.add(t);
		}
	}

	/**
	 * 把 Map.toString() 形式的字符串（"{k=v, k2=v2}"）拆回 Map；值中不应含 ", "
	 */
	public static HashMap<String, String> changeString2Map(String str) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (isEmpty(str)) {
			return map;
		}
		String s = str.trim();
		if (s.startsWith("{") && s.endsWith("}")) {
			s = s.substring(1, s.length() - 1);
		}
		for (String pair : s.split(", ")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
			}
		}
		return map;
	}
}

package cn.com.pelrara.publicinspect.tasks;

import java.util.TreeMap;

/**
 * 键不区分大小写的 Map：put("ID", v) 之后 get("id") 也能取到。键保留第一次放入时的写法。
 */
public class CaseInsensitiveMap<V> extends TreeMap<String, V> {
	private static final long serialVersionUID = 1L;

	public CaseInsensitiveMap() {
		super(String.CASE_INSENSITIVE_ORDER);
	}
}

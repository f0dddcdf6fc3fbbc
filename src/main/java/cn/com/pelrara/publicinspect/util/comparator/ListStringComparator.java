package cn.com.pelrara.publicinspect.util.comparator;

import java.util.Comparator;
import java.util.List;

/**
 * 按各行（字符串列表）第 index 列的文字比较；缺少该列或为null的行排在最前
 */
public class ListStringComparator implements Comparator<List<String>> {

	private final int index;

	public ListStringComparator(int index) {
		this.index = index;
	}

	@Override
	public int compare(List<String> l1, List<String> l2) {
		String s1 = valueOf(l1);
		String s2 = valueOf(l2);
		if (s1 == null) {
			return s2 == null ? 0 : -1;
		}
		if (s2 == null) {
			return 1;
		}
		return s1.compareTo(s2);
	}

	private String valueOf(List<String> row) {
		return row == null || row.size() <= index ? null : row.get(index);
	}
}

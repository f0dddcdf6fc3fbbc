/*
 * Turns Chinese text into lower-case ASCII pinyin through one lazily created ICU transliterator
 * shared by all callers.
 */
package cn.com.pelrara.publicinspect.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音
 */
public class HanziToPinyin {

	private static Transliterator transliterator;

	private static synchronized Transliterator getTransliterator() {
		if (transliterator == null) {
			// 人名、地名读音（如"长沙"读 chang），去掉声调，小写
			transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Lower");
		}
		return transliterator;
	}

	/**
	 * 取整串的小写拼音，各字拼音连写、不带空格，如"宁波"为"ningbo"；非汉字原样保留（字母转小写）
	 */
	public static String getPinYin(String str) {
		if (str == null) {
			return "";
		}
		// Every run of whitespace is removed, including spaces already in the input, so "a b"
		// gives "ab".
		return getTransliterator().transliterate(str).replaceAll("\\s+", "");
	}
}

/*
 * Converts between Date and text, by default in the yyyy-MM-dd HH:mm:ss form that
 * TypeConvert.StringToDate also parses.
 */
package cn.com.im.basetlibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与字符串互转
 */
public class DateUtil {
	public static final String FORMAT_YMD = "yyyy-MM-dd";
	public static final String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 格式化
	 */
	public static String format(Date date) {
		return format(date, FORMAT_YMDHMS);
	}

	public static String format(Date date, String pattern) {
		// A null date gives null instead of an exception.
		if (date == null) {
			return null;
		}
		// A new SimpleDateFormat for each call, since that class is not thread-safe and a shared
		// one would need locking.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 解析；无法解析时返回null
	 */
	public static Date parse(String str) {
		try {
			return new SimpleDateFormat(FORMAT_YMDHMS).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}

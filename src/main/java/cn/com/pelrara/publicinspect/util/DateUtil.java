/*
 * Formats dates as text, with a default pattern; a null date gives null.
 */
package cn.com.pelrara.publicinspect.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 格式化
	 */
	public static String format(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String format(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// A fresh SimpleDateFormat is made on each call, because its instances are not
		// thread-safe.
		return new SimpleDateFormat(pattern).format(date);
	}
}

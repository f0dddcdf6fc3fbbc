/*
 * Converts loosely typed values to int, double, String or Date, and reads dates with DateUtil's
 * full date-time pattern.
 */
package cn.com.im.basetlibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用基本类型值转换：数值与字符串按 cn.com.pelrara.publicinspect.util.TypeConvert 转换
 */
public class TypeConvert {

	/**
	 * 无法按整数解析时按小数解析后截断，仍无法解析时为 def
	 */
	public static int parseInt(Object obj, int def) {
		return cn.com.pelrara.publicinspect.util.TypeConvert.parseInt(obj, def);
	}

	/**
	 * 按 toString() 转换，null 或无法转换时为 def
	 */
	public static double parseDouble(Object obj, double def) {
		// A null object returns def before it reaches the delegate, which takes the value as text.
		return obj == null ? def : cn.com.pelrara.publicinspect.util.TypeConvert.parseDouble(obj.toString(), def);
	}

	public static String parseString(Object obj, String def) {
		return cn.com.pelrara.publicinspect.util.TypeConvert.parseString(obj, def);
	}

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 把字符串转为日期，无法解析时抛出 ParseException
	 */
	public static Date StringToDate(String str) throws ParseException {
		// Unlike DateUtil.parse, which answers null, this lets the ParseException reach the
		// caller.
		return new SimpleDateFormat(DateUtil.FORMAT_YMDHMS).parse(str);
	}
}

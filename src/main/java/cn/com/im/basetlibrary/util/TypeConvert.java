package cn.com.im.basetlibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用基本类型值转换
 */
public class TypeConvert {

	/**
	 * 无法按整数解析时按小数解析后截断，仍无法解析时为 def
	 */
	public static int parseInt(Object obj, int def) {
		int ret = def;
		if (obj != null) {
			try {
				ret = Integer.parseInt(obj.toString());
			} catch (Exception ex) {
				ret = (int) parseDouble(obj, def);
			}
		}
		return ret;
	}

	/**
	 * 按 toString() 转换，null 或无法转换时为 def
	 */
	public static double parseDouble(Object obj, double def) {
		double ret = def;
		try {
			ret = Double.parseDouble(obj.toString());
		} catch (Exception ex) {
		}
		return ret;
	}

	public static String parseString(Object obj, String def) {
		return obj == null ? def : obj.toString();
	}

	/**
	 * 按 yyyy-MM-dd HH:mm:ss 把字符串转为日期，无法解析时抛出 ParseException
	 */
	public static Date StringToDate(String str) throws ParseException {
		return new SimpleDateFormat(DateUtil.FORMAT_YMDHMS).parse(str);
	}
}

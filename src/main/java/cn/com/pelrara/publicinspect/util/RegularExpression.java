package cn.com.pelrara.publicinspect.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 输入校验用的正则
 */
public class RegularExpression {

	private static final Pattern CH = Pattern.compile("[\\u4e00-\\u9fa5]");
	/** 手机号：1开头的11位数字 */
	private static final Pattern TELE_NO = Pattern.compile("^1\\d{10}$");
	private static final Pattern NUMERIC = Pattern.compile("^\\d+$");
	/** 汉字、数字、字母、下划线，不能为空 */
	private static final Pattern NORMAL_TEXT = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
	/** 数字、字母和英文符号 . : / （及端口、路径中常见的 - _），不能为空 */
	private static final Pattern URL_TEXT = Pattern.compile("^[A-Za-z0-9.:/\\-_]+$");
	private static final Pattern DATE_14 = Pattern.compile("^\\d{14}$");

	/**
	 * 含有汉字时为 true
	 */
	public static boolean isCH(String str) {
		return str != null && CH.matcher(str).find();
	}

	public static boolean isTeleNo(String str) {
		return str != null && TELE_NO.matcher(str).matches();
	}

	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	public static boolean isNormalText(String str) {
		return str != null && NORMAL_TEXT.matcher(str).matches();
	}

	/**
	 * 用户名（及密码）只能由汉字、数字、字母、下划线组成
	 */
	public static boolean isUserName(String str) {
		return isNormalText(str);
	}

	public static boolean isUrlText(String str) {
		return str != null && URL_TEXT.matcher(str).matches();
	}

	/**
	 * 是否为 yyyyMMddHHmmss 形式的时间（本程序拍照文件的命名方式）
	 */
	public static boolean isDateyyMMddHHmmss(String str) {
		if (str == null || !DATE_14.matcher(str).matches()) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setLenient(false);
		try {
			sdf.parse(str);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}

/*
 * Shared names, external-storage paths and a digits-only check. The paths are built once when the
 * class loads, each from the one before it. Loading the class also reads the package name from the
 * application singleton, so that singleton must already exist.
 */
package cn.com.pelrara.publicinspect.util.constance;

import android.os.Environment;

import cn.com.pelrara.publicinspect.PublicInspectApp;

import java.util.regex.Pattern;

/**
 * 静态变量
 */
public class Constant {
	/**
	 * 产品名称
	 */
	public static final String PRODUCT_NAME = "publicinspect";
	/**
	 * APP SD卡上存储路径
	 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/";
	/**
	 * APP SD关联目录
	 */
	public static final String ROOT_PATH = SDCARD_PATH + PRODUCT_NAME + "/";
	/**
	 * 任务的媒体文件保存路径
	 */
	public static final String MEDIA_PATH = ROOT_PATH + "TaskMedias/";
	/**
	 * 数据库存放路径
	 */
	public static final String SQL_PATH = ROOT_PATH + "sql/";

	/**
	 * 连接方式
	 */
	public static enum WAYS {
		HTTP, WEBSERVICE
	};

	public static final WAYS HTTP = WAYS.HTTP;
	public static final WAYS WEBSERVICE = WAYS.WEBSERVICE;

	/**
	 * 应用包名
	 */
	public static final String PACKAGENAME = PublicInspectApp.getInstance().getPackageName();

	/**
	 * 是否全为数字
	 */
	public static boolean isNumeric(String str) {
		// The star lets an empty string match, so isNumeric("") returns true, while a sign or
		// decimal point gives false.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}

/*
 * Names each directory and file the app keeps on external storage. Each constant holds one path
 * string that toString returns, so concatenating a constant yields its path. Constants are built
 * in declaration order from earlier ones under a default product folder. initDirectory rewrites
 * the paths in place for another product folder. The paths are shared mutable state, so later
 * reads, including getApkLocalPath, reflect the last call.
 */
package cn.com.pelrara.publicinspect.util.constance;

import android.os.Environment;

import cn.com.pelrara.publicinspect.update.UpdateBusiness;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

/**
 * APP文件目录枚举
 * 
 */
public enum Directory {
	/**
	 * APP名称
	 */
	PRODUCT_NAME("publicinspect"),
	/** APP SD卡上存储路径 */
	SDCARD_PATH(Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/"),
	/** APP跟目录 */
	ROOT_PATH(SDCARD_PATH.toString() + PRODUCT_NAME + "/"),
	/** 缓存目录 */
	CACHE_PATH(ROOT_PATH.toString() + "cache/"),
	/**
	 * Part目录
	 */
	PART_PATH(ROOT_PATH.toString() + "Part/"),
	/** 视图图片缓存目录 */
	CACHE_VIEWSIMAGE(ROOT_PATH.toString() + "cache/viewsimage/"),
	/** 城市列表缓存目录 */
	CACHE_CITYLIST(CACHE_PATH + "citylist/"),
	/** 人员头像缓存目录 */
	CACHE_HEADIMAGE(CACHE_PATH + "PublicHeadImg/"),
	/** 字典缓存目录 */
	CACHE_DIC(CACHE_PATH + "DIC/"),
	/** 音视频资源目录 */
	DIR_VIDEOCALL(ROOT_PATH + "videocall/"), DIR_OFFLINE(ROOT_PATH + "offline/"),
	/** APP数据库 */
	FILE_DB(ROOT_PATH + "database.db"),
	/** 帮助信息APP */
	FILE_HELP(ROOT_PATH + "help/help.htm"),

	/** 日志目录 */
	DIR_LOG(ROOT_PATH + "log/"),
	/** 升级 文件存放 目录 */
	DIR_UPDATE(ROOT_PATH + "update/11/"),
	/** 升级 SqL存放 目录 */
	DIR_UPDATE_SQL(ROOT_PATH + "update/11/sql/"),

	/** 任务的媒体文件保存路径 */
	DIR_MEDIA(ROOT_PATH + "TaskMedias/"),
	/** 媒体文件根目录 */
	DIR_MEDIA_ROOT(ROOT_PATH + "Medias/"),
	/** 媒体文件（图片）临时目录 */
	DIR_TEMP_MEDIA(DIR_MEDIA_ROOT + "TempMedias/"),
	/** 任务 增加图片 拍照图片 */
	DIR_ADD_MEDIA(DIR_MEDIA_ROOT + "AddMedia/"),
	/**
	 * View 展示图片 保存路径
	 */
	DIR_Views(ROOT_PATH + "ViewsImage/"), FILE_LOG_PROPERTY(ROOT_PATH
			+ "logging.properties"), FILE_CONFIG(ROOT_PATH + "config/"), FILE_CITY_CONFIG(
			FILE_CONFIG + "cities/"), FILE_REPORT(CACHE_PATH + "report/"),
	/** 任务选择附件缓存目录 */
	ATTACH_PATH(ROOT_PATH.toString() + "attach/"),
	/** 文件存放根目录 */
	DIR_FILE_ROOT(ROOT_PATH + "File/"),
	/** Icon目录 */
	DIR_ICON(ROOT_PATH + "Icon/"),
	/** 首页icon文件夹 */
	DIR_HOME_ITEMS(ROOT_PATH + "Home/");

	/** 枚举的地址 */
	private String path = "";

	Directory(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return this.path;
	}

	/**
	 * Private, so only initDirectory can move a constant's path.
	 */
	private void setPath(String path) {
		this.path = path;
	}

	/**
	 * Rebuilds only the entries set below. Every other constant keeps the path set at class
	 * load.
	 */
	public static void initDirectory(String productname) {
		PRODUCT_NAME.setPath(productname);
		// Order matters: ROOT_PATH reads the PRODUCT_NAME just set, and CACHE_PATH, FILE_CONFIG
		// and DIR_MEDIA_ROOT must be reset before the entries built from them, or those keep the
		// old folder. For example, initDirectory("demo") gives ROOT_PATH <sdcard>/demo/.
		// SDCARD_PATH is the only constant left as loaded.
		ROOT_PATH.setPath(SDCARD_PATH.toString() + PRODUCT_NAME + "/");
		CACHE_PATH.setPath(ROOT_PATH.toString() + "cache/");
		CACHE_VIEWSIMAGE.setPath(ROOT_PATH.toString() + "cache/viewsimage/");
		FILE_DB.setPath(ROOT_PATH + "database.db");
		FILE_HELP.setPath(ROOT_PATH + "help/help.htm");
		DIR_LOG.setPath(ROOT_PATH + "log/");
		DIR_UPDATE.setPath(ROOT_PATH + "update/" + "11" + "/");
		DIR_UPDATE_SQL.setPath(ROOT_PATH + "update/" + "11" + "/sql/");
		DIR_MEDIA.setPath(ROOT_PATH + "TaskMedias/");
		FILE_LOG_PROPERTY.setPath(ROOT_PATH + "logging.properties");
		FILE_CONFIG.setPath(ROOT_PATH + "config/");
		DIR_VIDEOCALL.setPath(ROOT_PATH + "videocall/");
		DIR_Views.setPath(ROOT_PATH + "ViewsImage/");
		FILE_REPORT.setPath(CACHE_PATH + "report/");
		PART_PATH.setPath(ROOT_PATH.toString() + "Part/");
		CACHE_CITYLIST.setPath(CACHE_PATH + "citylist/");
		CACHE_HEADIMAGE.setPath(CACHE_PATH + "PublicHeadImg/");
		CACHE_DIC.setPath(CACHE_PATH + "DIC/");
		DIR_OFFLINE.setPath(ROOT_PATH + "offline/");
		DIR_MEDIA_ROOT.setPath(ROOT_PATH + "Medias/");
		// DIR_MEDIA_ROOT was reset just above, so the temporary and added-media folders follow the
		// new root, e.g. <sdcard>/demo/Medias/TempMedias/.
		DIR_TEMP_MEDIA.setPath(DIR_MEDIA_ROOT + "TempMedias/");
		DIR_ADD_MEDIA.setPath(DIR_MEDIA_ROOT + "AddMedia/");
		FILE_CITY_CONFIG.setPath(FILE_CONFIG + "cities/");
		ATTACH_PATH.setPath(ROOT_PATH.toString() + "attach/");
		DIR_FILE_ROOT.setPath(ROOT_PATH + "File/");
		DIR_ICON.setPath(ROOT_PATH + "Icon/");
		DIR_HOME_ITEMS.setPath(ROOT_PATH + "Home/");

	}

	/**
	 * 获取最新版本的APK的路径
	 */
	public static String getApkLocalPath() {
		// Built at call time from the current DIR_UPDATE and city code, e.g. <root>update/11/<city
		// code>/ followed by the APK file name.
		return DIR_UPDATE.toString() + SysConfig.getNowcitycode() + "/" +UpdateBusiness.NAME_APK;
	}
}

/*
 * Maps an icon URL to a fixed local cache file name, so the same URL always finds the same file.
 */
package cn.com.pelrara.publicinspect.util;

import cn.com.pelrara.publicinspect.util.constance.Directory;

import java.security.MessageDigest;

/**
 * 图片缓存路径
 */
public class ImageUtils {

	/**
	 * 图标在本地的缓存路径：图标目录下以地址的MD5命名，保留原扩展名
	 */
	public static String getIconLocalPath(String url) {
		String ext = "";
		int slash = url.lastIndexOf('/');
		int dot = url.lastIndexOf('.');
		// Takes an extension only after the last slash, with at most four characters from the dot:
		// ".../icon.png" keeps ".png", while ".../a.b/icon" keeps none.
		if (dot > slash && url.length() - dot <= 5) {
			ext = url.substring(dot);
		}
		return Directory.DIR_ICON.toString() + md5(url) + ext;
	}

	private static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(str.hashCode());
		}
	}
}

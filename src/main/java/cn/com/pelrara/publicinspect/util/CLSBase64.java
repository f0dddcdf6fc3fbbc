/*
 * Thin wrapper over Android's Base64 that picks the flags: single-line output by default,
 * line-wrapped on request.
 */
package cn.com.pelrara.publicinspect.util;

import android.util.Base64;

/**
 * Base64 编解码
 */
public class CLSBase64 {

	/**
	 * 编码，不换行
	 */
	public static String encode(byte[] data) {
		return encodeToString(data, false);
	}

	/**
	 * @param lineSep 为 true 时每76个字符换行
	 */
	public static String encodeToString(byte[] data, boolean lineSep) {
		return Base64.encodeToString(data, lineSep ? Base64.DEFAULT : Base64.NO_WRAP);
	}

	/**
	 * 解码，忽略其中的换行
	 */
	public static byte[] decode(String str) {
		// DEFAULT decoding also accepts the NO_WRAP output of encode.
		return Base64.decode(str, Base64.DEFAULT);
	}
}

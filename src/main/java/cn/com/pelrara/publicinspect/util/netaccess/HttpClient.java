/*
 * Sends GET or POST requests with HttpURLConnection and returns the whole response body as bytes.
 * All three doRequest overloads go through send. send resolves the address with toUrl and gzips
 * the request body when asked. Its result is the body bytes, a one-byte array for a non-200
 * status, or null for any exception. Each call opens its own connection and disconnects it.
 */
package cn.com.pelrara.publicinspect.util.netaccess;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * 非 ZY 通道的 HTTP 访问（DataAccessFacade.postData/postFile/getData）。
 * 参数串（如 "reqType=downloadMedia&mediaName=..."）发往 {服务端地址}/httpservice?参数串，完整的 http 地址原样使用。
 * 失败时返回 null（网络错误）；服务端处理出错（非 200 应答）时返回长度为 1 的字节数组。
 */
public class HttpClient {
	public static final String SERVICE_PATH = "/httpservice";
	/**
	 * Milliseconds, used for both the connect timeout and each read.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * GET 请求
	 */
	public byte[] doRequest(String url) {
		return send(url, "GET", null, null, false);
	}

	/**
	 * POST 数据流，isCompress 时以 gzip 压缩请求体
	 */
	public byte[] doRequest(String url, InputStream stream, boolean isCompress) {
		return send(url, "POST", stream, "application/octet-stream", isCompress);
	}

	/**
	 * POST 指定类型（如 multipart/form-data）的请求体
	 */
	public byte[] doRequest(String url, InputStream stream, String contentType) {
		return send(url, "POST", stream, contentType, false);
	}

	static String toUrl(String url) {
		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			return url;
		}
		// For example "reqType=x" becomes the server URL plus "/httpservice?reqType=x". A null
		// argument leaves a bare trailing "?".
		return SysConfig.getServerURL() + SERVICE_PATH + "?" + (url == null ? "" : url);
	}

	private byte[] send(String url, String method, InputStream stream, String contentType, boolean compress) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(toUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				if (compress) {
					conn.setRequestProperty("Content-Encoding", "gzip");
				}
				OutputStream os = conn.getOutputStream();
				OutputStream body = compress ? new GZIPOutputStream(os) : os;
				if (stream != null) {
					copy(stream, body);
				}
				// Closing the stream writes the gzip trailer and ends the body. This must happen
				// before the response code is requested.
				body.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A one-byte array keeps a server-side failure apart from the null returned for
				// network errors.
				return new byte[1];
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);
			is.close();
			return bos.toByteArray();
		} catch (Exception e) {
			Logger.error("[HttpClient]", "[doRequest]http请求异常:" + url, e);
			return null;
		} finally {
			// Runs for all three outcomes, so no connection is left open.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}

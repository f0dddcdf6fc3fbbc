/*
 * Normalizes URLs and URL fragments: dealUrl leaves strings that carry a recognized scheme
 * untouched and turns anything else into an absolute address under the configured server URL,
 * using the nested Scheme enum to classify the prefix; dealUrlCn percent-encodes only the
 * characters that RegularExpression.isCH accepts.
 */
package cn.com.pelrara.publicinspect.util.netaccess;

import cn.com.pelrara.publicinspect.util.RegularExpression;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.net.URLEncoder;
import java.util.Locale;

public class UrlDealer {

	public static enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), FTP("ftp"), UNKNOWN("");
		private String name;
		private String prefix;
		
		private Scheme(String name) {
			this.name = name;
			prefix = name + "://";
		}
		/**
		 * Checks schemes in declaration order, ignoring case; null or an unrecognized prefix
		 * yields UNKNOWN.
		 */
		public static Scheme ofUri(String uri) {
			if (uri != null) {
				for (Scheme s : values()) {
					if (s.matches(uri)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}
		private boolean matches(String uri) {
			return uri.toLowerCase(Locale.US).startsWith(prefix);
		}
		public String wrap(String host) {
			return prefix + host;
		}
	}
	
	public static final String SLASH = "/";
	public static String dealUrl(String url){
		switch (Scheme.ofUri(url)) {
		case HTTP:
		case HTTPS:
		case FTP:
		case FILE:
			break;
		default:
			// Relative input gains the server base and a leading slash, e.g. "img/a.png" becomes
			// the server URL plus "/img/a.png"; null stays null.
			url = (url == null) ? null : SysConfig.getServerURL() + addSlash(url);
			break;
		}

		return url;
	}
	
	public static String addSlash(String path) {
		return path.startsWith(SLASH)? path : SLASH + path;
	}

	/**
	 * url中的中文编码
	 */
	public static String dealUrlCn(String cn,String enc){
		String urlCn = "";
		try {
			String tempStr="";
			for(int i=0;i<cn.length();i++){
				tempStr=cn.substring(i,i+1);
				// Works one character at a time, so a failing encode returns only the part built
				// so far, and a null input yields an empty string.
				urlCn += RegularExpression.isCH(tempStr)?URLEncoder.encode(tempStr, enc):tempStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlCn;
	}
}

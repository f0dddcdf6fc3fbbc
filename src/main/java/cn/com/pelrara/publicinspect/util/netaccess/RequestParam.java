package cn.com.pelrara.publicinspect.util.netaccess;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次服务请求的参数：功能名（或存储过程名）、参数表和分页范围。
 * SOAP 通道由 WebServiceClient.getRequestXml 拼成 XML，ZY 通道由 HttpClientZY 转成 JSON。
 */
public class RequestParam {
	/** 服务端功能名，如 getPublicNews */
	public String functionName;
	/** 存储过程名，只在未设功能名时使用 */
	public String procedureName;
	/** 参数表；ZY 通道把它强转为 HashMap，所以必须是 HashMap */
	public Map<String, Object> paramMap = new HashMap<String, Object>();
	/** 分页起止行号，0 表示不分页 */
	public int startNum = 0;
	public int endNum = 0;
	/** ZY 通道是否把功能名作为 URL 的最后一段 */
	public boolean isFuncNameAsUrlPath = false;
	/** 直接 POST 到 {serverURL}/{method} 的方法名，如 "humanLogin_ZX" */
	private String method;

	public RequestParam() {
	}

	public RequestParam(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * 放入参数；startNum、endNum 同时作为分页行号（ZY 通道以分页字段为准）。
	 */
	public void put(String key, String value) {
		paramMap.put(key, value);
		if ("startNum".equals(key) || "endNum".equals(key)) {
			try {
				int n = Integer.parseInt(value.trim());
				if ("startNum".equals(key)) {
					startNum = n;
				} else {
					endNum = n;
				}
			} catch (NumberFormatException e) {
				// 非数字时只作为普通参数
			}
		}
	}

	public void putParam(String key, Object value) {
		paramMap.put(key, value);
	}

	/**
	 * 流量统计与日志里的请求名：功能名，其次存储过程名，其次方法名。
	 */
	public String getNetFlowName() {
		if (functionName != null && functionName.length() > 0) {
			return functionName;
		}
		if (procedureName != null && procedureName.length() > 0) {
			return procedureName;
		}
		return method;
	}
}

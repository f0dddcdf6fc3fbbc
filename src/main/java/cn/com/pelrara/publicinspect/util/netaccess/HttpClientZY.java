/*
 * Sends POST requests to a server over HttpURLConnection and turns the replies into ResultInfo
 * objects, keeping session state in DBSessionHelper. request(String…) and request(RequestParam)
 * with a method go through doRequest, which form-encodes parameters and puts the method name in
 * the URL path; other RequestParams are sent as functionName plus Base64 JSON functionParams to a
 * fixed inspect path. postData sends a multipart body with an optional file stream, and getData
 * returns the raw reply bytes. On HTTP 200 the first Set-Cookie segment is stored as JSESSIONID,
 * and parseResult stores any "token" found in the reply data; both are read back into later
 * requests. On 401, or an IOException whose message contains "No authentication challenges", the
 * LOGINCONFLIT flag is set.
 */
package cn.com.pelrara.publicinspect.util.netaccess;

import android.os.Build;
import android.text.TextUtils;

import cn.com.pelrara.publicinspect.util.CLSBase64;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.StringUtils;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.dbaccess.DBSessionHelper;
import cn.com.im.basetlibrary.json.JsonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 描述：与服务器交互统一处理工具类
 * 
 */
public class HttpClientZY
{
	/**
	 * Multipart delimiter: each part is preceded by CRLF, "--" and this value, and the body ends
	 * with the delimiter followed by "--", so the value must not appear inside uploaded content.
	 */
	static String boundary = "---------------------------egovaupload1";
	static String CRLF = "\r\n";

	static String HYPHENS = "--";

	/**
	 * 向服务器请求数据
	 * 
	 * @param method
	 *            请求，如 "humanLogin_ZX"
	 * @return
	 */
	public static ResultInfo request(String method)
	{
		// Takes the server address from SysConfig, whereas request(RequestParam) takes it from
		// DBSessionHelper.
		return request(method, SysConfig.getServerURL());
	}

	/**
	 * 向服务器请求数据
	 * 
	 * @param method
	 *            请求，如 "humanLogin_ZX"
	 * @param serverURL
	 *            服务器地址
	 * 
	 * @return
	 */
	public static ResultInfo request(String method, String serverURL)
	{
		// The RequestParam holds only the method name; doRequest still adds startNum, endNum and
		// isMobileZXRequest to it.
		RequestParam requestParam = new RequestParam(method);
		return doRequest(requestParam, serverURL);
	}

	/**
	 * 向服务器发送请求
	 *
	 * @param reqParam 请求方法名及参数
	 * @param serverURL 服务器地址
	 * @return
	 */
	private static ResultInfo doRequest(RequestParam reqParam, String serverURL)
	{
		if (null == reqParam || null == reqParam.getMethod() || reqParam.getMethod().equals(""))
		{
			Logger.error("[HttpClientZY]", "参数错误");
			return new ResultInfo(false, "参数错误");
		}
		
		HttpURLConnection mHttpURLConnection = null;
		OutputStream dos = null;
		StringBuilder sbuilder = new StringBuilder();
		// param is the RequestParam's own map, not a copy, so the three puts below also change the
		// caller's object.
		Map<String, Object> param =reqParam.paramMap;
		param.put("startNum",reqParam.startNum);
		param.put("endNum",reqParam.endNum);
		param.put("isMobileZXRequest", 1);//加入参数
		
		// The token is appended before the loop and is not URL-encoded, unlike the parameter
		// values.
		String token = DBSessionHelper.getSessionData("token");
		// 请求参数中加token
		if (!TextUtils.isEmpty(token))
		{
			sbuilder.append("token").append("=").append(token).append("&");
		}
		if (param != null && !param.isEmpty())
		{
			for (Map.Entry<String, Object> entry : param.entrySet())
			{
				try
				{
					// Values become strings through + "", so a null value is sent as "null"; keys
					// are not encoded. Example: startNum 0 and endNum 20 give
					// "startNum=0&endNum=20&…" in the map's iteration order.
					sbuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue() + "", "utf-8"))
							.append("&");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (sbuilder.length() > 0)
		{
			// 删除最后一个&
			sbuilder.deleteCharAt(sbuilder.length() - 1);
		}
		try
		{
			// The method name becomes the last path segment, e.g. serverURL + "/humanLogin_ZX".
			String strURL = serverURL + "/" + reqParam.getMethod();
			URL url = new URL(strURL);
			if (null != url)
			{
				System.out.println("发起http请求:" + strURL);
				mHttpURLConnection = (HttpURLConnection) url.openConnection();
				if (null == mHttpURLConnection)
				{
					return null;
				}
				mHttpURLConnection.setConnectTimeout(30000);// 链接超时
				mHttpURLConnection.setRequestMethod("POST");// 设置请求方式
				mHttpURLConnection.setDoInput(true);// 接收服务器返回的数据
				mHttpURLConnection.setDoOutput(true);// 设置使用outputStream
				// Content-Length is taken from this same byte array, so the header matches the
				// bytes actually written.
				byte[] requestBuffer = sbuilder.toString().getBytes();
				// 设置请求格式
				mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				mHttpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
				mHttpURLConnection.setRequestProperty("Content-Length", String.valueOf(requestBuffer.length));
				// Calls whose functionName is humanLogin_ZX send no Cookie header; every other
				// call sends the stored JSESSIONID value as is.
				if (isHumanLogin(reqParam.functionName) == false)
				{
					mHttpURLConnection.setRequestProperty("Cookie",
							DBSessionHelper.getSessionData("JSESSIONID"));
				}
				// 获取连接输出流
				dos = mHttpURLConnection.getOutputStream();
				dos.write(requestBuffer);
				// The body must be written and closed before getResponseCode, which sends the
				// request and reads the status.
				dos.close();
				// 得到返回码
				int responseCode = mHttpURLConnection.getResponseCode();
				// 请求结束
				if (HttpURLConnection.HTTP_OK == responseCode)
				{
					// The session cookie is saved before parsing, so the new JSESSIONID is stored
					// even if the body cannot be parsed.
					saveSessionCookie(mHttpURLConnection.getHeaderField("Set-Cookie"));
					return parseResult(mHttpURLConnection.getInputStream());
				}
				else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode)
				{
					// After setting the flag, control falls through to the network error result.
					handleSessionExpired();
				}

			}
		}
		catch (IOException e)
		{
			Logger.error("[HttpClientZY]", "[doRequest2]--http请求异常;", e);
			// An IOException carrying this message is treated the same as a 401 status.
			if (e.getMessage() != null && e.getMessage().contains("No authentication challenges"))
			{
				// 会话过期,重新登陆
				handleSessionExpired();
			}
		}
		finally
		{
			if (mHttpURLConnection != null)
			{
				mHttpURLConnection.disconnect();
			}
		}
		// Reached for any status other than 200 and after an IOException, so callers can tell a
		// 401 from a network failure only by the LOGINCONFLIT flag.
		return newNetworkErrorResult();
	}

	/**
	 * 向服务器发送请求
	 * 
	 * 只有 functionName和参数HashMap<String param>; param就是json的键值
	 * 
	 * @param reqParam
	 *  请求带的属性和参数等
	 * @return
	 */
	public static ResultInfo request(RequestParam reqParam)
	{
		return request(reqParam, DBSessionHelper.getServerURL());
	}
	
	/**
	 * 向服务器发送请求
	 * 
	 * 只有 functionName和参数HashMap<String param>; param就是json的键值
	 * 
	 * @param reqParam
	 *            请求带的属性和参数等
	 * @param serverURL
	 *            服务器地址
	 * @return
	 */
	public static ResultInfo request(RequestParam reqParam, String serverURL)
	{
		// A non-empty method selects the URL-path style in doRequest; otherwise the
		// functionName/functionParams style below is used.
		if(reqParam != null && StringUtils.isNotEmpty(reqParam.getMethod()))
		{
			return doRequest(reqParam,serverURL);
		}
		
		// A request with only a procedure name is sent as comExeProcedureZy, with the procedure
		// name passed as param_procedure_name.
		if (reqParam.procedureName != null && reqParam.functionName == null)
		{
			reqParam.functionName = "comExeProcedureZy";
			reqParam.putParam("param_procedure_name", reqParam.procedureName);
		}
		// Paging values go into paramMap, so they end up inside the JSON functionParams.
		reqParam.putParam("startNum", reqParam.startNum);
		reqParam.putParam("endNum", reqParam.endNum);
		if (null == reqParam || null == reqParam.functionName || reqParam.functionName.equals(""))
		{
			Logger.error("[HttpClientZY]", "参数错误,functionName is null");
			return new ResultInfo(false, "参数错误");
		}
			// execSQL_ZX is sent only when paramMap has sqlfuntion, and any sSQL entry is dropped
			// first; without sqlfuntion a failure result is returned and no connection is opened.
			if (reqParam.functionName.equals("execSQL_ZX"))
			{
				if (reqParam.paramMap.containsKey("sqlfuntion"))
				{
					reqParam.paramMap.remove("sSQL");
				}
				else
				{
					return new ResultInfo(false, "v14  execSql  请求 必须有参数 EXESQL_V14_NEED_PARAM");
				}
				
			}

		HttpURLConnection mHttpURLConnection = null;
		OutputStream dos = null;
		// paramMap must be a HashMap at runtime, or this cast throws a ClassCastException that is
		// not caught here.
		HashMap<String, Object> hashMap = (HashMap<String, Object>) reqParam.paramMap;

		String functionParams = JsonUtil.toJson(hashMap);
		StringBuilder sbuilder = new StringBuilder();
		try
		{
			// The body has two fields: the URL-encoded functionName and the JSON parameters as
			// Base64, URL-encoded as well because Base64 output can contain +, / and =.
			String encode = CLSBase64.encodeToString(functionParams.getBytes(), false);
			sbuilder.append("functionName").append("=").append(URLEncoder.encode(reqParam.functionName, "utf-8"))
					.append("&");

			sbuilder.append("functionParams").append("=").append(URLEncoder.encode(encode, "utf-8"));
			DBSessionHelper.getSessionData("token");

		}
		catch (Exception e)
		{
			// On failure the body may be incomplete, yet the request is still sent with whatever
			// sbuilder holds.
			e.printStackTrace();
		}

		try
		{

			// With isFuncNameAsUrlPath set and a non-empty functionName, the URL becomes serverURL
			// + "/mobilepublic/inspect/" + functionName; otherwise it is serverURL +
			// "/mobilepublic/inspect".
			String strURL = serverURL + (reqParam.isFuncNameAsUrlPath && !StringUtils.isEmpty(reqParam.functionName)
					? "/mobilepublic/inspect/" + reqParam.functionName : "/mobilepublic/inspect");

			URL url = null;
			url = new URL(strURL);

			if (null != url)
			{
				mHttpURLConnection = (HttpURLConnection) url.openConnection();
				if (null == mHttpURLConnection)
				{
					return null;
				}
				mHttpURLConnection.setConnectTimeout(30000);// 链接超时
				mHttpURLConnection.setRequestMethod("POST");// 设置请求方式
				mHttpURLConnection.setDoInput(true);// 接收服务器返回的数据
				mHttpURLConnection.setDoOutput(true);// 设置使用outputStream
				// 设置请求格式
				byte[] b = sbuilder.toString().getBytes();
				mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				mHttpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
				mHttpURLConnection.setRequestProperty("Content-Length", String.valueOf(b.length));
				// Same cookie rule as doRequest: only login calls omit the Cookie header.
				if (isHumanLogin(reqParam.functionName) == false)
				{
					mHttpURLConnection.setRequestProperty("Cookie",
							DBSessionHelper.getSessionData("JSESSIONID"));
				}
				// 获取连接输出流
				dos = mHttpURLConnection.getOutputStream();
				dos.write(b);
				dos.flush();
				dos.close();
				// 得到返回码
				int responseCode = mHttpURLConnection.getResponseCode();
				if (HttpURLConnection.HTTP_OK == responseCode)
				{
					saveSessionCookie(mHttpURLConnection.getHeaderField("Set-Cookie"));
					return parseResult(mHttpURLConnection.getInputStream());
				}
				else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode)
				{
					// 会话过期,重新登陆
					handleSessionExpired();
				}
			}
		}
		catch (IOException e)
		{
			Logger.error("[HttpClientZY]", "[doRequest2]--http请求异常;", e);
			if (e.getMessage() != null && e.getMessage().contains("No authentication challenges"))
			{
				handleSessionExpired();
			}
		}
		finally
		{
			if (mHttpURLConnection != null)
			{
				mHttpURLConnection.disconnect();
			}
		}

		// Same fallback as doRequest: non-200 statuses and IOExceptions both end here.
		return newNetworkErrorResult();
	}

	/**
	 * 保存SessionId
	 * 
	 * @param cookie
	 */
	private static void saveSessionCookie(String cookie)
	{
		// Only the text before the first ";" is kept, e.g. "JSESSIONID=abc; Path=/" becomes
		// "JSESSIONID=abc", which later requests send verbatim as their Cookie header.
		String mCookie = cookie;
		if (mCookie != null)
		{
			String[] cookies = mCookie.split(";");
			if (cookies != null && cookies.length > 0)
			{
				// 将新的Session保存
				DBSessionHelper.saveSession("JSESSIONID", cookies[0]);
			}
		}
	}

	/**
	 * 处理重复登录 会话过期
	 * 
	 */
	private static void handleSessionExpired()
	{
		// Only stores a flag; acting on LOGINCONFLIT is left to code that reads the session data.
		Logger.debug("[HttpClientZY]", "会话过期，请重新登录");
		DBSessionHelper.saveSession("LOGINCONFLIT", "1");
	}

	/**
	 * 解析服务器返回的内容
	 * 
	 * @param inputStream
	 *            数据
	 * @return 输入流为空时返回null
	 */
	private static ResultInfo parseResult(InputStream inputStream)
	{
		ResultInfo mResultInfo = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len = -1;
		if (inputStream != null)
		{
			try
			{
				while ((len = inputStream.read(b)) != -1)
				{
					byteArrayOutputStream.write(b, 0, len);
				}
				String content = new String(byteArrayOutputStream.toByteArray(), "utf-8");
				// If ":{" occurs and the text before it lacks any of success, code or message, the
				// reply is taken as a one-key wrapper and the inner object is kept. Example:
				// {"result":{"success":true}} gives indexHead 9, so substring(10) then dropping
				// the last character leaves {"success":true}.
				int indexHead = content.indexOf(":{");
				// Math.max keeps substring valid when ":{" is absent and indexHead is -1.
				String sHead = content.substring(0, Math.max(indexHead, 0));
				if (indexHead >= 0 && (StringUtils.isEmpty(sHead) || !sHead.contains("success") || !sHead.contains("code")
						|| !sHead.contains("message")))
				{
					content = content.substring(indexHead + 1);
					content = content.substring(0, content.length() - 1);
				}
				
				// saveToken runs on every parsed reply, so a token field in any response replaces
				// the stored one.
				mResultInfo = (ResultInfo) JsonUtil.getObject(content, ResultInfo.class);
				saveToken(mResultInfo);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// For a non-null stream a ResultInfo is always returned: a read failure or a null from
			// getObject yields a CODE_EXCEPTION result; only a null stream gives null.
			if (null == mResultInfo)
			{
				mResultInfo = new ResultInfo(false, ResultInfo.CODE_EXCEPTION, "请求异常");
			}
		}
		return mResultInfo;
	}

	/**
	 * 新建一个网络访问错误的结果
	 * 
	 * @return
	 */
	private static ResultInfo newNetworkErrorResult()
	{
		return new ResultInfo(false, ResultInfo.CODE_NET_ERROR, "网络连接错误");
	}

	/**
	 * 通过方法名判断是不是登录，登录时需要知道是哪个调用在登录
	 * 
	 * @param functionName
	 * @return
	 */
	private static boolean isHumanLogin(String functionName)
	{
		// Exact, case-sensitive match; a null name gives false.
		return "humanLogin_ZX".equals(functionName);
	}

	private static void saveToken(ResultInfo resultInfo)
	{
		if (resultInfo != null && resultInfo.data != null)
		{
			String tokenStr = "";
			// The token is removed from data, so callers never see it in the result; a non-String
			// value here would throw ClassCastException.
			tokenStr = (String) resultInfo.data.remove("token");
			if (tokenStr != null)
			{
				DBSessionHelper.saveSession("token", tokenStr);
			}
		}

	}

	/**
	 * 向指定URL发送post请求，并上传文件
	 * 
	 * @param params
	 * @param dataInput
	 * @param serverURL
	 * @return
	 */
	public static ResultInfo postData(String params, InputStream dataInput, String serverURL)
	{
		HttpURLConnection httpConnection = null;
		BufferedOutputStream outputStream = null;
		try
		{
			// params is a query string: reqType is taken out and used as the URL path, and the
			// remaining pairs become JSON. Example: "reqType=upload&id=5" posts to serverURL +
			// "/mobilepublic/post/upload" with functionParams {"id":"5"}.
			Map<String,String> elementMap2 = HttpClientZY.getUrlParams(params);
			String reqType = elementMap2.remove("reqType");
			if (reqType != null && !reqType.equals(""))
			{
				String functionParams = JsonUtil.toJson(elementMap2);
				Map<String, String> elementMap = new HashMap<String, String>(2);
				elementMap.put("functionParams", functionParams);
				//添加token
				String token = DBSessionHelper.getSessionData("token");
				if(!"".equals(token))
				{
					elementMap.put("token", token);
				}

				String mServiceUrl = serverURL + "/mobilepublic/post/" + reqType;
				URL url = new URL(mServiceUrl);
				Logger.debug("[HttpClientZY]", "[doRequest2]--URL:" + url.toString());
				// 打开连接
				httpConnection = (HttpURLConnection) url.openConnection();
				// 设置请求方式
				httpConnection.setRequestMethod("POST");
				// 设置请求数据格式
				httpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				httpConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
				httpConnection.setRequestProperty("Cookie",
						DBSessionHelper.getSessionData("JSESSIONID"));
				// The Connection: close header is only set on API levels above HONEYCOMB_MR2.
				if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					httpConnection.setRequestProperty("Connection", "close");
				}
				// 设置连接超时时间
				httpConnection.setConnectTimeout(30000);
				// 设置读取响应数据超时时间
				httpConnection.setReadTimeout(60000);
				// 设置不保持
				httpConnection.setRequestProperty("http.keepAlive", "false");
				// 设置输入流
				httpConnection.setDoInput(true);
				// 设置输出流
				httpConnection.setDoOutput(true);
				// 设置连接不使用缓存
				httpConnection.setUseCaches(false);

				outputStream = new BufferedOutputStream(httpConnection.getOutputStream());

				// 将非媒体内容写入输出流
				StringBuilder sb = new StringBuilder();
				// Each non-null field becomes one part; the body begins with CRLF before the first
				// delimiter, and the value follows the blank line after the header.
				for (Map.Entry<String, String> entry : elementMap.entrySet())
				{
					String inputName = entry.getKey();
					String inputValue = entry.getValue();
					if (inputValue != null)
					{
						sb.append(CRLF).append(HYPHENS).append(boundary).append(CRLF);
						sb.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
						sb.append(inputValue);
					}
				}

				outputStream.write(sb.toString().getBytes());

				// The file goes in a part named file1 with a fixed filename and is copied in 1 KB
				// chunks; dataInput is not closed here, so the caller still owns it.
				if (dataInput != null)
				{
					StringBuilder dataHeader = new StringBuilder();
					dataHeader.append(CRLF).append(HYPHENS).append(boundary).append(CRLF);

					dataHeader.append("Content-Disposition: form-data; name=\"file1\"; filename=\"file1\""
							+ "\r\n");
					dataHeader.append(CRLF);
					outputStream.write(dataHeader.toString().getBytes());

					byte[] buffer = new byte[1024];
					int length = 0;
					while ((length = dataInput.read(buffer)) != -1)
					{
						outputStream.write(buffer, 0, length);
					}
				}

				// The closing delimiter ends with "--" so the server knows no more parts follow.
				outputStream.write((CRLF + HYPHENS + boundary + HYPHENS + CRLF).getBytes());

				// 刷新输出流
				outputStream.flush();

				// 获取响应码
				int httpRespCode = httpConnection.getResponseCode();
				if (HttpURLConnection.HTTP_OK == httpRespCode)
				{
					saveSessionCookie(httpConnection.getHeaderField("Set-Cookie"));
					return parseResult(httpConnection.getInputStream());
				}
				else if (HttpURLConnection.HTTP_UNAUTHORIZED == httpRespCode)
				{
					// 会话过期,重新登陆
					handleSessionExpired();
				}
				// Non-200 statuses, including 401 after the flag is set, return the network error
				// result.
				return newNetworkErrorResult();
			}
		}
		catch (Exception e)
		{
			Logger.error("[HttpClientZY]", "[doRequest2]--http请求异常;", e);
			if (e.getMessage() != null && e.getMessage().contains("No authentication challenges"))
			{
				// 会话过期,重新登陆
				handleSessionExpired();
			}
			return newNetworkErrorResult();
		}
		finally
		{
			// 释放请求资源
			if (httpConnection != null)
			{
				httpConnection.disconnect();
			}
			// 关闭输出流
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					Logger.error("[HttpClientZY]", "[doRequest2]--输出流关闭异常;", e);
				}
			}
		}
		// Reached only when reqType is missing or empty; in that case no connection is opened.
		return null;
	}

	/**
	 * 解析Url参数
	 * 
	 * @param params
	 * @return
	 */
	public static Map<String, String> getUrlParams(String params)
	{
		// Pairs that do not split into exactly two pieces are dropped, e.g. "a=1&b=&c=x=y" yields
		// only a=1, because "b=" splits to one piece and "c=x=y" to three. Values are not
		// URL-decoded, and a later duplicate key overwrites an earlier one.
		Map<String, String> elementMap = new HashMap<String, String>();
		
		if(!"".equals(params) && params != null){
			String[] element = params.split("&");
			for(int i=0;i<element.length;++i){
				String[] element2 = element[i].split("=");
				if(element2.length == 2){
					elementMap.put(element2[0], element2[1]==null?"":element2[1]);
				}
			}
		}
		
		return elementMap;
	}

	/**
	 * 请求数据
	 * 
	 * @param params
	 * @param serverURL
	 * @return
	 */
	public static byte[] getData(String params, String serverURL)
	{
		HttpURLConnection httpConnection = null;
		BufferedInputStream inputStream = null;
		try
		{
			// Because the prefix comes first and later keys overwrite earlier ones, a product
			// entry in params replaces this value.
			params = "product=68" + "&" + params;
			Map<String,String> elementMap2 = getUrlParams(params);
			String reqType = elementMap2.remove("reqType");
			if (reqType != null && !reqType.equals(""))
			{
				String functionParams = JsonUtil.toJson(elementMap2);
				StringBuilder sbuilder = new StringBuilder();
				try
				{
					// Unlike request(RequestParam), the JSON is URL-encoded without Base64; if
					// encoding fails the body is sent empty.
					sbuilder.append("functionParams").append("=").append(URLEncoder.encode(functionParams, "utf-8"));

				}
				catch (Exception e)
				{

				}

				String mServiceUrl = serverURL + "/mobilepublic/inspect/getdata/" + reqType;
				URL url = new URL(mServiceUrl);
				Logger.debug("[HttpClientZY]", "[doRequest2]--URL:" + url.toString());
				// 打开连接
				httpConnection = (HttpURLConnection) url.openConnection();
				// 设置请求方式
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
				if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					httpConnection.setRequestProperty("Connection", "close");
				}
				httpConnection.setRequestProperty("http.keepAlive", "false");

				httpConnection.setConnectTimeout(30000);
				httpConnection.setReadTimeout(30000);

				httpConnection.setDoOutput(true);
				httpConnection.setDoInput(true);
				// 设置数据长度

				byte[] b = sbuilder.toString().getBytes();
				httpConnection.setRequestProperty("Content-Length", String.valueOf(b.length));

				OutputStream dos = httpConnection.getOutputStream();
				dos.write(b);
				dos.flush();
				dos.close();
				// 请求结束
				inputStream = new BufferedInputStream(httpConnection.getInputStream());
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inputStream.read(buffer)) > -1)
				{
					outputStream.write(buffer, 0, len);
					outputStream.flush();
				}

				byte[] data = outputStream.toByteArray();
				Logger.debug(
						"[HttpClientZY]",
						"[doRequest2]--http请求成功;获得数据长度:"
								+ ((null != data) ? ("" + data.length) : "null"));
				return data;
			}
		}
		catch (Exception e)
		{
			Logger.error("[HttpClientZY]", "[doRequest2]--http请求异常;", e);
			return null;
		}
		finally
		{
			// 释放请求资源
			if (httpConnection != null)
			{
				httpConnection.disconnect();
			}
			// 关闭响应流
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					Logger.error("[HttpClientZY]", "[doRequest2]--输入流关闭异常;", e);
				}
			}
		}
		// Reached only when reqType is missing or empty; no connection is opened.
		return null;
	}
}

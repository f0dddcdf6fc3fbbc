/*
 * Single entry point for server calls. A lazily created singleton owns an HttpClient, a
 * WebServiceClient and a proxy built around that client. Each public method uses SysConfig flags
 * to choose between the static HttpClientZY route and the instance's own clients. The
 * requestServer and postData methods wrap the reply in CommonResult and turn an empty reply into
 * an error result instead of throwing. postFile returns the raw reply string, and getData returns
 * raw bytes. Overloads without an address fall back to SysConfig.getServerURL().
 */
package cn.com.pelrara.publicinspect.util.netaccess;

import cn.com.pelrara.publicinspect.itf.IRequest;
import cn.com.pelrara.publicinspect.itf.IResultProcessor;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class DataAccessFacade
{
	private static DataAccessFacade instance;
	
	private HttpClient httpClient;
	private WebServiceClient webServiceClient;
    /**
     * Proxy produced by WebServiceClientProxy around webServiceClient. Non-ZY RequestParam calls
     * go through it rather than calling the client directly.
     */
    private IRequest<String> requestProxy;
	private IResultProcessor resultProcessor;
	
	private DataAccessFacade()
	{
		this.httpClient = new HttpClient();
		this.webServiceClient = new WebServiceClient();
		
		WebServiceClientProxy proxy = new WebServiceClientProxy();
		this.requestProxy = proxy.getProxy(webServiceClient);
		
		this.resultProcessor = new XmlResultProcessor();
	}

	public static DataAccessFacade getInstance()
	{
		// Created on the first call, and later calls return the same instance.
		if (instance == null)
		{
			instance = new DataAccessFacade();
		}
		return instance;

	}
	

    /**
	 * SOAP调用
	 * 
	 * @param webserviceName
	 *            WEB SERVICE 名称
	 * @return
	 */
	public CommonResult requestServer(String webserviceName)
	{
		return requestServer(webserviceName, SysConfig.getServerURL());
	}

	/**
	 * SOAP调用
	 * 
	 * @param webserviceName
	 *            WEB SERVICE 名称
	 * @param serUrl
	 *            本次调用的服务端地址
	 * @return
	 */
	public CommonResult requestServer(String webserviceName, String serUrl)
	{
		CommonResult cr;
		// The ZY route is taken when the server is of ZY type or the target differs from pelraraURL.
		// The name is then turned into a RequestParam carrying cityCode. A null serUrl throws here
		// only when isZY is set and isPelraraServerZY is not.
		if (SysConfig.isZY() && (SysConfig.isPelraraServerZY() || !serUrl.equals(SysConfig.pelraraURL)))
		{
			RequestParam param = WebServiceClient.getRequestParam(webserviceName);
			param.putParam("cityCode", SysConfig.getNowcitycode());
			// Hands the request to the RequestParam overload, which tests the same condition with
			// the same serUrl and so takes its ZY branch.
			cr = this.requestServer(param, serUrl);
			return cr;
		}
		else
		{
			// The raw reply string of the SOAP call is parsed by the CommonResult constructor.
			String result = this.webServiceClient.invoke(webserviceName, serUrl);
			cr = new CommonResult(result);
			return cr;
		}
	}

	// 通州专用
	public String requestTongZhou(String webserviceName)
	{
		// Unlike requestServer, the reply is returned as an unparsed string.
		return webServiceClient.invokeTongZhou(webserviceName);
	}

	public CommonResult requestServer(RequestParam requestParam)
	{
		return this.requestServer(requestParam, SysConfig.getServerURL());
	}

	/**
	 * Http请求，并对返回值处理
	 * 
	 * @param param
	 *            请求参数
	 * @param serUrl
	 *            本次调用的服务端地址
	 * @return
	 */
	public CommonResult requestServer(RequestParam param, String serUrl)
	{
		if (param == null)
		{
			// A null param yields an error code of -1 without any network access.
			return new CommonResult(-1, "Request Param为空", "");
		}

		String result;
		CommonResult cr = null;
		// Same route test as the String overload: the ZY flag plus either the ZY server flag or a
		// target other than pelraraURL.
		if (SysConfig.isZY() && (SysConfig.isPelraraServerZY() || !serUrl.equals(SysConfig.pelraraURL)))
		{
			ResultInfo resultInfo = HttpClientZY.request(param, serUrl);
			// A null ResultInfo from the ZY client is reported as a network error result.
			if (resultInfo != null)
			{
				cr = resultInfo.getCommonResult();
			}
			else
			{
				cr = new CommonResult();
				cr.setErrorCode(CommonResult.CODE_NET_ERROR);
				cr.setErrorDesc("网络连接错误,请检查手机数据连接是否有误.");
			}
		}
		else
		{
		    long startTime = System.currentTimeMillis();
			result = this.requestProxy.doRequest(param, serUrl);

			long analysisTime = System.currentTimeMillis();
			cr = new CommonResult(result);
			long endTime = System.currentTimeMillis();
			
			// The first figure is the request time and the second is the parse time. For example,
			// start 1000, analysis 1250 and end 1260 log 250 and 10 milliseconds.
			Logger.info("[DataAccessFacade]", param.getNetFlowName()+" 请求耗时:"+(analysisTime-startTime)+";解析耗时:"+(endTime-analysisTime));
		}

		return cr;
	}

	/**
	 * Http请求，并对返回值处理
	 * 
	 * @param serUrl
	 *            服务器地址
	 * @param stream
	 * @return
	 */
	public CommonResult postData(String serUrl, InputStream stream)
	{
		// Compression is switched on by default.
		return postData(serUrl, stream, true);
	}

	/**
	 * Http请求，并对返回值处理
	 * 
	 * @param serUrl
	 *            服务器地址
	 * @param stream
	 * @param isCompress
	 *            压缩标志
	 * @return
	 */
	public CommonResult postData(String serUrl, InputStream stream, boolean isCompress)
	{
		byte[] data;
		CommonResult cr;

		// Unlike requestServer, this check does not compare serUrl with pelraraURL. The configured
		// server URL goes as a separate argument.
		if (SysConfig.isZY())
		{
			// On this route isCompress is not passed on, and the configured server URL is sent
			// along with serUrl.
			ResultInfo resultInfo = HttpClientZY.postData(serUrl, stream, SysConfig.getServerURL());
			if (resultInfo != null)
			{
				cr = resultInfo.getCommonResult();
			}
			else
			{
				cr = new CommonResult();
				cr.setErrorCode(CommonResult.CODE_NET_ERROR);
				cr.setErrorDesc("网络连接错误,请检查手机数据连接是否有误.");
			}
		}
		else
		{
			data = this.httpClient.doRequest(serUrl, stream, isCompress);
			cr = new CommonResult();
			String result;
			// A null reply means no data arrived. A reply of exactly one byte is taken as the
			// server's failure marker and becomes error code -1. Any longer reply is decoded and
			// parsed.
			if (data == null)
			{
				cr.setErrorCode(CommonResult.CODE_NET_ERROR);
				cr.setErrorDesc("网络连接错误,请检查手机数据连接是否有误.");
				Logger.debug("[DataAccessFacade]", "网络连接错误,请检查手机数据连接是否有误.");
			}
			else if (data.length == 1)
			{
				cr.setErrorCode(-1);
				cr.setErrorDesc("操作失败, 服务端处理本次请求的过程中出错.");
				Logger.debug("[DataAccessFacade]", "操作失败, 服务端处理本次请求的过程中出错.");
			}
			else
			{

				try
				{
					result = new String(data, "utf-8");
				}
				catch (UnsupportedEncodingException e)
				{
					result = new String(data);
					Logger.error("[DataAccessFacade]", "[requestServer]结果编码异常.", e);
				}
				Logger.debug("[DataAccessFacade]", "requestServer result[" + result + "]");

				// This replaces the empty result created above with the one parsed from the reply
				// text.
				cr = new CommonResult(result);
			}
		}
		return cr;
	}

	/**
	 * 提交文件
	 * 
	 * @param serUrl
	 *            服务器地址
	 * @param parmsArray
	 *            列值
	 * @param paramsName
	 *            列名
	 * @return
	 */
	public String postFile(String serUrl, String[] parmsArray, String[] paramsName, String[] fileType)
	{
		String result;
		// Each part starts with "--" plus this boundary, and the body ends with "--" plus the
		// boundary plus "--". The same value goes into the Content-Type header below.
		String endLine = "---------------------------ExampleFormBoundary";
		InputStream inputStream = null;
		byte[] data;
		DataOutputStream dos;
		try
		{
			// When parmsArray is null or empty, no body is built and inputStream stays null for
			// the request.
			if (parmsArray != null && parmsArray.length > 0)
			{
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				dos = new DataOutputStream(os);

				for (int i = 0; i < parmsArray.length; i++)
				{
					dos.writeBytes("--" + endLine + "\r\n");
					// Each value is tested as a file path. "/sdcard/a.jpg", if present, becomes a
					// file part with its bytes, while "abc" becomes a plain text field. paramsName
					// and fileType must be at least as long as parmsArray, or the index error is
					// caught below and null is returned.
					if (new File(parmsArray[i]).exists())
					{
						dos.writeBytes("Content-Disposition: form-data; name=\"" + paramsName[i] + "\";filename=\""
								+ parmsArray[i] + "\"\r\n");
						if (fileType[i] != null && fileType[i].length() > 0)
						{
							dos.writeBytes("Content-Type: " + fileType[i] + "\r\n");
						}
						dos.writeBytes("\r\n");
						FileInputStream fis = new FileInputStream(parmsArray[i]);
						try
						{
							int c;
							data = new byte[1024 * 8];
							// The file is copied in 8 KB chunks until read returns no more bytes.
							while ((c = fis.read(data)) > 0)
							{
								dos.write(data, 0, c);
							}
						}
						finally
						{
							fis.close();
						}
					}
					else
					{
						dos.writeBytes("Content-Disposition: form-data; name=\"" + paramsName[i] + "\"\r\n");
						dos.writeBytes("\r\n");
						dos.writeBytes(parmsArray[i]);
					}
					dos.writeBytes("\r\n");
				}
				dos.writeBytes("--" + endLine + "--" + "\r\n");
				inputStream = new ByteArrayInputStream(os.toByteArray());
			}
		}
		catch (Exception e)
		{
			Logger.error("[DataAccessFacade]", "[postFile]生成上传流异常.", e);
			// null means the body could not be built or no data came back.
			return null;// 生成上传流异常
		}

		// The multipart content type carries the same boundary used to build the body.
		data = this.httpClient.doRequest(serUrl, inputStream, "multipart/form-data;boundary=" + endLine);
		if (data == null)
		{
			return null;
		}
		try
		{
			result = new String(data, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			result = new String(data);
			Logger.error("[DataAccessFacade]", "[postFile]结果编码异常.", e);
		}
		return result;
	}

	/**
	 * Http请求，并对返回值处理
	 * 
	 * @param url
	 *            请求地址
	 * @return
	 */
	public byte[] getData(String url)
	{
		return getData(url, SysConfig.getServerURL());
	}

	public byte[] getData(String url, String serverURL)
	{
		// On the ZY route the server URL goes to HttpClientZY. Otherwise only url is used and
		// serverURL is ignored.
		if (SysConfig.isZY())
		{
			return HttpClientZY.getData(url, serverURL);
		}
		else
		{
			return this.httpClient.doRequest(url);
		}

	}

}

/*
 * Builds the XML requests used with the inspection web service, sends them over SOAP and parses
 * them back. doRequest turns a RequestParam into XML with getRequestXml. invoke then adds any
 * missing product and city-code elements, may rewrite the XML as JSON with toJson, encrypts it
 * with the shared DES instance and posts it as the single request property. Every network method
 * catches its own failures and returns null instead of throwing. getRequestParam maps request XML
 * back to a RequestParam.
 */
package cn.com.pelrara.publicinspect.util.netaccess;

import cn.com.im.basetlibrary.util.HttpTransportAndroid;
import cn.com.pelrara.publicinspect.itf.IRequest;
import cn.com.pelrara.publicinspect.util.DES;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONStringer;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 功能：封装webservice访问相关的功能
 */
public class WebServiceClient implements IRequest<String>{
	/**
	 * Created once per client and reused to encrypt every payload that invoke sends.
	 */
	private DES cipher;

	public WebServiceClient() {
		super();
		cipher=new DES(1);
	}
	
	/**
	 * Uses the configured server URL as the endpoint base.
	 */
	public String invoke(String xml) {
		return invoke(xml, SysConfig.getServerURL());
	}
	
	public String invoke(String xml, String serverURL) {
		String ret = null;
		String methodName = null;
	    try {
	    	// Both insertions need "<function" after the start of the string and are skipped when
	    	// the element already exists; String.replace touches every occurrence, so each
	    	// function tag gets the inserted element.
	    	if (xml != null && !xml.contains("<product name='")
	    			&& xml.indexOf("<function") > 0) {
	    		xml = xml.replace("<function",
						"<product name='11'/><function");
	    	} 
	    	// Runs after the product step, so the result reads product, citycode, function; toJson
	    	// later needs both inserted elements to be present.
	    	if (xml != null && !xml.contains("<citycode name='")
	    			&& xml.indexOf("<function") > 0) {
	    		xml = xml.replace("<function",
						"<citycode name='"
								+ SysConfig.getNowcitycode() + "'/><function");
	    	} 
	    	methodName = SysConfig.getMethodName();
	    	SoapObject request = new SoapObject("http://inspect.mi.example/",methodName);
	    	// Conversion happens before encryption, so the server receives encrypted JSON rather
	    	// than XML; a failed conversion returns null without any network call.
	    	if(SysConfig.isUseJson()) {
	    		Logger.info("[WebServiceClient]", "本次请求使用json");
	    		String json = toJson(xml);
	    		if(json == null) {
	    			Logger.error("[WebServiceClient]", "xml转换json失败,本次请求失败" + xml);
	    			return ret;
	    		}
	    		xml = json;
	    	}
	    	
	    	/*加密--start*/
	    	Logger.debug("[WebServiceClient]", "[invoke]加密前为["+xml+"]");
	    	xml=cipher.encrypt(xml);
	    	Logger.debug("[WebServiceClient]", "[invoke]加密后为["+xml+"]");
	    	/*加密--end*/
	    	
		    request.addProperty("request", xml);  //添加参数

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelope.setOutputSoapObject(request); //设置请求参数

		    // The endpoint is the base URL plus a fixed service path; both timeouts are 20000 ms,
		    // and an empty SOAP action is sent.
		    HttpTransportAndroid androidHt = new HttpTransportAndroid(serverURL+"/services/Inspector?wsdl");
			androidHt.debug = true;
			androidHt.setConnectTimeout(20000);
			androidHt.setReadTimeout(20000);
			androidHt.call("", envelope); //调用, //发送请求
		    
		    // Any transport, fault or null-response error lands in the catch below, leaving ret
		    // null.
		    ret = envelope.getResponse().toString();

	    } catch (Exception e) {
	    	Logger.error("[WebServiceClient]", "[invoke]xml=" + xml + ";\n" + e.getMessage());
	    };
	    return ret;
	}
	
	  /**
	   * Posts raw data to a separate service at a fixed endpoint, with no encryption and no
	   * product or city-code insertion; the SOAP action is the namespace plus the method name.
	   */
	  public String invokeTongZhou1(String data) {
	    String ret = null;
	    String methodName = "POST_JSON";
	    String soapAction = "http://tempuri.org/"+ methodName;
	    
	    try {
	    	/*封装数据*/
	    	SoapObject request = new SoapObject("http://tempuri.org/",methodName);
	    	request.addProperty("APP_ID", "YOUR_APP_ID"); //添加参数
	    	request.addProperty("BIZ_TYPE", 22); //添加参数
	    	request.addProperty("BIZ_DATA", data); //添加参数
	    	
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    	envelope.setOutputSoapObject(request); //设置请求参数
	    	HttpTransportAndroid androidHt = new HttpTransportAndroid("http://203.0.113.10:8008/d3service.asmx"+"?wsdl");
	    	androidHt.debug = true;
	    	androidHt.setConnectTimeout(20000);
	    	androidHt.setReadTimeout(20000);
	    	androidHt.call(soapAction, envelope); //调用, //发送请求
	    	ret = envelope.getResponse().toString();
	    } catch (Exception e) {
	    	Logger.error("[WebServiceClient]", "[invoke]xml=" + data + ";\n" + e.getMessage());
	    };
	    return ret;
	  }
	  
	  /**
	   * Sends the same request as invokeTongZhou1, but the endpoint can be overridden by the
	   * pelrara.tongzhou.url system property and the envelope uses .NET-style serialization; a
	   * null response yields null.
	   */
	  public String invokeTongZhou(String data) {
		    String ret = null;
		    String methodName = "POST_JSON";
		    String soapAction = "http://tempuri.org/"+ methodName;
		    
		    try {
		    	/*封装数据*/
		    	SoapObject request = new SoapObject("http://tempuri.org/",methodName);
		    	request.addProperty("APP_ID", "YOUR_APP_ID"); //添加参数
		    	request.addProperty("BIZ_TYPE", 22); //添加参数
		    	request.addProperty("BIZ_DATA", data); //添加参数
		    	
		    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    	envelope.bodyOut = request;
		    	// The dotNet flag makes ksoap2 qualify the parameters with the namespace, as
		    	// ASP.NET services expect.
		    	envelope.dotNet = true;
		    	
		    	envelope.setOutputSoapObject(request); //设置请求参数
		    	HttpTransportAndroid androidHt = new HttpTransportAndroid(System.getProperty("pelrara.tongzhou.url", "http://203.0.113.10:8008/d3service.asmx")+"?wsdl");
		    	androidHt.debug = true;
		    	androidHt.setConnectTimeout(20000);
		    	androidHt.setReadTimeout(20000);
		    	androidHt.call(soapAction, envelope); //调用, //发送请求
		    	
		    	SoapObject response = (SoapObject)envelope.bodyIn;
		        Object result = envelope.getResponse();
		        if(result!=null)
		        	ret = result.toString();
		    } catch (Exception e) {
		    	Logger.error("[WebServiceClient]", "[invokeDCT]xml=" + data + ";\n" + e.toString());
		    	ret = null;
		    };
		return ret;
	  }
	
	/**
	 * Maps the XML to {"request":{"product","citycode","function","params":{...}}}, reading the
	 * name attribute of the first element with each tag; a missing element throws
	 * NullPointerException, which is caught, so any parse or lookup failure returns null.
	 */
	private String toJson(String xml) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		JSONStringer js = new JSONStringer();
		String ret;
		try {
			Document dom = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			Element root = dom.getDocumentElement();
			
			Element product = (Element) root.getElementsByTagName("product").item(0);
			js.object();
			js.key("request");
			js.object();
			js.key("product").value(product.getAttribute("name"));
			
			Element citycode = (Element) root.getElementsByTagName("citycode").item(0);
			js.key("citycode").value(citycode.getAttribute("name"));
			
			Element function = (Element) root.getElementsByTagName("function").item(0);
			js.key("function").value(function.getAttribute("name"));
			
			Element params = (Element) root.getElementsByTagName("params").item(0);
			js.key("params");
			js.object();
			NodeList nodelist = params.getChildNodes();
			// Each child of params becomes a key holding its first child's text, e.g.
			// <size>20</size> gives "size":"20", and an empty element gives an empty string; every
			// child is cast to Element, so params must hold no text between elements.
			for (int i = 0; i < nodelist.getLength(); i++) {
				Element param = (Element)nodelist.item(i);
				if(param.getFirstChild() == null ) {
					js.key(param.getNodeName()).value("");
				} else {
					js.key(param.getNodeName()).value(param.getFirstChild().getNodeValue());
				}
			}
			js.endObject();
			js.endObject();
			js.endObject();
			ret = js.toString();
		} catch (ParserConfigurationException e) {
			Logger.error("[WebServiceClient]", "[ParserConfigurationException]xml转换json失败", e);
			ret = null;
		} catch (SAXException e) {
			Logger.error("[WebServiceClient]", "[SAXException]xml转换json失败", e);
			ret = null;
		} catch (IOException e) {
			Logger.error("[WebServiceClient]", "[IOException]xml转换json失败", e);
			ret = null;
		} catch (JSONException e) {
			Logger.error("[WebServiceClient]", "[JSONException]xml转换json失败", e);
			ret = null;
		} catch (NullPointerException e) {
			Logger.error("[WebServiceClient]", "[NullPointerException]xml转换json失败", e);
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Returns its argument unchanged; doRequest passes the XML through it before invoke.
	 */
	private String identity(String in) {
		return in;
	}

	public static final int CONNECTION_ERROR = -999;
	public static final String CONNECTION_ERROR_MSG = "网络连接错误,请检查手机数据连接是否有误.";

	public static boolean isNullString(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Replaces & first so the ampersands of the later entities are not escaped again: a<b&c
	 * becomes a&lt;b&amp;c; null becomes an empty string.
	 */
	private static String escapeXml(Object v) {
		if (v == null) {
			return "";
		}
		return v.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Product is fixed to 11. A blank procedureName selects a function request with startNum and
	 * endNum paging; otherwise a procedure element is written and paging is left out. Map keys
	 * become element names as they stand, while values go through escapeXml.
	 */
	public static String getRequestXml(RequestParam param) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request>");
		sb.append("<product name='").append(11)
				.append("'/>");
		String f;
		// isNullString treats null and the empty string alike.
		if(isNullString(param.procedureName)){
			f =  param.functionName;
			sb.append("<function name='").append(f).append("'/>");
			sb.append("<params>");
			if (param.paramMap != null) {
				for (Map.Entry<String, Object> e : param.paramMap.entrySet()) {
					sb.append("<").append(e.getKey()).append(">").append(
							escapeXml(e.getValue())).append(
							"</").append(e.getKey()).append(">");
				}
			}
			sb.append("<startNum>").append(param.startNum).append("</startNum>");
			sb.append("<endNum>").append(param.endNum).append("</endNum>");
		}else {
			f = param.procedureName;
			sb.append("<procedure name='").append(f).append("'/>");
			sb.append("<params>");
			if (param.paramMap != null) {
				for (Map.Entry<String, Object> e : param.paramMap.entrySet()) {
					sb.append("<").append(e.getKey()).append(">").append(
							escapeXml(e.getValue())).append(
							"</").append(e.getKey()).append(">");
				}
			}
		}
		sb.append("</params></request>");
		return sb.toString();
	}

	
	/**
	 * Builds the XML and sends it to the given base URL rather than the configured one.
	 */
	@Override
	public String doRequest(RequestParam param, String url) {
		String requestXml = getRequestXml(param);
		Logger.debug("[WebServiceClient]", "--[doRequest];requestXml:"+requestXml);
		return invoke(identity(requestXml), url);
	}
	
	
	/**
	 * Returns null when the XML cannot be parsed, when there is not exactly one request element or
	 * it has no children, or when there is not exactly one function element; a missing or repeated
	 * params element still yields a RequestParam holding only the function name.
	 */
	public static RequestParam getRequestParam(String requestXML) {
		CommonResult result = null;
		RequestParam  requestParam = new RequestParam();
		result = new CommonResult(-100, "xml解析错误", "");
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		Document doc = null;
		try {
			db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(new StringReader(requestXML)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		NodeList nl = null;
		// 得到request下的节点，正常情况下有且仅有1个
		nl = doc.getElementsByTagName("request");
		if (nl == null || nl.getLength() != 1
				|| !nl.item(0).hasChildNodes()) {
			return null;
		}
		Element root = (Element) nl.item(0);

		// 得到功能函数名称
		NodeList funcNameList = root
				.getElementsByTagName("function");
		if (funcNameList == null || funcNameList.getLength() != 1) {
			return null;
		}
	

		Element functionElement = (Element) funcNameList.item(0);
		requestParam.functionName = functionElement.getAttribute("name");

		// 得到参数列表
		NodeList plist = root.getElementsByTagName("params");
		if (plist == null || plist.getLength() != 1) {
			return requestParam;
		}

		Element pl = (Element) plist.item(0);
		NodeList kvp = pl.getChildNodes();

		for (int i = 0; i < kvp.getLength(); i++) {
			// 跳过文本等非元素节点
			if (kvp.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element ele = (Element) kvp.item(i);
			String k = ele.getNodeName();
			// Only the first child's value is used; an empty element such as <page/> has no child,
			// so it is left out of the parameters.
			Node n = ele.getFirstChild();
			String v = null;
			if (n != null) {
				v = n.getNodeValue();
				requestParam.put(k, v);
			}
		}

		return requestParam;
	}


}

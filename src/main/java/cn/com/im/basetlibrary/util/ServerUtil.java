/*
 * Sends IM messages to a SOAP web service. The messages become JSON inside an XML request that
 * names the sendIMMsg function, and that XML is the single "request" argument of the service's
 * process operation. requestServer posts it through HttpTransportAndroid with 10 s connect and 20
 * s read timeouts, and returns the reply as text, or null on any exception.
 */
package cn.com.im.basetlibrary.util;

import cn.com.im.basetlibrary.bean.BasePelraraMsg;
import cn.com.im.basetlibrary.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class ServerUtil {

	/**
	 * 发送IM消息
	 */
	public static void sendIMMsg(String wsdlUrl, List<BasePelraraMsg> msgs) {
		// The returned reply is discarded, so a failure only shows up as a printed stack trace.
		requestServer(buildRequestXml(msgs), toInspectorWsdlUrl(wsdlUrl));
	}
	
	/**
	 * A single message is wrapped in a one-element list.
	 */
	public static void sendIMMsg(String wsdlUrl, BasePelraraMsg msg) {
		List<BasePelraraMsg> msgs = new ArrayList<BasePelraraMsg>();
		msgs.add(msg);
		sendIMMsg(wsdlUrl, msgs);
	}

	/**
	 * 补全 Inspector 服务的 wsdl 地址，已包含时原样返回
	 */
	private static String toInspectorWsdlUrl(String url) {
		url = url == null ? "http://localhost:8080/zx" : url;
		if (url.indexOf("/services/Inspector?wsdl") >= 0) {
			return url;
		}
		url += "/services/Inspector?wsdl";
		return url;
	}

	/**
	 * 拼装请求字串
	 */
	private static String buildRequestXml(List<BasePelraraMsg> msgs) {
		String result = null;
		// A null list gives a null request string, which requestServer still sends as the
		// property.
		if (msgs == null) {
			return result;
		}
		StringBuilder sb = new StringBuilder();

		// request头
		sb.append("<?xml version='1.0' encoding='gb2312'?><request>");
		sb.append("<product name='").append(68).append("'/>");
		sb.append("<function name='sendIMMsg'/>");
		sb.append("<params>");

		// The JSON text of the whole list goes inside the msgs element.
		sb.append("<msgs>").append(JsonUtil.toJson(msgs)).append("</msgs>");

		sb.append("</params>");
		sb.append("</request>");

		result = sb.toString();
		return result;
	}

	/**
	 * Call带返回值的WebService接口
	 * 
	 * @param iReqest
	 *            xml请求字串
	 * @param wsdlUrl
	 *            wsdl访问地址
	 * @return 返回值
	 */
	public static String requestServer(String iReqest, String wsdlUrl) {
		String result = null;
		try {
			String NAMESPACE = "http://inspect.mi.pelrara.com.cn/";
			String methodName = "process";
			SoapObject mSoapObject = new SoapObject(NAMESPACE, methodName);
			mSoapObject.addProperty("request", iReqest);

			// 参数。表明SOAP的版本
			SoapSerializationEnvelope envelopet = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelopet.setOutputSoapObject(mSoapObject);

			// Normalizing a second time changes nothing, because an address that already has the
			// wsdl suffix is returned as it is.
			HttpTransportAndroid httpt = new HttpTransportAndroid(
					toInspectorWsdlUrl(wsdlUrl));
			// With debug on, the transport buffers the reply and keeps request and response dumps.
			httpt.debug = true;
			// 连接超时十秒
			httpt.setConnectTimeout(10000);

			// 接收超时二十秒
			httpt.setReadTimeout(20000);

			// 调用
			httpt.call("", envelopet);

			// Any exception before this point, from connecting, I/O or parsing, leaves result
			// null.
			result = envelopet.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

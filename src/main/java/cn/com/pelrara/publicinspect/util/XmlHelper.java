package cn.com.pelrara.publicinspect.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * 服务端结果 XML 的读取和转义
 */
public class XmlHelper {

	/**
	 * 取 element 下第一个名为 tagName 的子元素的文本；没有该子元素时返回""
	 */
	public static String getNodeValue(Element element, String tagName) {
		NodeList list = element.getElementsByTagName(tagName);
		if (list == null || list.getLength() == 0) {
			return "";
		}
		String text = list.item(0).getTextContent();
		return text == null ? "" : text;
	}

	/**
	 * getNodeValue 转为整数，没有或无法转换时为 def
	 */
	public static int getNodeInt(Element element, String tagName, int def) {
		return TypeConvert.parseInt(getNodeValue(element, tagName).trim(), def);
	}

	public static double getNodeDouble(Element element, String tagName, double def) {
		return TypeConvert.parseDouble(getNodeValue(element, tagName).trim(), def);
	}

	/**
	 * 把实体还原为字符：&lt; &gt; &quot; &apos; &#39; 和 &amp;（最后处理，"&amp;lt;" 得到 "&lt;"）
	 */
	public static String ParseEnityToChar(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	/**
	 * 把特殊字符转为实体，使文本可放入 XML 元素：&（最先处理）< > " '
	 */
	public static String ReplaceSpec2Pelrara4Xml(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * 把 DOM 节点输出为字符串（不含 XML 声明）；node 为 null 或出错时返回 null
	 */
	public static String xmlToString(Node node) {
		if (node == null) {
			return null;
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			Logger.error("[XmlHelper]", "xmlToString", e);
			return null;
		}
	}
}

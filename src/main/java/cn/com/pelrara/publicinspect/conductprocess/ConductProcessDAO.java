/*
 * Builds XML request messages for the process guide service, sends them through DataAccessFacade
 * and turns the XML replies into ConductProcessBO objects. Each public method pairs with one
 * parser: getConductProcessDetail with parseConductProcessDetailXml, and getConductProcessList
 * with parseConductProcessXml. Each pair returns null when the server reports an error, when the
 * reply holds no row element, or when parsing throws, so callers must treat null as failure.
 */
package cn.com.pelrara.publicinspect.conductprocess;

import cn.com.pelrara.publicinspect.util.XmlHelper;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 办事流程数据访问对象
 */
public class ConductProcessDAO {

	/**
	 * 获取办事流程详情
	 *
	 * @return ConductProcessBO
	 */	
	public static ConductProcessBO getConductProcessDetail(int id) {
		// The request names the server function and passes the numeric id inside params; the id is
		// an int, so it needs no escaping.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request>");
		sb.append("<product name='11'/>");
		sb.append("<function name='getConductProcessDetail'/>");
		sb.append("<params>");
		sb.append("<id>" + id + "</id>");
		sb.append("</params>");
		sb.append("</request>");
		String xml = sb.toString();

		CommonResult cr = DataAccessFacade.getInstance().requestServer(xml);
		// Any error code other than CODE_SUCCESS returns null without parsing the reply.
		if (cr.getErrorCode() == CommonResult.CODE_SUCCESS) {
			String resultStr = cr.getResultStr();
			return parseConductProcessDetailXml(resultStr);
		} else {
			return null;
		}
	}

	protected static ConductProcessBO parseConductProcessDetailXml(String xml) {
		try {
			// A plain text search for "<row id=" skips the XML parser when the reply clearly holds
			// no rows.
			if (xml == null || "".equals(xml) || !xml.contains("<row id="))
				return null;
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource(new StringReader(
					xml));
			Document doc;
			doc = builder.parse(inputSource);
			NodeList nodeList = doc.getElementsByTagName("row");
			if (nodeList == null || nodeList.getLength() <= 0) {
				return null;
			}
			// Only the first row is read, because the loop returns on its first pass; any further
			// rows are ignored.
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element item = (Element) nodeList.item(i);
				ConductProcessBO bo = new ConductProcessBO();
				// Each field comes from the child element with the given tag name, and getNodeInt
				// is given 0 as the default for the id.
				bo.setId(XmlHelper.getNodeInt(item, "ID", 0));
				bo.setName(XmlHelper.getNodeValue(item, "CNAME"));
				bo.setConductCondition(XmlHelper.getNodeValue(item, "CN"));
				bo.setConductEvidence(XmlHelper.getNodeValue(item, "CE"));
				
				bo.setConductNeedMaterial(XmlHelper.getNodeValue(item, "CNM"));
				bo.setConductObj(XmlHelper.getNodeValue(item, "COBJ"));
				bo.setConductWin(XmlHelper.getNodeValue(item, "CWIN"));
				bo.setFeeStandard(XmlHelper.getNodeValue(item, "FS"));
				bo.setInspectTel(XmlHelper.getNodeValue(item, "ITEL"));
				bo.setLegalTimeLimit(XmlHelper.getNodeValue(item, "LTIME"));
				bo.setNetConductProcess(XmlHelper.getNodeValue(item, "NCP"));
				bo.setPromiseTimeLimit(XmlHelper.getNodeValue(item, "PTIME"));
				bo.setWinConductProcess(XmlHelper.getNodeValue(item, "WCP"));
				return bo;
			}

		} catch (Exception e) {
		}
		// Reached when parsing throws, because the empty catch above drops the exception, so every
		// failure ends as null.
		return null;
	}

	/**
	 * 获取办事流程列表
	 *
	 * @return List<ConductProcessBO>
	 */

	public static List<ConductProcessBO> getConductProcessList(String keyword,
			int lastId, int mainTypeId, int subTypeId) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request>");
		sb.append("<product name='11'/>");
		sb.append("<function name='getConductProcessList'/>");
		sb.append("<params>");
		// startID carries the id of the last row the caller already holds, or 0 for the first
		// page, and the server pages from it.
		sb.append("<startID>" + lastId + "</startID>");
		// The keyword is the only free text in the message, so it is the only value passed through
		// escapeXml.
		sb.append("<condition>" + escapeXml(keyword) + "</condition>");
		sb.append("<mainTypeID>" + mainTypeId + "</mainTypeID>");
		sb.append("<subTypeID>" + subTypeId + "</subTypeID>");
		sb.append("</params>");
		sb.append("</request>");
		String xml = sb.toString();

		CommonResult cr = DataAccessFacade.getInstance().requestServer(xml);
		if (cr.getErrorCode() == CommonResult.CODE_SUCCESS) {
			String resultStr = cr.getResultStr();
			return parseConductProcessXml(resultStr);
		} else {
			return null;
		}
	}

	/**
	 * 转义XML特殊字符，防止查询条件破坏请求报文
	 */
	private static String escapeXml(String text) {
		if (text == null)
			return null;
		// & must be replaced first, or the & inside the &lt; and &gt; produced later would be
		// escaped a second time. Example: "a<b & c" becomes "a&lt;b &amp; c".
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	protected static List<ConductProcessBO> parseConductProcessXml(String xml) {
		List<ConductProcessBO> list = new ArrayList<ConductProcessBO>();
		try {
			if (xml == null || "".equals(xml) || !xml.contains("<row id="))
				return null;
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource(new StringReader(
					xml));
			Document doc;
			doc = builder.parse(inputSource);
			NodeList nodeList = doc.getElementsByTagName("row");
			if (nodeList == null || nodeList.getLength() <= 0) {
				return null;
			}
			// Unlike the detail parser, this loop reads every row but keeps only the id and name
			// that a list entry needs.
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element item = (Element) nodeList.item(i);
				ConductProcessBO bo = new ConductProcessBO();
				bo.setId(XmlHelper.getNodeInt(item, "ID", 0));
				bo.setName(XmlHelper.getNodeValue(item, "CNAME"));
				list.add(bo);
			}
			// Because of the checks above, a reply without rows yields null rather than an empty
			// list.
			return list;

		} catch (Exception e) {
		}
		return null;
	}

}

/*
 * Builds an XML request for getPublicOfficialDataList with a start id and a group id, sends it
 * through DataAccessFacade, and turns the response rows into WebsiteBO objects. getServerPOIList
 * returns null when the result code is not success. parseServerListXml returns an empty list for
 * empty, row-less or unparsable input. Callers can therefore tell a failed request (null) from an
 * empty page (empty list).
 */
package cn.com.pelrara.publicinspect.website;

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
 * 网站数据
 * 
 */
public class WebsiteDAO {
	/**
	 * For startID 0 and groupId 5, the params block reads
	 * <startID>0</startID><groupID>5</groupID>.
	 */
	public static List<WebsiteBO> getServerPOIList(int startID, int groupId) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request>");
		sb.append("<function name='getPublicOfficialDataList'/>");
		sb.append("<params>");
		sb.append("<startID>").append(startID).append("</startID>");
		sb.append("<groupID>").append(groupId).append("</groupID>");
		sb.append("</params>");
		sb.append("</request>");
		CommonResult result = DataAccessFacade.getInstance().requestServer(sb.toString());
		if (result.getErrorCode() == CommonResult.CODE_SUCCESS)
			return parseServerListXml(result.getResultStr());
		else
			return null;
	}

	protected static List<WebsiteBO> parseServerListXml(String xml) {
		List<WebsiteBO> temp = new ArrayList<WebsiteBO>();
		try {
			// Cheap text check before parsing. A response whose rows are not written exactly as
			// "<row id=" yields an empty list without being parsed.
			if (xml != null && !"".equals(xml) && xml.contains("<row id=")) {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				// 不展开实体引用，防止外部实体注入
				builderFactory.setExpandEntityReferences(false);
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(new StringReader(xml)));
				NodeList nodeList = document.getElementsByTagName("row");
				if (nodeList == null || nodeList.getLength() <= 0)
					return temp;
				int count = nodeList.getLength();
				Element row;
				for (int i = 0; i < count; i++) {
					row = (Element) nodeList.item(i);
					WebsiteBO website = new WebsiteBO();
					// Each row is read from its ID, RW, DN and DV children. A missing numeric
					// child falls back to the default 0 passed here.
					website.setId(XmlHelper.getNodeInt(row, "ID", 0));
					website.setRowIndex(XmlHelper.getNodeInt(row, "RW", 0));
					website.setName(XmlHelper.getNodeValue(row, "DN"));
					website.setAddress(XmlHelper.getNodeValue(row, "DV"));
					temp.add(website);
				}
			}
		} catch (Exception e) {
		}
		// Any parse exception is swallowed, so rows built before the failure are still returned.
		return temp;
	}
}

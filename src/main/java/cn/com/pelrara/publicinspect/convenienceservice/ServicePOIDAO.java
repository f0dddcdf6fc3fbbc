/*
 * Fetches the convenience-service POI list: getServerPOIList writes a GB2312-declared XML request
 * from the paging, keyword, type and position arguments, sends it through DataAccessFacade, and
 * passes a successful response to parseServerListXml. Callers get null when the request fails and
 * a possibly empty list when it succeeds.
 */
package cn.com.pelrara.publicinspect.convenienceservice;

import cn.com.pelrara.publicinspect.util.XmlHelper;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 便民服务POI数据提供者
 *
 */
public class ServicePOIDAO {

	/**
	 * 获取辖区便民服务机构列表
	 * @param startID	起始记录号
	 * @param keyword	检索关键字
	 * @param mainTypeID	便民类型代码
	 * @param subTypeID	便民服务子类型代码
	 * @param latitude	纬度
	 * @param longitude	经度
	 * @return 便民服务POI列表，请求失败时为null
	 */
	public static List<ServicePOIBO> getServerPOIList(int startID, String keyword, int mainTypeID, int subTypeID, String latitude, String longitude) { 
		// Stays null unless the server reports CODE_SUCCESS. In the escaping below, ampersand is
		// replaced first; done last, it would re-escape the entities just added, so "<" would end
		// up as "&amp;lt;" instead of "&lt;".
		List<ServicePOIBO> result = null;		
		
		// 转义关键字中的XML特殊字符
		String condition = keyword == null ? null
				: keyword.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		
		StringBuilder sb = new StringBuilder(); 
		sb.append("<?xml version='1.0' encoding='gb2312'?>");
		sb.append("<request><function name='getPublicPOIList'/><params>");
		sb.append("<typeIDs></typeIDs>");
		sb.append("<mainTypeID>" + mainTypeID + "</mainTypeID>");
		sb.append("<subTypeID>" + subTypeID + "</subTypeID>");
		sb.append("<startID>" + startID + "</startID>");
		sb.append("<condition>" + condition + "</condition>");
		sb.append("<latitude>" + latitude + "</latitude>");
		sb.append("<lontitude>" + longitude + "</lontitude>");
		sb.append("</params></request>");
		String url = sb.toString();

		CommonResult cr = DataAccessFacade.getInstance().requestServer(url);
		// Any non-success code leaves result null, which callers can tell apart from an empty list
		// of matches.
		if(cr.getErrorCode() == CommonResult.CODE_SUCCESS){
			result = parseServerListXml(cr.getResultStr());
		}
		 
		return result;
	}
	
	/**
	 * 解析便民服务POI列表XML数据
	 * @param content	便民服务POI列表XML数据
	 * @return 便民服务POI列表
	 */
	protected static List<ServicePOIBO> parseServerListXml(String content) { 
		// This list is returned even when parsing throws, so this method never yields null; a
		// failure mid-loop keeps the rows already added.
		List<ServicePOIBO> poiList = new ArrayList<ServicePOIBO>();
						
		try {
			// Content without a "<row id=" marker is treated as having no rows and is not parsed
			// at all.
			if (content != null && !"".equals(content) && content.contains("<row id=")) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// 禁止DOCTYPE声明，防止外部实体注入（解析器不支持时忽略）
				try {
					// Makes the parser reject any document carrying a DOCTYPE; a parser lacking
					// this feature throws here, and parsing goes on without it.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException pce) {
				}
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(content)));
				NodeList nodeList = doc.getElementsByTagName("row");
				if (nodeList != null && nodeList.getLength() > 0) {
					int count = nodeList.getLength();
					Element e = null;
					for (int i = 0; i < count; i++) {
						e = (Element) nodeList.item(i);
						
						ServicePOIBO poi = new ServicePOIBO();

						// Numeric fields default to 0 when XmlHelper cannot supply them; RW
						// becomes rowIndex, which the list screen uses as the next start ID.
						poi.setId(XmlHelper.getNodeInt(e, "PID", 0));
						poi.setRowIndex(XmlHelper.getNodeInt(e, "RW", 0));
						poi.setName(XmlHelper.getNodeValue(e, "PN"));
						poi.setCoordX(XmlHelper.getNodeDouble(e, "LAT", 0));
						poi.setCoordY(XmlHelper.getNodeDouble(e, "LON", 0));
						poi.setAddress(XmlHelper.getNodeValue(e, "ADR"));
						poi.setTel(XmlHelper.getNodeValue(e, "P"));

						poiList.add(poi);
					}
				}
			}
		} catch (Exception ex) {
		}
		
		return poiList;
	}
}

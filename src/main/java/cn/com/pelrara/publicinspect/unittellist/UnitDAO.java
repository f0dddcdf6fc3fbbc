/*
 * Fetches one page of the unit phone list from the server and parses it. getUnitList builds a
 * request XML carrying the start id and the escaped keyword and sends it through DataAccessFacade.
 * Only on the success code does it parse the response with parseTaskXml; any other code gives
 * null. parseTaskXml turns each row element into a UnitBO from its UN, ID, TEL and ADDRESS
 * children, and always returns a list, possibly empty.
 */
package cn.com.pelrara.publicinspect.unittellist;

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
 * 单位DAO类
 * 
 * 
 */
public class UnitDAO {
    /**
     * 获取单位列表数据
     * 
     * @param keyword 查询条件
     * @param startId 起始ID
     */
    public static List<UnitBO> getUnitList(String keyword, int startId) {
        StringBuilder sb = new StringBuilder();
        // The header and the request, product and function wrapper are fixed; only startID and
        // condition change between calls.
        sb.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='getUnitTelList'/><params>");
        sb.append("<startID>").append(startId).append("</startID>");
        // The keyword is escaped so that a "<" or "&" typed by the user does not break the
        // element. StringBuilder appends a null keyword as the text "null".
        sb.append("<condition>").append(escapeXml(keyword)).append("</condition>");
        sb.append("</params></request>");
        CommonResult result = DataAccessFacade.getInstance().requestServer(sb.toString());
        // Any code other than success returns null, which callers treat as "no page".
        if (result.getErrorCode() == CommonResult.CODE_SUCCESS) {
            return parseTaskXml(result.getResultStr());
        }
        return null;
    }

    // 转义XML元素内容中的特殊字符
    private static String escapeXml(String text) {
        // A null keyword passes straight through as null.
        if (text == null) {
            return null;
        }
        // "&" is replaced first so the entities added afterwards are not escaped again. For
        // example, "A&B<C" becomes "A&amp;B&lt;C".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 解析单位列表xml
     * 
     * @param xmlstring 服务器返回的xml
     * @return 单位列表
     */
    protected static List<UnitBO> parseTaskXml(String xmlstring) {
        List<UnitBO> list = new ArrayList<UnitBO>();

        // A quick pre-check: a response with no "<row id=" text is not parsed at all and yields an
        // empty list. The check is case-sensitive.
        if (xmlstring != null && !"".equals(xmlstring) && xmlstring.contains("<row id=")) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // If the parser does not support this feature, the exception is ignored and
                // parsing goes ahead with default settings.
                try {
                    // 禁止DOCTYPE，防止外部实体注入
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder nBuilder = factory.newDocumentBuilder();
                Document nDocument = nBuilder.parse(new InputSource(new StringReader(xmlstring)));
                // Collects every "row" element in the document, in document order, at any depth.
                NodeList rowNodes = nDocument.getElementsByTagName("row");
                if (null != rowNodes) {
                    if (rowNodes.getLength() > 0) {
                        int count = rowNodes.getLength();
                        for (int i = 0; i < count; i++) {
                            // getElementsByTagName returns only elements, so the cast holds.
                            Element node = (Element) rowNodes.item(i);
                            UnitBO bo = new UnitBO();
                            // 单位名称
                            bo.setName(XmlHelper.getNodeValue(node, "UN"));
                            // 主键ID
                            bo.setId(XmlHelper.getNodeValue(node, "ID"));
                            // 电话号码
                            bo.setTel(XmlHelper.getNodeValue(node, "TEL"));
                            // 单位地址
                            bo.setAddress(XmlHelper.getNodeValue(node, "ADDRESS"));
                            // Rows are added in document order, and TelListActivity takes the last
                            // one's id as its next cursor.
                            list.add(bo);
                        }

                    }
                }
            } catch (Exception e) {
                // 解析失败时返回已解析的数据
            }
        }
        // The result is never null. When parsing fails partway, it holds the rows read before the
        // failure.
        return list;
    }
}

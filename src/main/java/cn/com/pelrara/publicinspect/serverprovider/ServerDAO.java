/*
 * Builds XML requests for the server-list, server-type-list and work-process-detail functions,
 * sends them through DataAccessFacade, and turns the XML reply into lists of ServerBO or
 * ServerTypeBO. Each request method returns null when the reply's error code is not CODE_SUCCESS,
 * while the parsers return a list that may be empty. Callers can therefore tell a failed request
 * (null) from a reply with no rows (empty list). The condition text passes through escapeXml
 * before it is placed in the request.
 */
package cn.com.pelrara.publicinspect.serverprovider;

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

public class ServerDAO
{
    /**
     * Sends the id in the request and reads the reply with the same row parser as getServerList,
     * so the result is a list of ServerBO.
     */
    public static List<ServerBO> getWorkProcessDetail(int id)
    {
        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<?xml version='1.0' encoding='gb2312'?>")
                .append("<request>")
                .append("<product name='11'/>")
                .append("<function name='getWorkProcessDetail'/>").append("<params>")
                .append("<id>").append(id).append("</id>").append("</params>")
                .append("</request>");

        CommonResult result = DataAccessFacade.getInstance().requestServer(xmlBuilder.toString());
        if (result.getErrorCode() == CommonResult.CODE_SUCCESS)
        {
            return parseServerListXml(result.getResultStr());
        }

        return null;
    }

    /**
     * Sends the paging start id, the condition and the two type ids inside the params element, and
     * returns the parsed rows in reply order.
     */
    public static List<ServerBO> getServerList(String condition, int startID, int mainTypeID, int subTypeID)
    {
        StringBuilder xmlBuilder = new StringBuilder();
        
        xmlBuilder.append("<?xml version='1.0' encoding='gb2312'?>")
                .append("<request>")
                .append("<product name='11'/>")
                .append("<function name='getServerList'/>").append("<params>")
                .append("<startID>").append(startID).append("</startID>")
                .append("<condition>").append(escapeXml(condition)).append("</condition>")
                .append("<mainTypeID>").append(mainTypeID).append("</mainTypeID>")
                .append("<subTypeID>").append(subTypeID).append("</subTypeID>")
                .append("</params>").append("</request>");
        
        CommonResult result = DataAccessFacade.getInstance().requestServer(xmlBuilder.toString());
        if (result.getErrorCode() == CommonResult.CODE_SUCCESS)
        {
            return parseServerListXml(result.getResultStr());
        }

        return null;
    }

    /**
     * Returns an empty list when the reply is null, empty or has no "<row id=" text, so a reply
     * without rows never reaches the XML parser. Any exception is swallowed and the rows read
     * before it are kept: an exception while reading the third row returns the first two, and a
     * malformed document yields an empty list.
     */
    protected static List<ServerBO> parseServerListXml(String xmlResult)
    {
        List<ServerBO> servers = new ArrayList<ServerBO>();
        try
        {

            if (xmlResult != null && !"".equals(xmlResult)
                    && xmlResult.contains("<row id="))
            {
                // A new factory and builder are made on each call, so these static methods share
                // no parser state.
                DocumentBuilderFactory domfac = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder dombuilder = domfac.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(xmlResult));
                Document dom = dombuilder.parse(is);
                // getElementsByTagName matches "row" elements at any depth, in document order, so
                // the list keeps the order of the reply.
                NodeList nodes = dom.getElementsByTagName("row");

                if (nodes != null && nodes.getLength() > 0)
                {
                    ServerBO server;
                    for (int i = 0, size = nodes.getLength(); i < size; i++)
                    {
                        // The four type fields use the same tags as parseServerTypeXml, so both
                        // parsers map MID, SID, SN and MN to the same properties.
                        Element node = (Element) nodes.item(i);
                        server = new ServerBO();
                        server.setMainTypeID(XmlHelper.getNodeInt(node, "MID",0));
                        server.setSubTypeID(XmlHelper.getNodeInt(node, "SID",0));
                        server.setSubTypeName(XmlHelper.getNodeValue(node, "SN"));
                        server.setMainTypeName(XmlHelper.getNodeValue(node, "MN"));
                        server.setName(XmlHelper.getNodeValue(node, "SSN"));
                        server.setId(XmlHelper.getNodeInt(node, "ID",0));
                        server.setTel(XmlHelper.getNodeValue(node, "SST"));
                        server.setContent(XmlHelper.getNodeValue(node, "SSI"));
                        server.setAddress(XmlHelper.getNodeValue(node, "ADR"));
                        server.setContactPersonID(XmlHelper.getNodeInt(node, "CPID",0));
                        server.setContactPersonName(XmlHelper.getNodeValue(node, "CPN"));
                        server.setContactPersonTel(XmlHelper.getNodeValue(node, "CPT"));
                        servers.add(server);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return servers;
    }
    
    /**
     * Same request shape as getServerList, with only the function name changed, and the reply goes
     * to parseServerTypeXml.
     */
    public static List<ServerTypeBO> getServerTypeList(String condition, int startID, int mainTypeID, int subTypeID)
    {
        StringBuilder xmlBuilder = new StringBuilder();
        
        xmlBuilder.append("<?xml version='1.0' encoding='gb2312'?>")
                .append("<request>")
                .append("<product name='11'/>")
                .append("<function name='getServerTypeList'/>").append("<params>")
                .append("<startID>").append(startID).append("</startID>")
                .append("<condition>").append(escapeXml(condition)).append("</condition>")
                .append("<mainTypeID>").append(mainTypeID).append("</mainTypeID>")
                .append("<subTypeID>").append(subTypeID).append("</subTypeID>")
                .append("</params>").append("</request>");

        CommonResult result = DataAccessFacade.getInstance().requestServer(xmlBuilder.toString());
        if (result.getErrorCode() == CommonResult.CODE_SUCCESS)
        {
            return parseServerTypeXml(result.getResultStr());
        }

        return null;
    }

    /**
     * Same guards and error handling as parseServerListXml; each row gives a ServerTypeBO, and its
     * TID tag becomes the type id.
     */
    protected static List<ServerTypeBO> parseServerTypeXml(String xmlResult)
    {
        List<ServerTypeBO> serverTypes = new ArrayList<ServerTypeBO>();
        try
        {

            if (xmlResult != null && !"".equals(xmlResult)
                    && xmlResult.contains("<row id="))
            {
                DocumentBuilderFactory domfac = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder dombuilder = domfac.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(xmlResult));
                Document dom = dombuilder.parse(is);
                NodeList nodes = dom.getElementsByTagName("row");

                if (nodes != null && nodes.getLength() > 0)
                {
                    ServerTypeBO serverType;
                    for (int i = 0, size = nodes.getLength(); i < size; i++)
                    {
                        Element node = (Element) nodes.item(i);
                        serverType = new ServerTypeBO();
                        serverType.setMainTypeID(XmlHelper.getNodeInt(node, "MID",0));
                        serverType.setSubTypeID(XmlHelper.getNodeInt(node, "SID",0));
                        serverType.setSubTypeName(XmlHelper.getNodeValue(node, "SN"));
                        serverType.setMainTypeName(XmlHelper.getNodeValue(node, "MN"));
                        serverType.setTypeID(XmlHelper.getNodeInt(node, "TID",0));
                        serverTypes.add(serverType);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return serverTypes;
    }

    /**
     * 转义文本中的XML特殊字符
     */
    private static String escapeXml(String text)
    {
        // A null text returns null, which the callers' StringBuilder then appends as the text
        // "null".
        if (text == null)
        {
            return null;
        }
        // "&" is replaced first so the "&" of the entities added after it is not escaped again.
        // For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are, which is
        // enough for element text.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

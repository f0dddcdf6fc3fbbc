/*
 * Builds XML request strings for the work-guide server functions, sends them through
 * DataAccessFacade, and turns the returned XML rows into WorkProcessBO or WorkGuideTypeBO lists.
 * Each public method assembles a request that names one server function and its params, then calls
 * requestServer. Only when the result code equals CommonResult.CODE_SUCCESS does it pass the
 * response string to the matching parser. A failed request gives the caller null, while a
 * successful one gives a list, possibly empty, so callers can tell a failed call from one that
 * matched nothing. The two parsers share the same DOM steps and differ only in which row tags they
 * copy onto the business object.
 */
package cn.com.pelrara.publicinspect.workguide;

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

public class WorkGuideDAO
{
    /**
     * Fetches one work process by id. The reply goes through the same row parser as the list call,
     * so the result is a list, and WorkProcessDetailActivity uses its first element.
     */
    public static List<WorkProcessBO> getWorkProcessDetail(int id)
    {
        StringBuilder paramStrBuilder=new StringBuilder();
        paramStrBuilder.append("<?xml version='1.0' encoding='gb2312'?>");
        paramStrBuilder.append("<request><product name='11'/><function name='getWorkProcessDetail'/><params>");
        // The int is appended as decimal text, so for id 42 the params become <id>42</id>.
        paramStrBuilder.append("<id>").append(id).append("</id>");
        paramStrBuilder.append("</params></request>");
        CommonResult r=DataAccessFacade.getInstance().requestServer(paramStrBuilder.toString());
        if(r.getErrorCode()==CommonResult.CODE_SUCCESS)
            return parseWorkProcessXml(r.getResultStr());
        else
            return null;
    }


    public static List<WorkProcessBO> getWorkProcessList(String condition,int startID,int mainTypeID,
                                                         int subTypeID)
    {
        StringBuilder paramStrBuilder=new StringBuilder();
        paramStrBuilder.append("<?xml version='1.0' encoding='gb2312'?>");
        paramStrBuilder.append("<request><product name='11'/><function name='getWorkProcessList'/><params>");
        paramStrBuilder.append("<startID>").append(startID).append("</startID>");
        // Condition is the only free-text param, so it alone passes through
        // XmlHelper.ReplaceSpec2Pelrara4Xml before it goes between the tags; the numeric params
        // are appended as they are.
        paramStrBuilder.append("<condition>").append(XmlHelper.ReplaceSpec2Pelrara4Xml(condition)).append("</condition>");
        paramStrBuilder.append("<mainTypeID>").append(mainTypeID).append("</mainTypeID>");
        paramStrBuilder.append("<subTypeID>").append(subTypeID).append("</subTypeID>");
        paramStrBuilder.append("</params></request>");
        CommonResult r=DataAccessFacade.getInstance().requestServer(paramStrBuilder.toString());
        if(r.getErrorCode()==CommonResult.CODE_SUCCESS)
            return parseWorkProcessXml(r.getResultStr());
        else
            return null;
    }


    /**
     * Parses a reply into one WorkProcessBO per row, in document order. It never returns null: if
     * parsing throws, the rows built before the failure are returned.
     */
    protected static List<WorkProcessBO> parseWorkProcessXml(String xmlStr)
    {
        List<WorkProcessBO> list=new ArrayList<WorkProcessBO>();

        // A null or empty string, or one with no '<row id=' text, skips the parser entirely and
        // yields an empty list.
        if(xmlStr==null||"".equals(xmlStr)||!xmlStr.contains("<row id="))
            return list;

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try
            {
                // With disallow-doctype-decl on, the parser rejects any document that carries a
                // DOCTYPE. A parser that lacks the feature throws here, and parsing goes on
                // without it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (Exception ignored)
            {
                //parser does not support this feature
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xmlStr));
            Document doc = db.parse(is);

            // getElementsByTagName collects every row element at any depth, in document order, so
            // wrapper elements around the rows do not change the count.
            NodeList nodeList = doc.getElementsByTagName("row");

            if(nodeList != null && nodeList.getLength() > 0)
            {
                int num = nodeList.getLength();
                for(int i=0;i<num;i++)
                {
                   // The cast expects each row node to be an Element; if it throws, the outer
                   // catch ends the loop and the list keeps the rows added so far.
                   Element eBo=(Element)nodeList.item(i);
                   WorkProcessBO bo=new WorkProcessBO();
                   // Fields are read by their short tag names through XmlHelper: MID and SID for
                   // the type IDs, MN and SN for their names, WN and WC for name and content, and
                   // ID for the process id.
                   bo.setMainTypeID(XmlHelper.getNodeInt(eBo, "MID", 0));
                   bo.setSubTypeID(XmlHelper.getNodeInt(eBo, "SID", 0));
                   bo.setSubTypeName(XmlHelper.getNodeValue(eBo, "SN"));
                   bo.setMainTypeName(XmlHelper.getNodeValue(eBo, "MN"));
                   bo.setName(XmlHelper.getNodeValue(eBo, "WN"));
                   bo.setContent(XmlHelper.getNodeValue(eBo, "WC"));
                   bo.setId(XmlHelper.getNodeInt(eBo, "ID", 0));
                   list.add(bo);
                }
            }
        }
        catch (Exception e)
        {
            //ignore
        }

        return list;

    }


    /**
     * Requests type entries for the guide screens. The top-level list passes 0 for both type IDs,
     * while the sub list passes its parent's main type ID and -1.
     */
    public static List<WorkGuideTypeBO> getWorkGuideTypeList(String condition, int startID, int mainTypeID, int subTypeID)
    {
        StringBuilder paramStrBuilder=new StringBuilder();
        paramStrBuilder.append("<?xml version='1.0' encoding='gb2312'?>");
        paramStrBuilder.append("<request><product name='11'/><function name='getWorkGuideTypeList'/><params>");
        paramStrBuilder.append("<startID>").append(startID).append("</startID>");
        paramStrBuilder.append("<condition>").append(XmlHelper.ReplaceSpec2Pelrara4Xml(condition)).append("</condition>");
        paramStrBuilder.append("<mainTypeID>").append(mainTypeID).append("</mainTypeID>");
        paramStrBuilder.append("<subTypeID>").append(subTypeID).append("</subTypeID>");
        paramStrBuilder.append("</params></request>");
        CommonResult r=DataAccessFacade.getInstance().requestServer(paramStrBuilder.toString());
        if(r.getErrorCode()==CommonResult.CODE_SUCCESS)
            return parseWorkGuideTypeXml(r.getResultStr());
        else
            return null;
    }


    /**
     * Follows the same steps as parseWorkProcessXml but fills WorkGuideTypeBO. It copies TID into
     * the type ID and does not read WN, WC or ID.
     */
    protected static List<WorkGuideTypeBO> parseWorkGuideTypeXml(String xmlStr)
    {
        List<WorkGuideTypeBO> list=new ArrayList<WorkGuideTypeBO>();

        if(xmlStr==null||"".equals(xmlStr)||!xmlStr.contains("<row id="))
            return list;

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try
            {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (Exception ignored)
            {
                //parser does not support this feature
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xmlStr));
            Document doc = db.parse(is);

            NodeList nodeList = doc.getElementsByTagName("row");

            if(nodeList != null && nodeList.getLength() > 0)
            {
                int num = nodeList.getLength();
                for(int i=0;i<num;i++)
                {
                   Element eBo=(Element)nodeList.item(i);
                   WorkGuideTypeBO bo=new WorkGuideTypeBO();
                   bo.setMainTypeID(XmlHelper.getNodeInt(eBo, "MID", 0));
                   bo.setSubTypeID(XmlHelper.getNodeInt(eBo, "SID", 0));
                   bo.setSubTypeName(XmlHelper.getNodeValue(eBo, "SN"));
                   bo.setMainTypeName(XmlHelper.getNodeValue(eBo, "MN"));
                   // The adapter uses TID to choose the label: 0 shows the main type name, any
                   // other value shows the sub type name.
                   bo.setTypeID(XmlHelper.getNodeInt(eBo, "TID", 0));
                   
                   list.add(bo);
                }
            }
        }
        catch (Exception e)
        {
            //ignore
        }

        return list;

    }


}

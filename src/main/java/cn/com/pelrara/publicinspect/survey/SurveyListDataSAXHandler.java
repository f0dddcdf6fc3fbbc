/*
 * SAX handler that turns a survey list reply into SurveyBO objects, one per row element, with no
 * merging. startElement starts a fresh text buffer for every element and a new survey at each row.
 * endElement puts the trimmed, entity-decoded text into the survey field named by the tag, or
 * appends the survey to the result list when a row closes. getBoList parses a string with this
 * handler and returns that list, which is never cleared, so each further parse with one instance
 * appends to it.
 */
package cn.com.pelrara.publicinspect.survey;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.XmlHelper;
import cn.com.pelrara.publicinspect.util.constance.Format;
import cn.com.pelrara.publicinspect.util.netaccess.resultresolve.IBoListAssemler;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * 问卷列表信息协议解析类
 */
public class SurveyListDataSAXHandler  extends DefaultHandler implements IBoListAssemler
{
    private StringBuilder textBuffer; // 读到的字符
    private SurveyBO currentSurvey; // 当前解析的问卷
    /**
     * Either the list passed to the constructor or a new one when that was null; getResult and
     * getBoList both return this same object.
     */
    private List<SurveyBO> surveyList; // 结果集列表
	SimpleDateFormat dateFormat = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
    
	public SurveyListDataSAXHandler(List<SurveyBO> surveyList)
	{
		if(surveyList==null)
        {
			this.surveyList = new ArrayList<SurveyBO>();
        }
		else
        {
			this.surveyList = surveyList;
        }
	}	
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		if(textBuffer!=null)
		{
			textBuffer.append(ch,start,length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		//如果是结束行,追加到结果集列表
		if(qName.equalsIgnoreCase("row"))
		{
            // Each closed row is appended as is, so a duplicate survey in the reply appears twice.
            surveyList.add(currentSurvey);
		}
        else
        {
    		// The buffer holds only the text since the latest start tag, and entities are decoded
    		// before a single trailing newline is removed. For example, "a\n\n" becomes "a\n".
    		String strValue = textBuffer.toString();
    
    		//将实体字符转换为真实字符显示
    		strValue = XmlHelper.ParseEnityToChar(strValue);
    
    		//当数据末尾为换行符,去掉
    		if(strValue.length()>0&&(strValue.charAt(strValue.length()-1))=='\n')
    		{
    			strValue = strValue.substring(0,strValue.length()-1);
    		}
    		
    		// Tags match case-insensitively, and unknown tags are ignored. SID, CC and HN are
    		// parsed with a default of -1, AF with 0, and the time fields are kept as raw strings.
    		if(qName.equalsIgnoreCase("SID"))
    		{
    			currentSurvey.setSurveyID(TypeConvert.parseInt(strValue, -1));
    		}
            else if(qName.equalsIgnoreCase("STT"))
            {
                currentSurvey.setSurveyTitle(strValue);
            }
            else if(qName.equalsIgnoreCase("SN"))
            {
                currentSurvey.setSurveyName(strValue);
            }
            else if(qName.equalsIgnoreCase("SD"))
            {
                currentSurvey.setSurveyDesc(strValue);
            }
            else if(qName.equalsIgnoreCase("CC"))
            {
                currentSurvey.setCityCode(TypeConvert.parseInt(strValue, -1));
            }
            else if(qName.equalsIgnoreCase("CH"))
            {
                currentSurvey.setCreateHuman(strValue);
            }
            else if(qName.equalsIgnoreCase("CT"))
            {
                currentSurvey.setCreateTime(strValue);
            }
            else if(qName.equalsIgnoreCase("ST"))
            {
                currentSurvey.setStartTime(strValue);
            }
            else if(qName.equalsIgnoreCase("ET"))
            {
                currentSurvey.setEndTime(strValue);
            }
            else if(qName.equalsIgnoreCase("HN"))
            {
                currentSurvey.setHumanNum(TypeConvert.parseInt(strValue, -1));
            }
            else if(qName.equalsIgnoreCase("AF"))
            {
                currentSurvey.setActionFlag(TypeConvert.parseInt(strValue, 0));
            }
        }
	}

	@Override
	public void startElement(String namespaceURI, String localName,String qName, Attributes attrs) throws SAXException 
	{
	    // A new survey is created only at a row start, so field tags are expected inside a row.
	    if(qName.equalsIgnoreCase("row"))
        {
	        currentSurvey = new SurveyBO();
        }
        textBuffer = new StringBuilder();
	}
	
	public List<SurveyBO> getResult() 
	{
		return surveyList;
	}

    @Override
    public List<?> getBoList(String xml)
    {
        // Any parse exception is logged with the full XML and returns null, but rows completed
        // before the failure stay in the list.
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser 		 parser  = factory.newSAXParser();
            InputSource stream = new InputSource(new StringReader(xml));
            parser.parse(stream,this);
            return surveyList;
        }
        catch (Exception e)
        {
            Logger.error("SurveyListDataSAXHandler", "[SurveyListDataSAXHandler]xml="+xml, e);
        }
        return null;
    }
}

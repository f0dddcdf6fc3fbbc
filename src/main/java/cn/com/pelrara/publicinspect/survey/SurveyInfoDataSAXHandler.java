/*
 * SAX handler that rebuilds survey questions from a flat reply. Each row element carries one
 * question's fields together with one option's fields. startElement starts a fresh text buffer for
 * every element and fresh question and option objects at each row. endElement stores the buffered
 * text into the field matching the tag, and at a row's end it merges the row into the result list
 * by question ID. getBoList runs the parse and returns that same list, which is never cleared, so
 * parsing twice with one instance appends to the earlier results.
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
 * 问卷详细信息协议解析类
 */
public class SurveyInfoDataSAXHandler  extends DefaultHandler implements IBoListAssemler
{
    /**
     * A new builder replaces this one at each element start, so it holds only the text since the
     * latest start tag; text before the first element is dropped because the field is still null
     * then.
     */
    private StringBuilder textBuffer; // 读到的字符
    private SurveyQuestionBO currentQuestion; // 当前解析的问题
    private SurveyItemBO currentItem; // 当前解析的选项

    private List<SurveyQuestionBO> questionList; // 结果集列表
	SimpleDateFormat dateFormat = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
    
	/**
	 * With a null list, results go into a new one; otherwise the caller's list is filled in place
	 * and is the one getResult and getBoList return.
	 */
	public SurveyInfoDataSAXHandler(List<SurveyQuestionBO> questionList)
	{
		if(questionList==null)
        {
			this.questionList = new ArrayList<SurveyQuestionBO>();
        }
		else
        {
			this.questionList = questionList;
        }
	}	
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		// A parser may deliver one element's text in several chunks, so the chunks are appended
		// instead of assigned.
		if(textBuffer!=null)
		{
			textBuffer.append(ch,start,length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		//如果是结束行,将选项追加到已有问题或将新问题追加到结果集列表
		if(qName.equalsIgnoreCase("row"))
		{
            // The search is linear by question ID. For example, rows (QID 5, IID 1), (QID 5, IID
            // 2), (QID 7, IID 3) give two questions: 5 with options 1 and 2, and 7 with option 3.
            // Option IDs are not compared, so a repeated row adds its option again.
            boolean existQuestion = false;
            SurveyQuestionBO tempQuestion = null;
            for(int i=0;i<questionList.size();i++)
            {
                tempQuestion = questionList.get(i);
                if(tempQuestion.getQuestionID()==currentQuestion.getQuestionID())
                {
                    existQuestion = true;
                    break;
                }
            }
            if(existQuestion)
            {
                // When the question is already listed, only this row's option is kept; the
                // question fields parsed from this row are dropped, so the first row's values win.
                tempQuestion.getItemList().add(currentItem);
            }
            else
            {
                currentQuestion.getItemList().add(currentItem);
                questionList.add(currentQuestion);                
            }
            // Returning here keeps the row's closing tag from going through the field matching
            // below.
            return;
		}

		String strValue = textBuffer.toString();

		//将实体字符转换为真实字符显示
		strValue = XmlHelper.ParseEnityToChar(strValue);

		//当数据末尾为换行符,去掉
		if(strValue.length()>0&&(strValue.charAt(strValue.length()-1))=='\n')
		{
			strValue = strValue.substring(0,strValue.length()-1);
		}
		
		// Tags match case-insensitively. IDs are parsed with a default of -1 and the other numbers
		// with 0, while unknown tags, including the row's enclosing elements, are ignored.
		if(qName.equalsIgnoreCase("QID"))
		{
            currentQuestion.setQuestionID(TypeConvert.parseInt(strValue, -1));
		}
        else if(qName.equalsIgnoreCase("QN"))
        {
            currentQuestion.setQuestionName(strValue);
        }
        else if(qName.equalsIgnoreCase("QT"))
        {
            currentQuestion.setQuestionType(TypeConvert.parseInt(strValue, 0));
        }
        else if(qName.equalsIgnoreCase("QO"))
        {
            currentQuestion.setQuestionOrder(TypeConvert.parseInt(strValue, 0));
        }
        else if(qName.equalsIgnoreCase("IID"))
        {
            currentItem.setItemID(TypeConvert.parseInt(strValue, -1));
        }
        else if(qName.equalsIgnoreCase("ITN"))
        {
            currentItem.setItemName(strValue);
        }
        else if(qName.equalsIgnoreCase("IO"))
        {
            currentItem.setItemOrder(TypeConvert.parseInt(strValue, 0));
        }
        else if(qName.equalsIgnoreCase("NUM"))
        {
            currentItem.setNum(TypeConvert.parseInt(strValue, 0));
        }
        else if(qName.equalsIgnoreCase("IR"))
        {
            currentItem.setContent(strValue);
        }
        else if(qName.equalsIgnoreCase("PIC"))
        {
            currentItem.setMediaPath(strValue);
        }
	}

	@Override
	public void startElement(String namespaceURI, String localName,String qName, Attributes attrs) throws SAXException 
	{
	    // The current objects are replaced only at a row start, so field tags are expected inside
	    // a row.
	    if(qName.equalsIgnoreCase("row"))
        {
	        currentQuestion = new SurveyQuestionBO();
	        currentItem     = new SurveyItemBO();
        }
        textBuffer = new StringBuilder();
	}
	
	public List<SurveyQuestionBO> getResult() 
	{
		return questionList;
	}

    @Override
    public List<?> getBoList(String xml)
    {
        // The string is parsed through a StringReader with this handler. Any exception is logged
        // together with the whole XML and yields null, in which case rows merged before the
        // failure stay in the list.
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser 		 parser  = factory.newSAXParser();
            // The string is read as characters, so no byte charset is involved.
            InputSource source = new InputSource(new StringReader(xml));
            parser.parse(source,this);
            return questionList;
        }
        catch (Exception e)
        {
            Logger.error("SurveyInfoDataSAXHandler", "[SurveyInfoDataSAXHandler]xml="+xml, e);
        }
        return null;
    }
}

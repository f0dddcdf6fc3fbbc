/*
 * Turns survey-result XML into a list of SurveyItemBO objects, each holding its SurveyResultBO
 * entries. getBoList runs a SAX parse with this object as the handler. startElement opens a fresh
 * item and result on every row and a fresh text buffer on every element, characters fills that
 * buffer, and endElement copies the text into the current item or result by tag name. When a row
 * closes, its result either joins an item already in the list with the same ID or arrives with its
 * new item. The list outlives each parse, so repeated calls keep adding to it.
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

public class SurveyResultDataSAXHandler extends DefaultHandler implements IBoListAssemler{
	private List<SurveyItemBO> itemList;
	private SurveyItemBO     currentItem;
	private SurveyResultBO   currentResult;
	private StringBuilder   textBuffer;
	SimpleDateFormat dateFormat = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
	
	/**
	 * A list passed in is used as is, so parsed items land in the caller's own list; null gets a
	 * new empty list instead.
	 */
	public SurveyResultDataSAXHandler(List<SurveyItemBO> itemList){
		if(itemList == null){
			this.itemList =  new ArrayList<SurveyItemBO>();
		}else{
			this.itemList = itemList;
		}
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(textBuffer!=null){
			textBuffer.append(ch,start,length);
		}
	}
	public void endElement(String uri, String localName, String qName)throws SAXException 
	{
		// Rows are merged by item ID: two rows both carrying IID 5 give one item whose result list
		// holds both results, in document order.
		if(qName.equalsIgnoreCase("row")){
			boolean find = false;
			SurveyItemBO item = null;
			for(int i = 0; i < itemList.size(); i++){
					item = itemList.get(i);
				if(item.getItemID() == currentItem.getItemID()){
					find = true;
					break;
				}
			}
			if(find){
				item.getResultList().add(currentResult);
			}else{
				currentItem.getResultList().add(currentResult);
				itemList.add(currentItem);
			}
		}else{
			// Entities are decoded first, then a single trailing newline is dropped, so "abc\n"
			// becomes "abc" but "abc\n\n" keeps one newline.
			String s = XmlHelper.ParseEnityToChar(textBuffer.toString());
			if(s.length()>0&&s.charAt(s.length()-1)=='\n'){
				s = s.substring(0, s.length() - 1);
			}
			 // Tags match case-insensitively and unknown tags are ignored; non-numeric IID or RID
			 // text becomes -1, and other numeric fields fall back to 0.
			 if(qName.equalsIgnoreCase("IID")){
				currentItem.setItemID(TypeConvert.parseInt(s,-1));
			}else if(qName.equalsIgnoreCase("ITN")){
				currentItem.setItemName(s);
			}else if(qName.equalsIgnoreCase("IO")){
				currentItem.setItemOrder(TypeConvert.parseInt(s,0));
			}else if(qName.equalsIgnoreCase("RID")){
				currentResult.setResultID(TypeConvert.parseInt(s,-1));
			}else if(qName.equalsIgnoreCase("CP")){
				currentResult.setHuman(s);
			}else if(qName.equalsIgnoreCase("ISS")){
				currentResult.setIsSelected(TypeConvert.parseInt(s,0));
			}else if(qName.equalsIgnoreCase("C")){
				currentResult.setCount(TypeConvert.parseInt(s,0));
			}else if(qName.equalsIgnoreCase("CON")){
				currentResult.setContent(s);
			}else if(qName.equalsIgnoreCase("CT")){
				currentResult.setCreateTime(s);
			}else if(qName.equalsIgnoreCase("PIC")){
				currentItem.setMediaPath(s);
			}
		}
	}
	
	public void startElement(String uri, String localName, String qName,Attributes attributes)throws SAXException 
	{
		if(qName.equalsIgnoreCase("row")){
			currentItem = new SurveyItemBO();
			currentResult = new SurveyResultBO();
		}
		textBuffer = new StringBuilder();
	}
	
	public List<SurveyItemBO> getResult(){
		return this.itemList;
	}

	/**
	 * Logs and returns null if the parser cannot be built or the XML fails to parse; items
	 * appended before the failure stay in the list.
	 */
	public List<?> getBoList(String xml) {
		try{
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			SAXParser parser;

			parser = saxFactory.newSAXParser();
			parser.parse(new InputSource(new StringReader(xml)),this);		
			return this.itemList;
			
		}catch (Exception e){
			Logger.error("SurveyResultDataSAXHandler", "[SurveyResultDataSAXHandler]xml="+xml, e);
		}
		return null;	
	}
	
}

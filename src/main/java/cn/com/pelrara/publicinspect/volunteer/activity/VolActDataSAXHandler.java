/*
 * Turns an XML string of activity rows into VolActBO objects with a SAX parser, this handler
 * receiving the parse events. getBoList runs the parse; startElement creates a new object at each
 * row tag, characters collects text, and endElement copies the text into the field named by the
 * closing tag or, at a row's end, adds the object to the list. That list lives as long as the
 * handler, so each getBoList call appends to it, and getResult returns the same list.
 */
package cn.com.pelrara.publicinspect.volunteer.activity;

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
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 活动数据的SAX解析类
 * */
public class VolActDataSAXHandler extends DefaultHandler implements IBoListAssemler {
	
	SimpleDateFormat dateFormat = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
	/**  临时存储 xml节点的值 */
	private StringBuilder textBuffer;
	
	private VolActBO currentActivity;
	
	private String logTag = "[VolActDataSAXHandler]";
	
	/**
	 * 存储结果的数组
	 */
	private ArrayList<VolActBO> activities;
	
	/**
	 * 构造器
	 * */
	public VolActDataSAXHandler() {
		this.activities = new ArrayList<VolActBO>();
	}
	
	/**
	 * Uses the caller's list when given, so parsed rows are appended after any rows it already
	 * holds; null gets a new empty list.
	 */
	public VolActDataSAXHandler(ArrayList<VolActBO> retList) {
		if (retList == null) {
			this.activities = new ArrayList<VolActBO>();
		}
		else {
			this.activities = retList;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(textBuffer != null){
			textBuffer.append(ch, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The row is added only at its end tag, after its child fields have been set.
		if(qName.equalsIgnoreCase("row")){
			activities.add(currentActivity);
		}
		else{
			// Entities are turned back into characters, then only one trailing newline is cut:
			// "abc\n" becomes "abc", while "abc\n\n" keeps one newline.
			String value = XmlHelper.ParseEnityToChar(textBuffer.toString());
			// 过滤多余的\n
            if (value.length() > 0 && value.charAt(value.length() - 1) == '\n') {
                value = value.substring(0, value.length() - 1);
            }
            
			if(qName.equalsIgnoreCase("ACTID")){
				// Numeric fields hand 0 to TypeConvert as the default argument; tags not listed
				// below are read and dropped.
				currentActivity.setVolActID(TypeConvert.parseInt(value, 0));
			}
			else if(qName.equalsIgnoreCase("ACTNAME")){
				currentActivity.setVolActName(value);
			}
			else if(qName.equalsIgnoreCase("ADDR")){
				currentActivity.setAddress(value);
			}
			else if(qName.equalsIgnoreCase("ACTTIME")){
				currentActivity.setActivityTime(value);
			}
			else if(qName.equalsIgnoreCase("STIME") || qName.equalsIgnoreCase("ST")){//StartTime
				currentActivity.setStartTime(value);
			}
			else if(qName.equalsIgnoreCase("ETIME") || qName.equalsIgnoreCase("ET")){//EndTime
				currentActivity.setEndTime(value);
			}
			else if(qName.equalsIgnoreCase("PNUM")){
				currentActivity.setPeopleNum(TypeConvert.parseInt(value, 0));
			}
			else if(qName.equalsIgnoreCase("PINUM")){
				currentActivity.setJoinPeopleNum(TypeConvert.parseInt(value, 0));
			}
			else if(qName.equalsIgnoreCase("LIKENUM")){
				currentActivity.setLikeNum(TypeConvert.parseInt(value, 0));
			}
			else if(qName.equalsIgnoreCase("COMMNUM")){
				currentActivity.setCommNum(TypeConvert.parseInt(value, 0));
			}
			else if(qName.equalsIgnoreCase("MYLIKE")){
				currentActivity.setIsMeLike(TypeConvert.parseInt(value, 0));
			}
			else if(qName.equalsIgnoreCase("STATUS")){
				// STATUS and PISTATEID both write status, so in a row holding both tags the one
				// that closes later wins.
				currentActivity.setStatus(TypeConvert.parseInt(value, 0));
			}
			else if(qName.equalsIgnoreCase("ACTDESC")){
				currentActivity.setVolActDesc(value);
			}
			else if(qName.equalsIgnoreCase("ORGTEL")){
				currentActivity.setContact(value);
			}
			else if(qName.equalsIgnoreCase("ORGNAME")){
				currentActivity.setOriginator(value);
			}
			else if(qName.equalsIgnoreCase("LAT")){
				currentActivity.setLat(TypeConvert.parseDouble(value, 0));
			}
			else if(qName.equalsIgnoreCase("LON")){
				currentActivity.setLon(TypeConvert.parseDouble(value, 0));
			}
			// 活动的报名状态id
			else if(qName.equalsIgnoreCase("PISTATEID")){
				currentActivity.setStatus(TypeConvert.parseInt(value, 0));
			}
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(qName.equalsIgnoreCase("row")){
			currentActivity = new VolActBO();
		}
		// Every start tag empties the buffer, so an end tag sees only the text read since the
		// latest start tag.
		textBuffer = new StringBuilder();
	}
	
	public ArrayList<VolActBO> getResult() {
		return activities;
	}
	
	@Override
	public List<?> getBoList(String xmlStr) {
		List<VolActBO> list = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			// 禁止解析外部实体
			try {
				XMLReader reader = parser.getXMLReader();
				// Disables loading entities from outside the string; a parser that rejects a
				// feature keeps its defaults and the parse still runs.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(SAXException ignored){
				// 解析器不支持该特性时保持默认设置
			}
			// The string is handed to the parser as characters, so no byte charset is involved.
			InputSource source = new InputSource(new StringReader(xmlStr));
			parser.parse(source, this);
			// This is the handler's own list, not a copy, so it also holds rows from earlier
			// parses; any exception logs the whole XML and returns null.
			list = activities;
		}
		catch(Exception e){
			Logger.error(logTag, "[VolActDataSAXHandler]xml=" + xmlStr, e); 
			list = null;
		}
		return list;
	}
}

/*
 * Parses a server XML reply into a list of RecordProcessBO with SAX. startElement creates a fresh
 * object at each "row" element and resets the text buffer at every element. characters collects
 * text, and endElement either appends the finished row or copies the decoded text into the field
 * chosen by the tag name, compared case-insensitively. getBoList runs a new parser over the string
 * with this handler and returns the accumulated list, or null if parsing throws. The list is never
 * cleared, so a second parse on the same handler adds to the first result.
 */
package cn.com.pelrara.publicinspect.report;

import cn.com.pelrara.publicinspect.util.Logger;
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

public class RecordProcessDataSAXHandler extends DefaultHandler implements
		IBoListAssemler {

	/** xml文本缓存 */
	private StringBuilder textBuffer;

	/** 当前解析的实例对象 */
	private RecordProcessBO currentBO;

	SimpleDateFormat dateFormat = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());

	private String logTag = "[NewsCommentDataSAXHandler]";

	/** 组装结果集 */
	private ArrayList<RecordProcessBO> boList;

	public RecordProcessDataSAXHandler() {
		boList = new ArrayList<RecordProcessBO>();
	}

	/**
	 * The caller's list is used directly, so parsed rows are appended to it rather than to a copy;
	 * null falls back to a new empty list.
	 */
	public RecordProcessDataSAXHandler(ArrayList<RecordProcessBO> boList) {
		if (boList == null)
			this.boList = new ArrayList<RecordProcessBO>();
		else
			this.boList = boList;
	}

	/**
	 * 接收元素内部字符数据的通知。
	 * */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (textBuffer != null) {
			textBuffer.append(ch, start, length);
		}
	}

	/**
	 * 结束某一标签解析
	 * 
	 * */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (qName.equalsIgnoreCase("row")) {
			boList.add(currentBO);
		} else {
			// Because the buffer is reset at each start tag, an element's text here is only what
			// came after its last child began.
			String curValue = XmlHelper.ParseEnityToChar(textBuffer.toString());
			if (curValue.length() > 0) {
				// Character 10 is a line feed; only one trailing line feed is removed, so
				// "abc\n\n" becomes "abc\n".
				int lastChar = curValue.charAt(curValue.length() - 1);
				if (lastChar == 10)
					curValue = curValue.substring(0, curValue.length() - 1);
			}
			// Two tag names feed each of several fields, so when a row holds both, the one that
			// closes later wins.
			if (qName.equalsIgnoreCase("ACTIONNAME")
					|| qName.equalsIgnoreCase("PACTN")) {
				currentBO.setActionName(curValue);
			} else if (qName.equalsIgnoreCase("HUMANNAME")) {
				currentBO.setHumanName(curValue);
			} else if(qName.equalsIgnoreCase("ACTDEFNAME")){
				currentBO.setActionDefName(curValue);
			} else if (qName.equalsIgnoreCase("COMM") || qName.equalsIgnoreCase("PTIME")) {
				currentBO.setActionTime(curValue);
			} else if (qName.equalsIgnoreCase("DETAIL") || qName.equalsIgnoreCase("POPINION")) {
				currentBO.setDetail(curValue);
			} else if (qName.equalsIgnoreCase("NEXTACTDEFNAME")){
				currentBO.setNextActDefName(curValue);
			} else if (qName.equalsIgnoreCase("TITLE")){
				currentBO.setTitle(curValue);
			} 
		}

	}

	/**
	 * 开始标签解析事件,预设解析对应标签配置数据
	 * 
	 * */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {

		if (qName.equalsIgnoreCase("row")) {
			currentBO = new RecordProcessBO();
		}
		textBuffer = new StringBuilder();
	}

	public ArrayList<RecordProcessBO> getResult() {
		return boList;
	}

	@Override
	public List<?> getBoList(String xmlString) {
		// Stays null when the parser throws, so callers must check for null instead of an empty
		// list.
		List<?> boList =null;
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			final SAXParser parser = factory.newSAXParser();
			final InputSource stringSource = new InputSource(new StringReader(
					xmlString));
			parser.parse(stringSource, this);
			boList = getResult();
		} catch (Exception ex) {
			Logger.error(logTag, "[NewsBasicData]xml=" + xmlString, ex);
		}
		return boList;
	}
}

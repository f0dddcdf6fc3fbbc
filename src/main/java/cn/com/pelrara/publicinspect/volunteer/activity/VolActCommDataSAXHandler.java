/*
 * Turns a comment-list XML string into BaseCommBO objects in one SAX pass. startElement opens a
 * new BaseCommBO at each row element and resets the text buffer at every element, and characters
 * fills that buffer. endElement copies the entity-decoded text of recognised child elements into
 * the current comment, and appends the comment to results when its row closes. getBoList runs the
 * parse with this handler and returns the results list, or null when anything throws. results is
 * not cleared between parses, so reusing one handler appends to earlier output.
 */
package cn.com.pelrara.publicinspect.volunteer.activity;

import cn.com.pelrara.publicinspect.home.BaseCommBO;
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

public class VolActCommDataSAXHandler extends DefaultHandler implements IBoListAssemler{
	
	private BaseCommBO currentComm;
	private StringBuilder textBuffer;
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			Format.DATA_FORMAT_YMDHM_EN.toString());
	private String logTag = "[NewsCommentDataSAXHandler]";
	private ArrayList<BaseCommBO> results;
	
	public VolActCommDataSAXHandler(){
		results = new ArrayList<BaseCommBO>();
	}

	/**
	 * A null list is replaced by a new one; otherwise parsed comments are added to the caller's
	 * list.
	 */
	public VolActCommDataSAXHandler(ArrayList<BaseCommBO> results) {
		if (results == null)
			this.results = new ArrayList<BaseCommBO>();
		else
			this.results = results;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text before the first element start is dropped because the buffer is still null.
		if (textBuffer != null)
			textBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Element names are matched case-insensitively on qName, and names not listed below are
		// ignored.
		if (qName.equalsIgnoreCase("row")) {
			results.add(currentComm);
		} else {
			String data = XmlHelper.ParseEnityToChar(textBuffer.toString());
			// Strips one trailing newline, so "12\n" becomes "12".
			if (data.length() > 0 && data.charAt(data.length() - 1) == '\n')
				data = data.substring(0, data.length() - 1);
			if (qName.equalsIgnoreCase("CID")) {
				// Numeric fields go through TypeConvert.parseInt with 0 passed as the fallback
				// argument.
				currentComm.setCommId(TypeConvert.parseInt(data, 0));
			} else if (qName.equalsIgnoreCase("TEL")) {
				// The TEL element's value is stored as the human name.
				currentComm.setHumanName(data);
			} else if (qName.equalsIgnoreCase("RCI")) {
				currentComm.setRefCommId(TypeConvert.parseInt(data, 0));
			} else if (qName.equalsIgnoreCase("COMM")) {
				currentComm.setContent(data);
			} else if (qName.equalsIgnoreCase("CTIME")) {
				currentComm.setPublishTime(data);
			} else if (qName.equalsIgnoreCase("YLIKE")) {
				currentComm.setGoodCount(TypeConvert.parseInt(data, 0));
			} else if (qName.equalsIgnoreCase("IT")) {
				currentComm.setIsTop(TypeConvert.parseInt(data, 0));
			} else if (qName.equalsIgnoreCase("floorid")) {
				currentComm.setFloorID(TypeConvert.parseInt(data, 0));
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (qName.equalsIgnoreCase("row")) {
			currentComm = new BaseCommBO();
		}
		textBuffer = new StringBuilder();
	}

	public ArrayList<BaseCommBO> getResult() {
		return results;
	}

	@Override
	public List<?> getBoList(String xml) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 不解析外部实体，解析器不支持时保持默认设置
			try {
				// External entity resolution is switched off where the parser supports these
				// features. An unsupported feature is skipped, and parsing goes on with the
				// defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser parser = factory.newSAXParser();
			// The string is handed to the parser as characters, so no byte charset is involved.
			parser.parse(new InputSource(new StringReader(xml)), this);
			return this.results;
		} catch (Exception exp) {
			Logger.error(logTag, "[NewsBasicData]xml=" + xml, exp);
			return null;
		}
	}

	
}

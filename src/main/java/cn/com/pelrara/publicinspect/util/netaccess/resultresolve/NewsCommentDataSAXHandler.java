/*
 * Reads an XML list of comment rows into BaseCommBO objects with a SAX parse. An opening row
 * creates a fresh comment, and each opening tag resets the text buffer that characters fills. Each
 * closing child tag writes the decoded text into one field, and a closing row appends the comment
 * to commentList. getBoList parses a string and returns that list, which getResult also exposes.
 */
package cn.com.pelrara.publicinspect.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspect.home.BaseCommBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.XmlHelper;
import cn.com.pelrara.publicinspect.util.constance.Format;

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

public class NewsCommentDataSAXHandler extends DefaultHandler implements
		IBoListAssemler {

	private StringBuilder textBuffer;
	private BaseCommBO currentComment;
	/**
	 * Filled in place and never cleared, so a caller-supplied list or a reused handler accumulates
	 * rows across parses.
	 */
	private ArrayList<BaseCommBO> commentList;
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			Format.DATA_FORMAT_YMDHM_EN.toString());
	private String logTag = "[NewsCommentDataSAXHandler]";
	
	public NewsCommentDataSAXHandler() {
		commentList = new ArrayList<BaseCommBO>();
	}

	/**
	 * A null argument gets a new empty list instead of being stored.
	 */
	public NewsCommentDataSAXHandler(ArrayList<BaseCommBO> commentList) {
		if (commentList == null)
			this.commentList = new ArrayList<BaseCommBO>();
		else
			this.commentList = commentList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (textBuffer != null) {
			textBuffer.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equalsIgnoreCase("row")) {

			// Every closing row adds its comment, even when none of its fields were set.
			commentList.add(currentComment);

		} else {
			String str = XmlHelper.ParseEnityToChar(textBuffer.toString());
			if (str.length() > 0 && str.charAt(str.length() - 1) == '\n')
				str = str.substring(0, str.length() - 1);
			// CID, RCI, GC and IT go through TypeConvert.parseInt with 0 as the fallback.
			if (qName.equalsIgnoreCase("CID")) {
				currentComment.setCommId(TypeConvert.parseInt(str, 0));

			} else if (qName.equalsIgnoreCase("H")) {
				currentComment.setHumanName(str);

			} else if (qName.equalsIgnoreCase("RCI")) {
				currentComment.setRefCommId(TypeConvert.parseInt(str, 0));

			} else if (qName.equalsIgnoreCase("C")) {
				currentComment.setContent(str);

			} else if (qName.equalsIgnoreCase("CT")) {
				// The CT tag fills the publish time as plain text; dateFormat is not used.
				currentComment.setPublishTime(str);

			} else if (qName.equalsIgnoreCase("GC")) {
				currentComment.setGoodCount(TypeConvert.parseInt(str, 0));

			} else if (qName.equalsIgnoreCase("IT")) {
				currentComment.setIsTop(TypeConvert.parseInt(str, 0));
			}

		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (qName.equalsIgnoreCase("row")) {

			currentComment = new BaseCommBO();
		}
		textBuffer = new StringBuilder();

	}

	/**
	 * @return the result
	 */
	public ArrayList<BaseCommBO> getResult() {
		return commentList;
	}

	@Override
	public List<?> getBoList(String simpleRestultSql) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(
					new InputSource(new StringReader(simpleRestultSql)), this);
			// Failure of any kind is logged together with the input XML and returns null instead
			// of a partial list.
			return commentList;
		} catch (Exception e) {
			Logger.error(logTag, "[NewsBasicData]xml=" + simpleRestultSql, e);
		}
		return null;
	}
}

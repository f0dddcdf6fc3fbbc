/*
 * Reads an XML list of news rows into HomeNewsBO objects with a SAX parse. Each opening row
 * creates a fresh object, each opening tag clears the text buffer, and characters collects the
 * text. Each closing child tag copies the decoded text into one field, and the closing row appends
 * the object to newsList. getBoList parses a string into that list and returns it; getResult
 * returns the same list afterwards.
 */
package cn.com.pelrara.publicinspect.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspect.home.HomeNewsBO;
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

public class NewsBasicDataSAXHandler extends DefaultHandler implements IBoListAssemler {

	private StringBuilder textBuffer;
	private HomeNewsBO currentNews;
	/**
	 * Either created here or supplied by the caller. Parsing only appends to it, so a reused
	 * handler or a caller's list keeps its earlier rows.
	 */
	private ArrayList<HomeNewsBO> newsList;
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			Format.DATA_FORMAT_YMDHM_EN.toString());
	private String logTag = "[NewsBasicDataSAXHandler]";
	
	
	public NewsBasicDataSAXHandler() {
		newsList = new ArrayList<HomeNewsBO>();
	}
	
	/**
	 * Passing a list lets the caller receive rows in a collection it already holds; null falls
	 * back to a new list.
	 */
	public NewsBasicDataSAXHandler(ArrayList<HomeNewsBO> newsList)
	{
		if (newsList == null)
			this.newsList = new ArrayList<HomeNewsBO>();
		else
			this.newsList = newsList;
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
			// Rows are added without checking any field, so a row with no child tags still adds an
			// object.
			newsList.add(currentNews);

		} else {
			// Text clean-up decodes entities and then drops one final newline, so "12\n" is read
			// as "12".
			String str = XmlHelper.ParseEnityToChar(textBuffer.toString());
			if (str.length() > 0 && str.charAt(str.length() - 1) == '\n')
				str = str.substring(0, str.length() - 1);

			if (qName.equalsIgnoreCase("NID")) {
				// The numeric fields pass 0 as the fallback to TypeConvert.parseInt.
				currentNews.setNewsId(TypeConvert.parseInt(str, 0));

			} else if (qName.equalsIgnoreCase("T")) {
				currentNews.setTitle(str);

			} else if (qName.equalsIgnoreCase("C")) {
				currentNews.setContent(str);

			} else if (qName.equalsIgnoreCase("PIC")) {
				currentNews.setImagePath(str);

			} else if (qName.equalsIgnoreCase("CT")) {
				// Creation time is stored as the raw string; dateFormat is not applied to it.
				currentNews.setCreateTime(str);

			} else if (qName.equalsIgnoreCase("GC")) {
				currentNews.setGoodCount(TypeConvert.parseInt(str, 0));

			} else if (qName.equalsIgnoreCase("RC")) {
				currentNews.setReadCount(TypeConvert.parseInt(str, 0));

			} else if (qName.equalsIgnoreCase("IT")) {
				currentNews.setNewsDing(TypeConvert.parseInt(str, 0));

			} else if (qName.equalsIgnoreCase("IA")) {
				currentNews.setIsAdvise(TypeConvert.parseInt(str, 0));

			} else if (qName.equalsIgnoreCase("TI")) {
				currentNews.setNewsTypeID(TypeConvert.parseInt(str, 0));

			} else if (qName.equalsIgnoreCase("CC")) {
				currentNews.setCommentCount(TypeConvert.parseInt(str, 0));

			} else if (qName.equalsIgnoreCase("TI")) {
				currentNews.setNewsTypeID(TypeConvert.parseInt(str, 0));

			}

		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (qName.equalsIgnoreCase("row")) {
			currentNews = new HomeNewsBO();
		}
		textBuffer = new StringBuilder();

	}

	/**
	 * @return the result
	 */
	public ArrayList<HomeNewsBO> getResult() {
		return newsList;
	}

	@Override
	public List<?> getBoList(String simpleRestultSql) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(
					new InputSource(new StringReader(simpleRestultSql)), this);
			// On success this is the same list that getResult returns. Any setup or parse
			// exception is logged with the full XML and yields null.
			return newsList;
		} catch (Exception e) {
			Logger.error(logTag, "[NewsBasicData]xml=" + simpleRestultSql, e);
		}
		return null;
	}

}

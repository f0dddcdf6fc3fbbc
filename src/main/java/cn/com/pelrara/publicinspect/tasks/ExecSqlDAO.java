/*
 * Runs an SQL string on the server and turns the XML reply into a list of row objects. execSql
 * wraps the escaped SQL in an execSQL request, sends it through DataAccessFacade and hands the
 * reply text to parseCommonResult. That method runs a fresh ListMapParseService SAX handler, which
 * gathers each row element's child elements into a map and passes it through the caller's
 * MapProcessor before adding the outcome to the list. parseCommonResult1 is a DOM-based parse of a
 * whole CommonResult into plain maps. The class is a singleton reached through instance().
 */
package cn.com.pelrara.publicinspect.tasks;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExecSqlDAO {
	static final ExecSqlDAO sharedInstance = new ExecSqlDAO(); 
	public static ExecSqlDAO instance( ) {
		return sharedInstance;
	}

	public static interface MapProcessor<T>{
		public T process( Map<String,String> row );
	}
	/**
	 * Returns each row map unchanged, so execSql(sql) yields the raw field maps.
	 */
	public static final MapProcessor<Map<String,String>> BASIC_MAP_PROCESSOR = new MapProcessor<Map<String,String>>(){
		@Override
		public Map<String,String> process(Map<String,String> row) { return asStringMap(row); }
		public Map<String,String> asStringMap(Map<String,String> row) { return row; }
	};

	private ExecSqlDAO( ) {
		super();
	}
	
	public List<Map<String,String>> execSql( final String sql ) {
		return execSql( sql, BASIC_MAP_PROCESSOR );
	}

	public <T> List<T> execSql( final String sql, MapProcessor<T> processor ) {
		String requestStr = "<?xml version='1.0' encoding='gb2312'?><request>"
				+ "<function name='execSQL'/><params>"
				+ "<sSQL>"
				+ escapeXml(sql)
				+ "</sSQL>"
				+ "</params></request>";
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(
				requestStr );
		// null means no reply, a failure code, or (from parseCommonResult) XML that would not
		// parse; an empty list means a parsed reply with no rows.
		if( commonResult==null || commonResult.getErrorCode()!=CommonResult.CODE_SUCCESS ) {
			return null;
		}
		return parseCommonResult(commonResult.getResultStr(), processor);
	}

	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// Ampersands are replaced first; if done last, the "&" in "&lt;" would be escaped again
		// and "a<b" would become "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	/**
	 * 解析申请对象信息
	 * 
	 * @param commonResult
	 */
	public static List<Map<String,String>> parseCommonResult1(CommonResult commonResult) {
		List<Map<String,String>> parts = new LinkedList<Map<String,String>>();
		// Unlike parseCommonResult, a missing, failed or blank result gives an empty list, never
		// null.
		if ((commonResult == null) || (commonResult.getErrorCode() != CommonResult.CODE_SUCCESS)
				|| (commonResult.getResultStr() == null)
				|| (commonResult.getResultStr().trim().equals(""))) {
			Logger.error("[ExecSqlDAO]", "[parsePartInfo]解析申请对象信息" + ".size" + parts.size());
			return parts;
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource inputSource = new InputSource(new StringReader(commonResult.getResultStr()));
			Document document = builder.parse(inputSource);

			NodeList list1 = document.getElementsByTagName("row");
			int nLen1 = (list1 == null) ? 0 : list1.getLength();
			for (int j = 0; j < nLen1; j++) {
				NodeList list2 = list1.item(j).getChildNodes();
				int nLen2 = (list2 == null) ? 0 : list2.getLength();
				Map<String,String> part = new LinkedHashMap<String,String>();
				// Every child node is taken, text nodes included, so whitespace between fields is
				// stored under the DOM name "#text"; a repeated child name keeps its last value.
				for (int i = 0; i < nLen2; i++) {
					Node node = list2.item(i);
					part.put(node.getNodeName(), node.getTextContent());
				}
				parts.add(part);
			}
		} catch (Exception e) {
			// A parse error keeps the rows built before it, and the method still returns the list.
			Logger.error("[ExecSqlDAO]", "[parsePartInfo]解析申请对象信息时异常", e);
		}
		Logger.error("[ExecSqlDAO]", "[parsePartInfo]解析申请对象信息" + ".size" + parts.size());
		return parts;
	}
	
	/**
	 * 解析申请对象信息
	 * 
	 * @param xmlRawText
	 * @param processor
	 */
	public static <T> List<T> parseCommonResult(String xmlRawText, MapProcessor<T> processor) {
		List<T> parts = null;
		try {
			parts = new ListMapParseService<T>().getList(xmlRawText, processor);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("[ExecSqlDAO]", "" + e.getMessage());
			// Returns null rather than a partial list when parsing throws.
			return null;
		}
		Logger.info("[ExecSqlDAO]", "共获得数据" + parts.size() + "行");
		return parts;
	}
	
    public static class ListMapParseService<T> extends DefaultHandler{
    	private StringBuilder textBuffer = null;
    	/**
    	 * Number of row elements currently open; fields are recorded only while it is above zero,
    	 * so elements outside any row are ignored.
    	 */
    	private int depth = 0;
    	private List<T> rows = null;
    	private Map<String,String> currentRow = null;
    	private String currentTag = null;
    	private MapProcessor<T> processor = null;

    	public static ListMapParseService instance = new ListMapParseService<Map<String,String>>();
    	public List<T> getList(String xmlRawText, MapProcessor<T> processor) throws Exception {
			// Parse state lives in this object's fields, so one instance must not run two parses
			// at once; parseCommonResult creates a new instance for each call.
			this.processor = processor;
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			SAXParser parser = saxFactory.newSAXParser();

			InputSource inputSource = new InputSource( new StringReader(xmlRawText) );
			parser.parse(inputSource, this);
			return rows;
		}

		@Override
		public void startDocument() throws SAXException {
			// Rows are reset per document, so getList returns only the rows of the latest parse.
			rows = new LinkedList<T>();
			depth = 0;
		}
		@Override 
		public void startElement( String namespaceURI, String localName, String tag, Attributes atts ) throws SAXException {
			if( "row".equalsIgnoreCase( tag ) ){
				currentRow = new CaseInsensitiveMap<String>();
				depth ++;
			}else {
				// Each field start clears the buffer, so a field's value is only the text after
				// its own start tag, e.g. <row><ID>7</ID></row> stores ID as "7".
				currentTag = tag;
				textBuffer = new StringBuilder();
			}
		}
		
		@Override
		public void endElement( String namespaceURI, String localName, String tag ) throws SAXException {
			if( "row".equalsIgnoreCase(tag) ){
				rows.add(this.processor.process(currentRow));
				depth --;
			}else if( depth > 0 ) {
				currentRow.put( tag, textBuffer.toString() );
			}
			
			// Clearing the tag stops text between elements, such as indentation after a closed
			// field, from being appended to the next value.
			currentTag = null;
		}
		 @Override
	     public void characters(char[] ch, int start, int length) throws SAXException{
	        if (currentTag != null) {
	          textBuffer.append(new String(ch,start,length));
	        }
	     }
    }
}

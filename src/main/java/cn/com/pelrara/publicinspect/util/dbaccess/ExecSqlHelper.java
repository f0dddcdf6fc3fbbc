/*
 * Runs SQL on the server through DataAccessFacade and turns the reply into a list of rows, each a
 * map from column name to text. execSql sends the statement as the sSQL parameter of the
 * execSQL_ZX call and, on a success code, hands the result to parseCommonResult1. In ZY mode the
 * caller must pass a paramMap holding the sqlfuntion key, and rows come ready-made from
 * CommonResult.getDataList; otherwise the reply string is XML read by the shared SaxParseService.
 * parseCommonResult is a separate DOM reader for the same row layout.
 */
package cn.com.pelrara.publicinspect.util.dbaccess;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspect.util.netaccess.RequestParam;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExecSqlHelper {
	
	public static final String EXESQL_V14_NEED_PARAM = "sqlfuntion";
    /**
     * Eagerly built singleton; the private constructor leaves instance() as the only way to get
     * it.
     */
    static final ExecSqlHelper sharedInstance = new ExecSqlHelper();

    private ExecSqlHelper() {
    }

    public static ExecSqlHelper instance(){
        return sharedInstance;
    }

    public List<Map<String, String>> execSql(String sql) {
    	// With a null paramMap this overload always throws in ZY mode, because the required
    	// sqlfuntion entry cannot be present.
    	return execSql(sql,null);
    }
    public List<Map<String, String>> execSql(String sql,Map<String,Object> paramMap) {
        RequestParam requestParam = new RequestParam();
        requestParam.functionName = "execSQL_ZX";
        requestParam.paramMap.put("sSQL",sql);
        // Outside ZY mode paramMap is ignored and only sSQL is sent; in ZY mode putAll runs after
        // sSQL is set, so an sSQL entry in paramMap replaces the statement.
        if(SysConfig.isZY()){
        	// ZY 版本必须带 sqlfuntion 参数
        	if(paramMap!=null && paramMap.containsKey(EXESQL_V14_NEED_PARAM)){
        		//	直接添加走
        		requestParam.paramMap.putAll(paramMap);
        		
        	}else{
        		throw new RuntimeException(" v14  execSql  请求 必须有参数 EXESQL_V14_NEED_PARAM");
        	}
        	
        }
        CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestParam);
        // A null result or any non-success code yields null rather than an empty list, so callers
        // must check for null.
        if(commonResult!=null && commonResult.getErrorCode()==CommonResult.CODE_SUCCESS)
        {
        	return parseCommonResult1(commonResult) ;
        }
        return null;
    }

    public static List<Map<String, String>> parseCommonResult(CommonResult commonResult)
    {
        List<Map<String, String>> returnArray = new LinkedList<Map<String, String>>();
        // Never returns null: a null or failed result, or blank text, gives an empty list, and a
        // parse exception is logged while keeping any rows already added.
        if(commonResult==null || commonResult.getErrorCode()!=CommonResult.CODE_SUCCESS || commonResult.getResultStr()==null || commonResult.getResultStr().trim().equals(""))
        	return returnArray;
        try {
            InputSource is = new InputSource(new StringReader(commonResult.getResultStr()));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 不解析外部实体
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            Document doc = factory.newDocumentBuilder().parse(is);
            NodeList rows = doc.getElementsByTagName("row");
            int rowCount = rows==null?0:rows.getLength();
            for(int i=0;i<rowCount;i++){
                // Every child node of a row becomes an entry keyed by its node name with its full
                // text content; sizing the map at twice the child count keeps it from resizing.
                NodeList colNodes = rows.item(i).getChildNodes();
                int colNodeCount = colNodes==null?0:colNodes.getLength();
                Map<String, String> rowMap = new HashMap<String, String>(colNodeCount*2);
                for(int j=0;j<colNodeCount;j++){
                    Node node = colNodes.item(j);
                    rowMap.put(node.getNodeName(), node.getTextContent());
                }
                returnArray.add(rowMap);
            }

        } catch (Exception e) {
            Logger.error("[ExecSqlHelper]","[parseCommonResult]解析信息时异常",e);
        }
        return returnArray;
    }
   

	/**
     * ZY 版本直接取 CommonResult 的数据列表，
     * 否则直接用 sax 解析结果字符串
     * 
     * @param result
     * @return
     */
	public static List<Map<String, String>> parseCommonResult1(CommonResult result) { 		
		if(SysConfig.isZY()){
			// ZY replies already carry parsed rows, so no XML is read and the list is whatever
			// getDataList returns.
			return result.getDataList();
		}else{
			List<Map<String, String>> list = null;
			try {
				// A SAX failure is logged and replaced by an empty list.
				list = SaxParseService.instance.getList(result.getResultStr());
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("[ExecSqlHelper]",""+e.getMessage());
				list = new ArrayList<Map<String,String>>();
			}
			return list;			
		}
	}
    // SAX解析，非线程安全的
    public static class SaxParseService extends DefaultHandler {

    	/**
    	 * Shared handler; rows is replaced at each startDocument, so a list returned by getList is
    	 * not reused by a later parse.
    	 */
    	public static SaxParseService instance = new SaxParseService();

    	/**
    	 * Parse state: rows gathers finished row maps, currentRow is the map being filled, and
    	 * currentTag with textBuffer hold the column whose text is being collected.
    	 */
    	private List<Map<String,String>> rows = null;
    	private Map<String, String> currentRow = null;	
    	private String currentTag = null;
    	private StringBuilder textBuffer = null; 

    	
    	/**
    	 * @title getList
    	 * @desc 根据XML字符串获得List集合
    	 * @param result
    	 *            数据源
    	 * @return List<mapList> 数据存放集合
    	 * @throws Exception
    	 */
    	 
    	public List<Map<String,String>> getList(String result) throws Exception{
            InputSource inputSource = new InputSource(new StringReader(result));
            SAXParserFactory factory = SAXParserFactory.newInstance();   
            // 不解析外部实体
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            // The handler itself is passed to parse, so the callbacks below fill rows before it is
            // returned.
            factory.newSAXParser().parse(inputSource, this);   		
    		return rows;
    	}	
    	
    	@Override
		public void startDocument() throws SAXException {
			rows = new ArrayList<Map<String,String>>();	
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {			
			// Tag matching ignores case; any other element, including the resultset wrapper,
			// starts a fresh text buffer.
			if("row".equalsIgnoreCase(qName)){
				currentRow = new HashMap<String, String>();
			}else{
				currentTag = qName;
				textBuffer = new StringBuilder();
			}				
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Example: <row><ID>7</ID><NAME>a</NAME></row> adds {ID=7, NAME=a}; column text is
			// stored only once a row map exists.
			if("row".equalsIgnoreCase(qName)){
				rows.add(currentRow);
			}else if(!qName.equalsIgnoreCase("resultset") && currentRow != null){
				currentRow.put(qName, textBuffer.toString());
			}
			// Clearing currentTag stops text that follows a closing tag from being appended to
			// that column's buffer.
			currentTag = null;
		}

		
		
    	@Override
    	public void characters(char ch[], int start, int length)
        throws SAXException { 
			// characters can be called several times for one element, so text is appended rather
			// than assigned.
			if(currentTag != null){
				textBuffer.append(new String(ch, start, length));			
			}
    		
        }      
    	
    }
   
}

/*
 * Holds a server reply's error code, description and result string, and turns the result string
 * into rows or business objects. The string constructor parses the reply XML and splits the result
 * string into case-insensitive field maps with parseRows. It also mirrors those rows into a
 * ResultInfo and a data map. getBoList looks up assembler class names in a static table, picks the
 * XML or JSON variant from the first character of the result string, and creates a fresh assembler
 * by reflection on each call. Setters let an instance made with the empty constructor be filled
 * field by field.
 */
package cn.com.pelrara.publicinspect.util.netaccess;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.netaccess.resultresolve.IBoListAssemler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 服务端的通用应答：错误码、错误描述、结果串，以及结果串中的行数据。
 * <p>
 * SOAP 通道的应答为
 * &lt;result&gt;&lt;errorCode&gt;0&lt;/errorCode&gt;&lt;errorDesc&gt;…&lt;/errorDesc&gt;&lt;resultStr&gt;…&lt;/resultStr&gt;&lt;/result&gt;，
 * 结果串是一个值（如案件号）或 &lt;ResultSet&gt;&lt;row&gt;…&lt;/row&gt;&lt;/ResultSet&gt;；ZY 通道由 ResultInfo.getCommonResult 生成。
 */
public class CommonResult {
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_NET_ERROR = -999;
	public static final String DESC_NET_ERROR = "网络连接错误,请检查手机数据连接是否有误.";

	private static final String TAG = "[CommonResult]";
	private static final String PKG = "cn.com.pelrara.publicinspect.";
	private static final String RESOLVE = PKG + "util.netaccess.resultresolve.";

	/**
	 * getBoList 的名字与组装类：名字 → {XML 结果串用的类, JSON 结果串用的类}。
	 * 类按名字用反射创建，某个业务类还未就绪时只影响它自己的名字。
	 */
	private static final Map<String, String[]> ASSEMBLERS = new HashMap<String, String[]>();
	static {
		// Each entry maps a name to one or two fully qualified class names. The second name, as
		// for publicPOIData, is used only when the result string looks like JSON. Nested classes
		// are written in the binary "$" form because Class.forName needs that form.
		assembler("LoginPelrara", RESOLVE + "LoginPelraraSAXHandler");
		assembler("HomeNewsBO", RESOLVE + "NewsBasicDataSAXHandler");
		assembler("NewsCommBO", RESOLVE + "NewsCommentDataSAXHandler");
		assembler("PublicProcessBO", PKG + "report.RecordProcessDataSAXHandler");
		assembler("getPublicSurveyList", PKG + "survey.SurveyListDataSAXHandler");
		assembler("getPublicSurveyInfo", PKG + "survey.SurveyInfoDataSAXHandler");
		assembler("getPublicSurveyResult", PKG + "survey.SurveyResultDataSAXHandler");
		assembler("VolActBO", PKG + "volunteer.activity.VolActDataSAXHandler");
		assembler("VolActCommBO", PKG + "volunteer.activity.VolActCommDataSAXHandler");
		assembler("publicPOIData", RESOLVE + "PoiSAXHandler$POIDataSAXHandler", RESOLVE + "PoiJsonParser$POIDataJsonParser");
		assembler("publicPOIDataNums", RESOLVE + "PoiSAXHandler$POINumsSAXHandler", RESOLVE + "PoiJsonParser$POINumsJsonParser");
		assembler("CityConfig", RESOLVE + "CityConfigAssembler");
		assembler("PublicLogin", RESOLVE + "PublicLoginAssembler");
		// 其余按行组装：字段标签即业务类的属性名，或由业务类自己的 getMapProcessor 转换
		bean("UserBO", "home.UserBO");
		bean("PublicReportBO", "data.PublicReportBO");
		// Shares its business class with PublicReportBO, so both names build the same object type.
		bean("CaseNumData", "data.PublicReportBO");
		bean("UpdateItemBO", "update.UpdateItemBO");
		bean("CreditAddBO", "infopersonal.CreditAddBO");
		bean("CreditDelBO", "infopersonal.CreditDelBO");
		bean("CreditGuiZeBO", "infopersonal.CreditGuiZeBO");
		bean("CaseStatInfoBO", "mycase.CaseStatInfoBO");
		bean("PublicChartBO", "home.PublicChartBO");
		bean("UpdateRuleItemBO", "law.UpdateRuleItemBO");
		bean("lawDicTypeListData", "law.LawItemBO");
		bean("lawDicItemListData", "law.LawContentBO");
		bean("ContentConfig", "ContentBO");
		// A null business class leaves nothing after the colon, so BeanRowAssembler receives ""
		// and returns each row as a plain HashMap.
		bean("StringConfig", null);
	}

	/**
	 * Stores the array as given: index 0 is the XML assembler and index 1, when present, the JSON
	 * one.
	 */
	private static void assembler(String name, String... classNames) {
		ASSEMBLERS.put(name, classNames);
	}

	private static void bean(String name, String boClass) {
		ASSEMBLERS.put(name, new String[] { RESOLVE + "BeanRowAssembler:" + (boClass == null ? "" : PKG + boClass) });
	}

	/**
	 * With these defaults, an instance from the empty constructor reads as success with an empty
	 * result string and no rows.
	 */
	private int errorCode = CODE_SUCCESS;
	private String errorDesc = "";
	private String resultStr = "";
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private Map<String, List<Map<String, String>>> dataListMaps;
	/**
	 * data and resultInfo stay null unless the string constructor gets past parsing or a setter
	 * assigns them.
	 */
	private Map<String, Object> data;
	private ResultInfo resultInfo;

	public CommonResult() {
	}

	public CommonResult(int errorCode, String errorDesc, String resultStr) {
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
		this.resultStr = resultStr;
	}

	/**
	 * 解析 SOAP 应答串；为 null（未连上服务端）时为网络错误 -999，无法解析时为 -1。
	 */
	public CommonResult(String resultXml) {
		// Returns before any parsing, so resultInfo and data stay null and dataList stays the
		// empty list.
		if (resultXml == null) {
			errorCode = CODE_NET_ERROR;
			errorDesc = DESC_NET_ERROR;
			return;
		}
		try {
			Element root = parse(resultXml).getDocumentElement();
			// A missing errorCode element yields "", and parseInt("") throws, so the catch below
			// turns the reply into code -1.
			errorCode = Integer.parseInt(childText(root, "errorCode").trim());
			errorDesc = childText(root, "errorDesc");
			resultStr = childText(root, "resultStr");
		} catch (Exception e) {
			Logger.error(TAG, "应答解析失败:" + resultXml, e);
			errorCode = -1;
			errorDesc = "应答格式错误";
			resultStr = "";
			// Returning here also leaves resultInfo and data null.
			return;
		}
		// Rows are parsed whatever the error code, so a failed call can still carry rows.
		dataList = parseRows(resultStr);
		// 与 ZY 通道一致：ResultInfo 及其数据 list / resultStr
		resultInfo = new ResultInfo(errorCode == CODE_SUCCESS, errorCode, errorDesc);
		resultInfo.addData(ResultInfo.KEY_LIST, dataList);
		resultInfo.addData(ResultInfo.KEY_RES_STR, resultStr);
		// A copy taken now, so entries added to resultInfo later do not appear in data.
		data = new HashMap<String, Object>(resultInfo.getData());
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static String childText(Element parent, String tag) {
		NodeList nl = parent.getElementsByTagName(tag);
		// getElementsByTagName searches all descendants in document order, so the first match at
		// any depth below the root wins.
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
	}

	/**
	 * 结果串中的 row 元素转为 字段→文本 的行（字段名不分大小写）；不是 XML 时为空表。
	 */
	public static List<Map<String, String>> parseRows(String xml) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A plain value such as a case number does not start with "<", so it gives no rows instead
		// of a parse error.
		if (xml == null || !xml.trim().startsWith("<")) {
			return rows;
		}
		try {
			// "*" lists every element below the root in document order. Any element named row, at
			// any depth, becomes a row; the root itself is never included.
			NodeList nl = parse(xml.trim()).getDocumentElement().getElementsByTagName("*");
			for (int i = 0; i < nl.getLength(); i++) {
				Element row = (Element) nl.item(i);
				if (!"row".equalsIgnoreCase(row.getTagName())) {
					continue;
				}
				// The case-insensitive order makes "caseid" and "CaseId" find the same entry. A
				// field repeated in one row keeps the later value.
				Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				for (Node n = row.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						// getTextContent joins the text of any nested elements into one string.
						map.put(n.getNodeName(), n.getTextContent());
					}
				}
				rows.add(map);
			}
		} catch (Exception e) {
			// The exception is logged and the empty list is returned.
			Logger.error(TAG, "结果串解析失败:" + xml, e);
		}
		return rows;
	}

	/**
	 * 按名字组装结果串中的业务对象列表，如 getBoList("HomeNewsBO")。
	 *
	 * @return 列表；名字未知、无结果串或解析失败时为 null
	 */
	@SuppressWarnings("rawtypes")
	public List getBoList(String boName) {
		String[] classNames = ASSEMBLERS.get(boName);
		if (classNames == null || resultStr == null) {
			Logger.warn(TAG, "[getBoList]无法组装:" + boName);
			return null;
		}
		// For example "[{…}]" with publicPOIData selects PoiJsonParser. An entry with only one
		// class uses it for both forms.
		boolean json = resultStr.trim().startsWith("{") || resultStr.trim().startsWith("[");
		String className = json && classNames.length > 1 ? classNames[1] : classNames[0];
		// Each call creates its own assembler, so a class that cannot be loaded makes only this
		// name return null.
		IBoListAssemler assembler = newAssembler(className);
		return assembler == null ? null : assembler.getBoList(resultStr);
	}

	private static IBoListAssemler newAssembler(String className) {
		try {
			String arg = null;
			int colon = className.indexOf(':');
			// Names without a colon, including "$" nested names, are loaded as they are with no
			// argument.
			if (colon > 0) {
				arg = className.substring(colon + 1);
				className = className.substring(0, colon);
			}
			Class<?> cls = Class.forName(className);
			if (arg != null) {
				// The argument goes to the String constructor even when it is "".
				return (IBoListAssemler) cls.getConstructor(String.class).newInstance(arg);
			}
			try {
				return (IBoListAssemler) cls.getConstructor().newInstance();
			} catch (NoSuchMethodException e) {
				// 以结果列表为参数的处理器
				return (IBoListAssemler) cls.getConstructors()[0].newInstance(new ArrayList<Object>());
			}
		} catch (Exception e) {
			// Any reflection failure lands here and gives null. This includes a class that does
			// not implement IBoListAssemler.
			Logger.error(TAG, "[getBoList]组装类不可用:" + className, e);
			return null;
		}
	}

	/**
	 * 结果行（字段→文本）。
	 */
	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	/**
	 * 逐行用 processor 转为业务对象。
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getDataList(IMapProcessor<?> processor) {
		// One result per row in row order. A dataList set to null gives an empty list.
		List ret = new ArrayList();
		if (dataList != null) {
			for (Map<String, String> row : dataList) {
				ret.add(processor.convert(row));
			}
		}
		return ret;
	}

	public void setDataList(List<Map<String, String>> dataList) {
		this.dataList = dataList;
	}

	public void setDataListMaps(Map<String, List<Map<String, String>>> dataListMaps) {
		this.dataListMaps = dataListMaps;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public ResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public String getResultStr() {
		return resultStr;
	}

	public void setResultStr(String resultStr) {
		this.resultStr = resultStr;
	}

	@Override
	public String toString() {
		return "CommonResult[errorCode=" + errorCode + ", errorDesc=" + errorDesc + ", resultStr=" + resultStr + "]";
	}
}

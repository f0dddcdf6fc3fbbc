package cn.com.pelrara.publicinspect.util.netaccess;

import cn.com.pelrara.publicinspect.tasks.CaseInsensitiveMap;
import cn.com.pelrara.publicinspect.util.StringUtils;
import cn.com.im.basetlibrary.util.TypeConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 服务返回消息
 *
 */
public class ResultInfo {
	protected boolean success = false;
	protected Integer code=null;
	protected String message = null;
	/**
	 * This field is public and replaceable. The map constructor and setData(Map) can set it to
	 * null, which getCommonResult tolerates.
	 */
	public Map<String, Object> data = new HashMap<String, Object>();
	public static final String KEY_LIST="list";
	public static final String KEY_RES_STR="resultStr";
	
	public static final int CODE_NET_ERROR=-999;
	public static final int CODE_EXCEPTION=-2;
	public static final int CODE_FAIL=-1;
	public static final int CODE_SUCCESS=0;
	
	public static final String DESC_NET_ERROR="网络连接错误";
	public static final String DESC_EXCEPTION="请求异常";
	
	/**
	 * Constructor for ResultInfo.
	 */
	public ResultInfo() {
		super();
	}
	
	

	/**
	 * Constructor for ResultInfo.
	 * @param success
	 */
	public ResultInfo(boolean success) {
		super();
		this.success = success;
	}

	/**
	 * Constructor for ResultInfo.
	 * @param success
	 * @param message
	 */
	public ResultInfo(boolean success, String message) {
		super();
	
		this.success = success;
		this.message = message;
	}
    
	/**
	 * Constructor for ResultInfo.
	 * @param success
	 * @param code
	 */
	public ResultInfo(boolean success, int code) {
		super();
	
		this.success = success;
		this.code = code;
	}
	
	/**
	 * Constructor for ResultInfo.
	 * @param success
	 * @param code
	 * @param message
	 */
	public ResultInfo(boolean success, int code,String message) {
		super();
	
		this.success = success;
		this.code = code;
		this.message=message;
	}

	
	/**
	 * Constructor for ResultInfo.
	 * @param success
	 * @param message
	 * @param data
	 */
	public ResultInfo(boolean success, String message, Map<String, Object> data) {
		super();
	
		this.success = success;
		this.message = message;
		this.data = data;
	}

	/**
	 * Constructor for ResultInfo.
	 * @param key
	 * @param data
	 */
	public ResultInfo(String key, Object data) {
		super();
		this.success = true;
		this.data.put(key, data);
	}
	
	/**
	 * Constructor for ResultInfo.
	 * @param code
	 */
	public ResultInfo(int code) {
		super();
		this.code = code;	
	}
	
	/**
	 * Constructor for ResultInfo.
	 * @param success
	 * @param key
	 * @param data
	 */
	public ResultInfo(boolean success,String key, Object data) {
		super();
		this.success = success;
		this.data.put(key, data);
	}
	
	/**
	 * Method setSuccess.
	 * @param success boolean
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Method isSuccess.
	 * @return boolean
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * Method setMessage.
	 * @param message String
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Method getMessage.
	 * @return String
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Method getData.
	 * @return Map<String,Object>
	 */
	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * Method setData.
	 * @param data Map<String,Object>
	 */
	public void setData(Map<String, Object> data) {
		this.data = data;
	}
	
	/**
	 * Method setData.
	 * @param key String
	 * @param data Object
	 */
	public void setData(String key, Object data) {
		this.data.put(key, data);
	}

	/**
	 * Method addData.
	 * @param key String
	 * @param data Object
	 */
	public void addData(String key, Object data) {
		this.data.put(key, data);
	}	
	
	/**
	 * Method getData.
	 * @param key String
	 * @return Object
	 */
	public Object getData(String key) {
		return data.get(key);
	}
	
	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	/**
	 * Uses "list" as the default key of the main data list.
	 */
	public CommonResult getCommonResult(){
		return getCommonResult(KEY_LIST);
	}
	/**
	 * 把ResultInfo对象转换为通用的消息对象，以便供那些只需要简单

	消息处理的代码使用 
	 * @param dataKey 数据列表使用的key
	 */
	public CommonResult getCommonResult(String dataKey) {
		CommonResult result = new CommonResult();
		// 设置初始对象
		result.setResultInfo(this);
		//初始化数据列表（基类）
		Map<String, Object> map=new HashMap<String, Object>();
		//设置错误码
		// 对象是否成功
		if (isSuccess()) {
			result.setErrorCode(CODE_SUCCESS);
		} else {
			result.setErrorCode(CODE_FAIL);
		}	
		// 获取数据
		if (data != null) {
			Set<Map.Entry<String, Object>> sets = data.entrySet();
			Map<String, List<Map<String, String>>> maps = new HashMap<String, List<Map<String, String>>>();
			result.setDataListMaps(maps);
			for (Map.Entry<String, Object> entry : sets) {
				String entryKey = entry.getKey();
				Object entryValue = entry.getValue();
				// 数据为列表
				if (entryValue instanceof List) {
					List<?> entryList = (List<?>) entryValue;
					if (entryList.size() > 0 && entryList.get(0) instanceof Map) {
						List<Map<String, String>> tmp = toStringMapList((List<Map<String, Object>>) entryList);
						// 存储当前列表的key值方便后续处理
						if (!StringUtils.isEmpty(dataKey) && dataKey.equals(entryKey)) {
							result.setDataList(tmp);
						}
						maps.put(entryKey, tmp);
						map.put(entryKey, tmp);
					} else {
						map.put(entryKey, entryList);
					}
				} else {
					map.put(entryKey, normalizeValue(entryValue));
				}
			}
		}	
		//复写错误码
		if(code!=null && code!=0){
			result.setErrorCode(code);
		}		
		// 服务执行返回的信息
		if (map.get(KEY_RES_STR) != null) {
			result.setResultStr(data.get(KEY_RES_STR).toString());
		}
		//判断是否存在列表
		if (!StringUtils.isEmpty(dataKey) && map.get(dataKey)==null) {
			result.setDataList(new ArrayList<Map<String, String>>(0));
		}
		// 设置对象的信息描述
		result.setErrorDesc(message);
		// 设置对象数据
		result.setData(map);
		return result;
	}

	/**
	 * 把数据项转换为字符串Map（空值转为空串）
	 * @param map 数据项
	 */
	static CaseInsensitiveMap<String> toStringMap(Map<String, Object> map) {
		// Keys become case-insensitive, and null values become "".
		CaseInsensitiveMap<String> stringMap = new CaseInsensitiveMap<String>();
		for (String key : map.keySet()) {
			Object value = normalizeValue(map.get(key));
			stringMap.put(key, value == null ? "" : value.toString());
		}
		return stringMap;
	}

	/**
	 * 把数据列表转换为字符串Map列表
	 * @param list 数据列表
	 */
	static List<Map<String, String>> toStringMapList(List<Map<String, Object>> list) {
		List<Map<String, String>> stringList;
		// A null list stays null rather than becoming empty.
		if (list == null) {
			stringList = null;
		} else {
			stringList = new ArrayList<Map<String, String>>();
			for (Map<String, Object> item : list) {
				stringList.add(toStringMap(item));
			}
		}
		return stringList;
	}

	/**
	 * 非字符串的整数值转为Integer，其他值原样返回
	 * @param value 数据值
	 */
	private static Object normalizeValue(Object value) {
		// Non-String values holding a whole number become Integer, e.g. 12.0 becomes 12, while
		// 12.5 stays as it is. Strings are never converted. Integer.MIN_VALUE serves as the
		// parse-failure marker, so a value equal to it is not converted.
		if (!(value instanceof String)) {
			Integer intValue = TypeConvert.parseInt(value, Integer.MIN_VALUE);
			if (intValue.intValue() != Integer.MIN_VALUE
					&& Double.valueOf(TypeConvert.parseDouble(value, 0.0)).doubleValue() == intValue.intValue()) {
				value = intValue;
			}
		}
		return value;
	}

}

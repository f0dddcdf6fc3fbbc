/*
 * Holds one name/value string pair plus an integer group number, with -1 meaning no group. The
 * pair can be parsed from a "name=value" string, turned back into one with toSplitStr, or built
 * from a map with the keys DN, DV and GI by the converter that getMapProcessor returns.
 */
package cn.com.pelrara.publicinspect.data;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.TypeConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名称值信息类
 */
public class NameValueBO
{
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 值
	 */
	private String value;
	/**
	 * 中间数据
	 */
	public static List<Object> resultList = new ArrayList<Object>();
	/**
	 * 分组编号
	 */
	private int groupID = -1;
	/**
	 * 分组名称值
	 */
	private Map<String, List<NameValueBO>> groups = new HashMap<String, List<NameValueBO>>();

	public NameValueBO()
	{
		this.name = "";
		this.value = "";
		this.groupID = -1;
	}

	/**
	 * Splits only at the first '=', so "a=b=c" gives name "a" and value "b=c". Null or empty
	 * input, input without '=', or input that starts with '=' leaves both fields empty.
	 */
	public NameValueBO(String str)
	{
		this.name = "";
		this.value = "";
		if (str == null || "".equals(str))
			return;

		if (!str.contains("="))
			return;

		int index = str.indexOf("=");

		// Requiring index > 0 rejects input such as "=x", so parsing never yields an empty name
		// with a non-empty value.
		if (index > 0)
		{
			this.name = str.substring(0, index);
			this.value = str.substring(index + 1);
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param name
	 *            名称
	 * @param value
	 *            值
	 */
	public NameValueBO(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * 获取名称
	 * 
	 * @return 名称
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 设置名称
	 * 
	 * @param value
	 *            名称
	 */
	public void setName(String value)
	{
		name = value;
	}

	/**
	 * 获取值
	 * 
	 * @return 值
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * 设置值
	 * 
	 * @param value
	 *            值
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * 转为拆分字符串
	 * 
	 * @return 拆分字符串
	 */
	public String toSplitStr()
	{
		// Reverses the string constructor when the name has no '=': name "a" with value "b=c"
		// gives "a=b=c", which parses back to the same pair. A null field is printed as "null".
		return name + "=" + value;
	}

	public void setGroupID(int val)
	{
		groupID = val;
	}

	public int getGroupID()
	{
		return groupID;
	}

	/**
	 * Returns a new converter on each call; convert casts its argument to Map<String, String>, so
	 * any other object type fails with a ClassCastException.
	 */
	public static IMapProcessor<NameValueBO> getMapProcessor()
	{
		return new IMapProcessor<NameValueBO>()
		{
			@SuppressWarnings("unchecked")
			@Override
			public NameValueBO convert(
					Object obj)
			{
				return fromMap((Map<String, String>) obj);
			}

			public NameValueBO fromMap(
					Map<String, String> map)
			{
				NameValueBO nvp = new NameValueBO();
				// Map.get returns null for a missing DN or DV key, unlike the empty strings the
				// string constructors set.
				nvp.setName(map.get("DN"));
				nvp.setValue(map.get("DV"));
				// The -1 passed as the fallback is the same value the no-argument constructor puts
				// in groupID.
				nvp.setGroupID(TypeConvert.parseInt(map.get("GI"), -1));
				return nvp;
			}

		};
	}
}

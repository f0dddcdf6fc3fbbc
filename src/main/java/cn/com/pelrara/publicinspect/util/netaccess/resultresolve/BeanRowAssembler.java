/*
 * Turns a row-form result string into objects of the class named by the constructor argument.
 * getBoList parses rows with CommonResult.parseRows. If the class has a static getMapProcessor,
 * that processor converts each row; otherwise each row becomes a new instance, with each field tag
 * matched case-insensitively to a one-argument setter and its text converted to the setter's
 * parameter type. Any failure makes the whole call return null.
 */
package cn.com.pelrara.publicinspect.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按行组装业务对象：业务类有静态 getMapProcessor() 时用它转换每一行，否则每个字段标签作为属性名调用对应的 setter；
 * 未指定业务类时每行组装为 HashMap。
 */
public class BeanRowAssembler implements IBoListAssemler {
	private final String boClassName;

	public BeanRowAssembler(String boClassName) {
		this.boClassName = boClassName;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<?> getBoList(String resultStr) {
		// A string that is not XML gives no rows, so the result is an empty list, not null.
		List<Map<String, String>> rows = CommonResult.parseRows(resultStr);
		List ret = new ArrayList();
		try {
			if (boClassName == null || boClassName.length() == 0) {
				for (Map<String, String> row : rows) {
					// The copy is an ordinary HashMap, so lookups become case-sensitive and use
					// the tag case found in the XML.
					ret.add(new HashMap<String, String>(row));
				}
				return ret;
			}
			Class<?> cls = Class.forName(boClassName);
			IMapProcessor processor = null;
			try {
				// Invoked with a null target, so it must be static. The processor is fetched once
				// and reused for every row.
				processor = (IMapProcessor) cls.getMethod("getMapProcessor").invoke(null);
			} catch (NoSuchMethodException e) {
				processor = null;
			}
			for (Map<String, String> row : rows) {
				ret.add(processor != null ? processor.convert(row) : toBean(cls, row));
			}
		} catch (Exception e) {
			Logger.error("[BeanRowAssembler]", "组装" + boClassName + "失败:" + resultStr, e);
			return null;
		}
		return ret;
	}

	private static Object toBean(Class<?> cls, Map<String, String> row) throws Exception {
		// Requires an accessible no-argument constructor.
		Object bo = cls.newInstance();
		for (Map.Entry<String, String> field : row.entrySet()) {
			Method setter = findSetter(cls, field.getKey());
			if (setter != null) {
				// Tags without a matching setter are skipped. For example the tag VOLACTID matches
				// setVolActID.
				setter.invoke(bo, convert(setter.getParameterTypes()[0], field.getValue()));
			}
		}
		return bo;
	}

	private static Method findSetter(Class<?> cls, String property) {
		String name = "set" + property;
		for (Method m : cls.getMethods()) {
			if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase(name)) {
				return m;
			}
		}
		return null;
	}

	private static Object convert(Class<?> type, String value) {
		if (type == int.class || type == Integer.class) {
			return TypeConvert.parseInt(value, 0);
		} else if (type == long.class || type == Long.class) {
			return TypeConvert.parseLong(value, 0L);
		} else if (type == double.class || type == Double.class) {
			return TypeConvert.parseDouble(value, 0D);
		} else if (type == float.class || type == Float.class) {
			return TypeConvert.parseFloat(value, 0F);
		} else if (type == boolean.class || type == Boolean.class) {
			// For example "1" or "TRUE" gives true; anything else, null included, gives false.
			return "1".equals(value) || "true".equalsIgnoreCase(value);
		}
		// Other parameter types receive the raw string. If the setter cannot take a String, invoke
		// throws and getBoList returns null.
		return value;
	}
}

package cn.com.im.basetlibrary.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON conversion shared by the IM packets, the messages and the server results. Fields marked
 * {@link NoJson} are skipped both ways.
 */
public class JsonUtil {

	private static final Gson gson = new GsonBuilder()
			.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					return f.getAnnotation(NoJson.class) != null;
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
			}).create();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * Returns null for null, empty or unreadable text.
	 */
	public static Object getObject(String json, Class<?> cls) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns an empty list for null, empty or unreadable text, so callers can iterate at once.
	 */
	public static <T> List<T> getList(String json, Type type) {
		List<T> list = null;
		if (json != null && json.trim().length() > 0) {
			try {
				list = gson.fromJson(json, type);
			} catch (Exception e) {
				list = null;
			}
		}
		return list == null ? new ArrayList<T>() : list;
	}
}

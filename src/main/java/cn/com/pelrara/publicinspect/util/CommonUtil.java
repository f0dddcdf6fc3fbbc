/*
 * Static helpers used across screens: a once-per-change toast for the messaging connection state,
 * showing and hiding the soft keyboard, sizing a ListView to its items, and converting maps to
 * JSON text and back. checkOnlineState is the only method with shared state, the last notified
 * state, and it is guarded by the class lock.
 */
package cn.com.pelrara.publicinspect.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 界面与字符串的常用小工具
 */
public class CommonUtil {

	/** 最近一次通知的即时通讯在线状态，null 为尚未通知 */
	private static Boolean lastOnline = null;

	/**
	 * 字符串有内容（非null、去掉空白后非空）时为 true
	 */
	public static boolean isStrValid(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 即时通讯连接状态变化时提示用户；状态与上次相同时不提示
	 */
	public static synchronized void checkOnlineState(final Context context, boolean online) {
		// Example sequence: null→true is silent, true→true is skipped, true→false shows the
		// disconnect toast, and false→true shows the connect toast.
		if (lastOnline != null && lastOnline.booleanValue() == online) {
			return;
		}
		boolean first = lastOnline == null;
		lastOnline = Boolean.valueOf(online);
		// 第一次连上不提示
		if (first && online) {
			return;
		}
		// A first report of offline still reaches here and shows the disconnect toast.
		final String msg = online ? "智信已连接" : "智信连接已断开";
		// Posted to the main looper because callers may report from any thread, and the Toast is
		// shown there.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void hideInputKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view's window token is used so the keyboard can
			// still be hidden.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showInputKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is nothing to show the keyboard for, so nothing happens.
		if (imm != null && view != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 光标移到文字末尾
	 */
	public static void moveToRightEdge(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/**
	 * 让嵌在滚动视图里的 ListView 高度等于全部子项高度之和
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each item reports its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// Dividers sit only between items. Example: three items of 40 px with a 2 px divider give
		// 120 + 2 × 2 = 124 px.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Map 转为 JSON 字符串（存库用）；null 转为 null
	 */
	public static String mapToStr(Map<String, ?> map) {
		if (map == null) {
			return null;
		}
		return new JSONObject(map).toString();
	}

	/**
	 * mapToStr 的逆过程；空串或无法解析时返回空 Map
	 */
	public static HashMap<String, Object> strToMap(String str) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (str == null || str.length() == 0) {
			return map;
		}
		try {
			JSONObject json = new JSONObject(str);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each value goes through toJava, so nested objects come back as HashMaps and
				// arrays as Lists.
				map.put(key, toJava(json.get(key)));
			}
		} catch (JSONException e) {
			// On failure the map is returned as filled so far; text that does not parse at all
			// gives an empty map.
			Logger.error("[CommonUtil]", "strToMap:" + str, e);
		}
		return map;
	}

	private static Object toJava(Object value) throws JSONException {
		// A JSON null becomes a Java null value, and the key stays in the map.
		if (value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			return strToMap(value.toString());
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return value;
	}
}

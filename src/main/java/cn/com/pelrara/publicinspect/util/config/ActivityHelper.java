/*
 * Static wrapper that reads and writes int values in one private SharedPreferences file.
 * configHelper must be called with a Context before either accessor, because both use the stored
 * static context.
 */
package cn.com.pelrara.publicinspect.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pelrara.publicinspect.R;

/**
 * 设置共享配置类
 */
public class ActivityHelper {
	private static Context context = null;
	public static final String PREFERENCE_KEY= "activityhelper_key";

	
	public static void configHelper(Context context){
		ActivityHelper.context=context;  
	}
	
	public static int getIntShareData(String key, int defValue) {
		int retValue = 0;
		// A negative default skips storage and returns a fixed color resource id instead of any
		// stored value.
		if(defValue<0){
			retValue= R.color.home_underline;
		}else{
			SharedPreferences culture = context.getSharedPreferences(PREFERENCE_KEY,context.MODE_PRIVATE);
			retValue = culture.getInt(key, defValue);
		}
		return retValue;
	}
	
	public static void setIntShareData(String key, int value) {
		SharedPreferences culture = context.getSharedPreferences(PREFERENCE_KEY,context.MODE_PRIVATE);
		SharedPreferences.Editor editor = culture.edit();
		editor.putInt(key, value);
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();
	}
	
}

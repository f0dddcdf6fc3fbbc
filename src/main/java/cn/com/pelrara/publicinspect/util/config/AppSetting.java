package cn.com.pelrara.publicinspect.util.config;

import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

/**
 * 界面设置：主题颜色为 ThemeUtils.themeColorArr 的行号，保存在 SharedPreferences
 */
public class AppSetting {

	private static final String KEY_THEME_COLOR = "THEME_COLOR";

	public static int getThemeColor() {
		return SharedPrefTool.getIntValue(SPKeys.SP_PELRARA_OTHER_CONFIG, KEY_THEME_COLOR, 0);
	}

	public static void setThemeColor(int index) {
		SharedPrefTool.setIntValue(SPKeys.SP_PELRARA_OTHER_CONFIG, KEY_THEME_COLOR, index);
	}
}

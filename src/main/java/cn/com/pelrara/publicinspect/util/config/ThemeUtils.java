package cn.com.pelrara.publicinspect.util.config;

import cn.com.pelrara.publicinspect.R;

/**
 * 可选的主题颜色，每行第0列为颜色资源
 */
public class ThemeUtils {

	public static final int[][] themeColorArr = {
			{ R.color.theme_blue },
			{ R.color.theme_red },
			{ R.color.theme_green },
			{ R.color.theme_orange },
			{ R.color.theme_purple },
			{ R.color.theme_gray } };
}

// Stand-in for the Tencent Weibo SDK's api.util.Util (not served): values that the sign-in flow
// keeps in the app's shared preferences; "" when none is kept.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {
	private static final String PREFERENCES = "tencent_weibo_sdk";

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}
}

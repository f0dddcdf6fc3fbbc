/*
 * Builds the share tool for a channel number, returning null for an unknown number, so callers
 * must check the result. Sina and Sohu share AccountShareTool and differ only in the display name
 * and the preference keys. Sina gets null keys, so its isAuth is always false.
 */
package cn.com.pelrara.publicinspect.sharetools;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * 按渠道编号创建分享工具：1 微信，2 新浪微博，3 腾讯（QQ）微博，4 搜狐微博。
 */
public class ShareToolsFactory {
	public static final int TYPE_WEIXIN = 1;
	public static final int TYPE_SINA = 2;
	public static final int TYPE_QQ = 3;
	public static final int TYPE_SOHU = 4;

	public static IShareTools createShareTools(Context context, int type) {
		// Any other value, such as 0 or 5, falls to default and gives null.
		switch (type) {
		case TYPE_WEIXIN:
			return new WeixinShareTool(context);
		case TYPE_QQ:
			return new QQShareTool(context);
		case TYPE_SOHU:
			return new AccountShareTool(context, "搜狐微博", "sohu_user_name", "sohu_password");
		case TYPE_SINA:
			// With null keys, isAuth returns false before reading any preference.
			return new AccountShareTool(context, "新浪微博", null, null);
		default:
			return null;
		}
	}

	/**
	 * 以账号密码登录的微博渠道（新浪、搜狐）。账号密码由设置保存在 weibo_share_preference 中，
	 * 保存了即视为已授权。这里没有这些微博的发布服务，发送一律返回失败。
	 */
	private static class AccountShareTool implements IShareTools {
		private final Context context;
		private final String name;
		private final String userKey;
		private final String passwordKey;

		AccountShareTool(Context context, String name, String userKey, String passwordKey) {
			this.context = context;
			this.name = name;
			this.userKey = userKey;
			this.passwordKey = passwordKey;
		}

		@Override
		public Boolean auth() {
			// The toast names the channel, for example "新浪微博授权暂不可用".
			Toast.makeText(context, name + "授权暂不可用", Toast.LENGTH_SHORT).show();
			return false;
		}

		@Override
		public Boolean register() {
			// There is nothing to register, so this always reports success.
			return true;
		}

		@Override
		public Boolean isAuth() {
			if (userKey == null) {
				return false;
			}
			// Both the user name and the password must be non-empty; a missing key reads as "" and
			// so counts as not authorized.
			SharedPreferences sp = context.getSharedPreferences("weibo_share_preference", Context.MODE_PRIVATE);
			return !"".equals(sp.getString(userKey, "")) && !"".equals(sp.getString(passwordKey, ""));
		}

		@Override
		public Boolean sendText(String content, String title, String backTo) {
			return false;
		}

		@Override
		public Boolean sendPic(String picturePath, String description, String title) {
			return false;
		}

		@Override
		public Boolean sendAudio(String filePath, String title, String backTo) {
			return false;
		}

		@Override
		public Boolean sendVideo(String filePath, String title, String backTo) {
			return false;
		}
	}
}

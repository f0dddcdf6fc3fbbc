/*
 * Tencent channel tool whose only real check is isAuth. register always reports success; auth and
 * every send report failure.
 */
package cn.com.pelrara.publicinspect.sharetools;

import android.content.Context;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * 分享到腾讯（QQ）微博。授权结果（ACCESS_TOKEN）由微博 SDK 存放，isAuth 据此判断。
 * 这里没有可用的腾讯微博授权与发布服务：auth 只提示不可用，发送一律返回失败，
 * ShareActivity 据此提示“分享失败”。
 */
public class QQShareTool implements IShareTools {
	private Context mContext;

	public QQShareTool(Context ctx) {
		mContext = ctx;
	}

	@Override
	public Boolean auth() {
		Toast.makeText(mContext, "腾讯微博授权暂不可用", Toast.LENGTH_SHORT).show();
		return false;
	}

	@Override
	public Boolean register() {
		// Nothing is registered, so this reports success.
		return true;
	}

	@Override
	public Boolean isAuth() {
		// The token is read from the SDK's persistent store; a null or empty value means not
		// authorized.
		String token = Util.getSharePersistent(mContext, "ACCESS_TOKEN");
		return token != null && !"".equals(token);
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

	/**
	 * 取消授权监听。auth 不登记任何监听，所以这里没有要取消的。
	 */
	public void unRegersterAuth() {
	}
}

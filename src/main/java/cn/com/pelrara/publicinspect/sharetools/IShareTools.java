/*
 * Common operations of a share channel, each reporting success as a Boolean; ShareToolsFactory
 * picks the implementation by channel number.
 */
package cn.com.pelrara.publicinspect.sharetools;

/**
 * 一个分享渠道（微信、新浪、QQ、搜狐）的操作。
 */
public interface IShareTools {
	/** 发起授权 */
	Boolean auth();

	/** 向渠道注册本应用 */
	Boolean register();

	/** 是否已授权 */
	Boolean isAuth();

	Boolean sendText(String content, String title, String backTo);

	Boolean sendPic(String picturePath, String description, String title);

	Boolean sendAudio(String filePath, String title, String backTo);

	Boolean sendVideo(String filePath, String title, String backTo);
}

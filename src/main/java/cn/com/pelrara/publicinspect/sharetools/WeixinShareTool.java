/*
 * Shares text, images and web links to WeChat chat sessions through the Tencent SDK, implementing
 * IShareTools. Each send method builds a media object, wraps it in a WXMediaMessage, places that
 * in a SendMessageToWX.Req aimed at WXSceneSession and hands it to the IWXAPI from getAPI, which
 * is created lazily from the constructor's Context. Picture-based shares check that the file
 * exists, decode it and attach a 100x100 PNG thumbnail built by toPngBytes. Audio and video sends
 * only show a toast and return false.
 */
package cn.com.pelrara.publicinspect.sharetools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WeixinShareTool implements IShareTools {
	private IWXAPI api = null;
	/**
	 * Creates the IWXAPI on the first call from mContext and APP_ID and reuses it afterwards, so
	 * mContext must already be set before any method sends or registers.
	 */
	public IWXAPI getAPI() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(mContext, WeixinShareTool.APP_ID, false);
		}
		return api;
	}

	// 开放平台注册的APPID， 这是固定值
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	public Context mContext = null;
	public Boolean mIsAuth = false;

	public WeixinShareTool(Context ctx) {
		mContext = ctx;
	}

	/**
	 * 授权
	 */
	@Override
	public Boolean auth() {
		// send oauth request
		final SendAuth.Req req = new SendAuth.Req();
		// Requests OAuth with the post_timeline scope and a fixed state; the result only says
		// whether the SDK accepted the request for sending, not whether the user granted it.
		req.scope = "post_timeline";
		req.state = "none";
		if (getAPI().sendReq(req))
			return true;
		return false;
	}

	/**
	 * 将应用的APPID注册到微信
	 */
	@Override
	public Boolean register() {
		if (getAPI().registerApp(WeixinShareTool.APP_ID))
			return true;
		return false;
	}

	/**
	 * A null or zero-length string counts as empty; whitespace-only text counts as non-empty and
	 * will be sent.
	 */
	private Boolean isNotEmpty(String str) {
		if (str != null && !str.equals(""))
			return true;
		return false;
	}

	/**
	 * The tag is the type followed by the current millisecond count, such as "text" plus the clock
	 * value; a null type yields the bare count. Two calls with the same type in the same
	 * millisecond get the same tag.
	 */
	private String makeTransactionId(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect. With recycle set, the bitmap
	 * is recycled once its bytes are copied out, so callers must not draw it again.
	 */
	private static byte[] toPngBytes(Bitmap b, boolean recycle) {
		ByteArrayOutputStream ous = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, ous);
		byte[] data = ous.toByteArray();

		if (recycle) {
			b.recycle();
		}

		try {
			ous.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;

	}

	@Override
	public Boolean sendText(String content, String title, String backTo) {
		// Empty content returns false without contacting WeChat; otherwise the result is whatever
		// sendReq reports. The title goes into the message description, not its title.
		if (isNotEmpty(content)) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = content;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = title;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = makeTransactionId("text");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;

			if (getAPI().sendReq(req))
				return true;
		}
		return false;
	}

	@Override
	public Boolean sendAudio(String filePath, String title, String backTo) {
		showToast("发送audio文件暂时未开放");
		return false;
	}

	@Override
	public Boolean sendVideo(String filePath, String title, String backTo) {
		showToast("发送audio文件暂时未开放");
		return false;
	}

	public boolean sendWebPage(String url, String picturePath, String description, String title) {
		if (isNotEmpty(picturePath)) {
			File fp = new File(picturePath);
			if (!fp.exists()) {
				showToast("文件不存在: " + picturePath);
			} else {
				// initialize a WXWebpageObject object，
				WXWebpageObject webpageObj = new WXWebpageObject();
				webpageObj.webpageUrl = url;
				// 接着，initialize a WXMediaMessage object.
				WXMediaMessage msg = new WXMediaMessage(webpageObj);
				msg.title = title;
				msg.description = description;

				// make a small image.
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
				if (bitmap == null) {
					return false;
				}
				// The thumbnail is forced to exactly 100x100 pixels, so a non-square picture is
				// stretched; the thumbnail and the full decoded bitmap are both recycled once the
				// bytes exist.
				Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
				byte[] imgBytes = toPngBytes(thumb, true);
				bitmap.recycle();

				msg.thumbData = imgBytes;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = makeTransactionId("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				getAPI().sendReq(req);

				// Returns true once the request is built, whatever sendReq reports. It returns
				// false only for an empty path, a missing file or an undecodable picture.
				return true;

			}
		}
		return false;

	}

	private void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public Boolean sendPic(String picturePath, String description, String title) {
		if (isNotEmpty(picturePath)) {
			File fp = new File(picturePath);
			// A missing file returns false right after the toast, and an undecodable file returns
			// false with no toast.
			if (!fp.exists()) {
				showToast("对不起,所分享的图片文件不存在");
				return false;
			}

			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(picturePath); // 设置图片路径

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			msg.description = description;// 图片介绍
			msg.title = title;

			// make a small image.
			Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
			if (bitmap == null) {
				return false;
			}
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
			byte[] imgBytes = toPngBytes(thumb, true);
			bitmap.recycle();

			msg.thumbData = imgBytes;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = makeTransactionId("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			if (getAPI().sendReq(req))
				return true;
		}
		return false;

	}

	@Override
	public Boolean isAuth() {
		return mIsAuth;
	}

}

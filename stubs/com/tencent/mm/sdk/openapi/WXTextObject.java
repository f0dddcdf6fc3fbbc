// Stand-in for the old WeChat SDK's WXTextObject (not served): text to share.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}

// Stand-in for the old WeChat SDK's WXMediaMessage (not served): the message of a share request.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/** What a message carries: text, a web page or an image. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}

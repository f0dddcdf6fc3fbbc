// Stand-in for the old WeChat SDK's IWXAPI (not served). Sharing goes to the WeChat app, which is
// not here: see WXAPIFactory for what the stand-in answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}

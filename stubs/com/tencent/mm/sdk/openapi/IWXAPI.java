// Stand-in for the old WeChat SDK's IWXAPI (not served). Sharing goes to the WeChat app, a plain
// stand-in here: see WXAPIFactory for what it answers and keeps.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}

// Stand-in for the old WeChat SDK's WXAPIFactory (not served). The WeChat app is a plain stand-in
// here: registering the app id succeeds (it is only kept), the app counts as installed and
// supporting the API, and each request sent to it is kept in received, the app's inbox; nothing is
// shown or sent further.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** The requests the stand-in WeChat app has been handed, oldest first. */
	public static final List<BaseReq> received = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				received.add(req);
				return true;
			}
		};
	}
}

// Stand-in for the WeChat share SDK: only the members this app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Makes the WeChat link. There is no WeChat app behind the stand-in: nothing is installed, registered or sent. */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}

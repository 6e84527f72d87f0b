// Stand-in for the WeChat share SDK: only the members this app calls.
package com.tencent.mm.sdk.openapi;

/** Link to the WeChat app. */
public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}

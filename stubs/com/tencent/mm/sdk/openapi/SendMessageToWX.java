// Stand-in for the WeChat share SDK: only the members this app calls.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	/** Share request: scene is a chat (WXSceneSession) or Moments (WXSceneTimeline). */
	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}

// Stand-in for the WeChat share SDK: only the members this app calls.
package com.tencent.mm.sdk.openapi;

/** A message to share: the media, a thumbnail (image bytes) and a title. */
public class WXMediaMessage {
	public WXImageObject mediaObject;
	public byte[] thumbData;
	public String title;
}

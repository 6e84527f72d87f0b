package com.selmemex.smart_movement.bean;

import android.content.Context;

import com.selmemex.smart_movement.helper.CommandHelper;
import com.selmemex.smart_movement.service.BLEService;

/**
 * One app notification forwarded to the band as 0x20 remind frames (see CommandHelper).
 * type: 0 QQ, 1 WeChat, 4 Facebook, 5 Twitter, 6 Gmail, 7 WhatsApp.
 */
public class Notification {

	/** 帧间隔，与 BLEService 消息队列的 300 ms 相同 */
	private static final long FRAME_INTERVAL = 300;

	private Context context;
	private int type;
	private String content;

	public Notification(Context context, int type, String content) {
		this.context = context;
		this.type = type;
		this.content = content;
	}

	/**
	 * 逐帧写入，帧间隔 300 ms，需在非主线程调用。
	 * @throws IllegalAccessException context 不是 BLEService，无法发送
	 */
	public void sendNotifi() throws IllegalAccessException {
		if (!(context instanceof BLEService)) {
			throw new IllegalAccessException("Notification needs a BLEService context to send");
		}
		BLEService service = (BLEService) context;
		byte[][] frames = CommandHelper.getRemindFrames(type, content);
		for (int i = 0; i < frames.length; i++) {
			if (i > 0) {
				try {
					Thread.sleep(FRAME_INTERVAL);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			service.send_notifi(frames[i]);
		}
	}
}

package com.selmemex.smart_movement.helper;

/**
 * The stored per-app notification forwarding switches (read by BLEService through
 * DeviceHelper.getWhichNotiChoose).
 */
public class NotificationServiceSPHelper {

	private static final String[] KEYS_NOTY = {"AS_IS_CHOOSE_QQ_NOTY", "AS_IS_CHOOSE_WECHAT_NOTY",
			"AS_IS_CHOOSE_FACEBOOK_NOTY", "AS_IS_CHOOSE_TWITTER_NOTY", "AS_IS_CHOOSE_GMAIL_NOTY",
			"AS_IS_CHOOSE_WHATSUP_NOTY"};

	/**
	 * Turns every app's switch off for the current default device.
	 */
	public static void letAllNotificationClose() {
		for (String key : KEYS_NOTY) {
			DeviceHelper.setWhichNotiChoose(key, false);
		}
	}
}

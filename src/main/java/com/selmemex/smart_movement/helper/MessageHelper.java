package com.selmemex.smart_movement.helper;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class MessageHelper {

	/**
	 * 从 SMS_RECEIVED 广播中取出短信，每个 pdu 一条；没有 pdu 时返回空数组。
	 */
	public static SmsMessage[] getMessagesFromIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		Object[] pdus = bundle == null ? null : (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return new SmsMessage[0];
		}
		String format = intent.getStringExtra("format");
		SmsMessage[] messages = new SmsMessage[pdus.length];
		for (int i = 0; i < pdus.length; i++) {
			messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
		}
		return messages;
	}
}

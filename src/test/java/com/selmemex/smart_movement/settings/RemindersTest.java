package com.selmemex.smart_movement.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.CommandHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.RemindHelper;
import com.selmemex.smart_movement.service.MessageNotificationService;
import com.selmemex.smart_movement.service.NotificationAccessbilityService;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

import kankan.wheel.widget.WheelView;
import standin.Band;

/** What the phone forwards to the band: calls, SMS and app notifications. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/** The band's remind frames of {@code type} (0x20 [1]), text from byte 4 of each. */
	static String reminded(Band band, int type) {
		StringBuilder text = new StringBuilder();
		for (byte[] frame : band.frames(0x20))
			if (frame[1] == type)
				text.append(new String(frame, 4, 16, java.nio.charset.StandardCharsets.UTF_8).replace("\0", ""));
		return text.toString();
	}

	@Test
	public void ringingCallReachesTheBandAfterTheDelayAndTheHangUpFollows() throws Exception {
		// non-Nordic firmware: the app also tells the band when the call ends
		Me me = new Me(new Band(), Manifest.permission.READ_PHONE_STATE);
		me.row(R.id.layout_call);
		me.<WheelView>view("FRAGMENT_SETTINGS_CALL", R.id.wheel_wheel).setCurrentItem(1); // 3 seconds
		me.click("FRAGMENT_SETTINGS_CALL", R.id.text_save);
		assertEquals(3, RemindHelper.getCallTime());
		assertEquals("3 seconds", me.<TextView>view("FRAGMENT_SETTINGS", R.id.text_call_state).getText().toString());

		TelephonyManager phone = (TelephonyManager) me.main.getSystemService(Context.TELEPHONY_SERVICE);
		long rang = System.currentTimeMillis();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		me.band.runUntil(() -> !reminded(me.band, CommandHelper.REMIND_CALL).isEmpty());
		assertTrue(System.currentTimeMillis() - rang >= 3000);
		assertEquals("13800138000", reminded(me.band, CommandHelper.REMIND_CALL));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "13800138000");
		Me.idle();
		List<byte[]> remind = me.band.frames(0x20);
		assertEquals(CommandHelper.REMIND_CALL_END, remind.get(remind.size() - 1)[1]);
	}

	@Test
	public void smsReachesTheBandWhenSwitchedOn() throws Exception {
		Me me = Me.h03pNordic(Manifest.permission.RECEIVE_SMS);
		Me.click(me.view("FRAGMENT_SETTINGS", R.id.tb_sms_state));
		assertTrue(RemindHelper.getSms());

		// SMS-DELIVER from +31641600986, "How are you?"
		String pdu = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
		byte[] bytes = new byte[pdu.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(pdu.substring(2 * i, 2 * i + 2), 16);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { bytes }).putExtra("format", "3gpp");
		me.main.sendBroadcast(sms);
		Me.idle();
		assertEquals("+31641600986", reminded(me.band, CommandHelper.REMIND_SMS));
	}

	@Test
	public void notificationsOfChosenAppsReachTheBand() throws Exception {
		Me me = Me.h03pNordic();
		Settings.Secure.putString(me.main.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(me.main, MessageNotificationService.class).flattenToString());
		me.row(R.id.layout_notification);
		me.click("FRAGMENT_SETTINGS_NOTIFICATION", R.id.button_switch_wechat);
		me.click("FRAGMENT_SETTINGS_NOTIFICATION", R.id.button_switch_whatsup);
		assertTrue(DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_WECHAT_NOTY"));
		assertEquals(false, DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_QQ_NOTY"));

		// the notification listener: a WeChat message longer than one frame
		MessageNotificationService listener = Robolectric.buildService(MessageNotificationService.class).create().get();
		String text = "Tom: dinner at eight tonight?";
		Notification notification = new Notification.Builder(me.main, "chat").setTicker(text).build();
		listener.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null,
				1000, 0, notification, Process.myUserHandle(), null, 0));
		me.band.runUntil(() -> reminded(me.band, 1).equals(text));

		// the accessibility service, once the 3 s gap between forwarded messages has passed
		NotificationAccessbilityService access = Robolectric.buildService(NotificationAccessbilityService.class)
				.create().get();
		Method connected = NotificationAccessbilityService.class.getDeclaredMethod("onServiceConnected");
		connected.setAccessible(true);
		connected.invoke(access);
		me.band.runUntil(() -> !MyApp.getIntance().isSending());
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName("com.whatsapp");
		event.getText().add("Ann: on my way");
		access.onAccessibilityEvent(event);
		me.band.runUntil(() -> reminded(me.band, 7).equals("Ann: on my way"));
		assertEquals(2, me.band.frames(0x20).get(0)[2]); // WeChat's text took two frames
	}
}

package com.selmemex.smart_movement.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.TimerHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Forwards the ticker text of notifications from six listed packages as a local broadcast, using
 * NotificationAccessbilityService's action and extra keys.
 */
public class MessageNotificationService extends NotificationListenerService {
	private Timer delayTimer;
	@TargetApi(18)
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		super.onNotificationPosted(sbn);
		String packageName = sbn.getPackageName();
		if(packageName != null){
			switch (packageName) {
				case "com.whatsapp":
				case "com.google.android.gm":
				case "com.twitter.android":
				case "com.facebook.katana":
				case "com.tencent.mobileqq":
				case "com.tencent.mm":
                    // Notifications without ticker text are skipped.
                    if (sbn.getNotification().tickerText != null) {
                        String content = sbn.getNotification().tickerText.toString();
						if (content != null) {
							sendNotificationBroadCast(packageName, content);
						}
					}
					break;
			}
		}
		
	}
	
	private void sendNotificationBroadCast(String packageName,String content){
		// The isSending flag in MyApp is shared with NotificationAccessbilityService. After one
		// broadcast from either service, others are dropped for 3000 ms.
		if(MyApp.getIntance().isSending() == false){
			Intent intent = new Intent(NotificationAccessbilityService.NOTIFYCATION_ACTION);
			intent.putExtra(NotificationAccessbilityService.FROM_WHICH_APPLICATION,packageName);
			intent.putExtra(NotificationAccessbilityService.FROM_APPLICATION_CONTENT, content);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			MyApp.getIntance().setIsSending(true);
			startDelayTimer();
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		super.onNotificationRemoved(sbn);
	}
	private void startDelayTimer() {
		if(delayTimer == null){
			delayTimer = new Timer();
		}
		// After 3000 ms the task clears the flag and discards the timer, so the next call creates
		// a new one; a cancelled Timer cannot schedule again.
		delayTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				MyApp.getIntance().setIsSending(false);
				TimerHelper.cancelTimer(delayTimer);
				delayTimer = null;
			}
		}, 3000);
	}
}

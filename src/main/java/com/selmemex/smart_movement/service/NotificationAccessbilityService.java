package com.selmemex.smart_movement.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.TimerHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the same notification broadcast as MessageNotificationService, from accessibility events
 * limited in onServiceConnected to notification-state changes of six packages.
 */
public class NotificationAccessbilityService extends AccessibilityService {
	public static final String TAG = "AccessbilityService";
	/**
	 * Receivers match on this action and read the two extras below; MessageNotificationService
	 * sends with the same keys.
	 */
	public static final String NOTIFYCATION_ACTION = "NOTIFYCATION_ACTION";
	public static final String FROM_WHICH_APPLICATION = "FROM_WHICH_APPLICATION";
	public static final String FROM_APPLICATION_CONTENT = "FROM_APPLICATION_CONTENT";
	public static final String PACKAGE_QQ = "com.tencent.mobileqq";
	public static final String PACKAGE_WECHAT = "com.tencent.mm";
	public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
	public static final String PACKAGE_TWITTER = "com.twitter.android";
	public static final String PACKAGE_GMAIL = "com.google.android.gm";
	public static final String PACKAGE_WHATSUP = "com.whatsapp";
	private AccessibilityServiceInfo info;
	private Timer delayTimer;
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {

		Log.d(TAG, "onAccessibilityEvent");

		//获取事件的文本
		List<CharSequence> list = event.getText();
		if(list == null){
			return;
		}
        // Every non-empty text item is a candidate, but the isSending gate lets only the first
        // through. Later items in the list, and events within 3000 ms, are dropped.
        for(CharSequence current : list) {
        	 String s = current.toString();
            //获取事件的包名
        	String packageName = event.getPackageName().toString();
        	
            if (packageName != null && !"".equals(packageName)
              && current != null && !current.equals("")) {
				if (MyApp.getIntance().isSending() == false) {
					Intent intent = new Intent(NOTIFYCATION_ACTION);
					intent.putExtra(FROM_WHICH_APPLICATION, packageName);
					intent.putExtra(FROM_APPLICATION_CONTENT, s);
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					MyApp.getIntance().setIsSending(true);
					startDelayTimer();
				}
            }
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	private synchronized void startDelayTimer() {
		if(delayTimer == null){
			delayTimer = new Timer();
		}
		// Same cooldown as in MessageNotificationService: after 3000 ms the flag is cleared and
		// the timer discarded, because a cancelled Timer cannot be reused.
		delayTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (NotificationAccessbilityService.this) {
					MyApp.getIntance().setIsSending(false);
					TimerHelper.cancelTimer(delayTimer);
					delayTimer = null;
				}
			}
		}, 3000);
	}
	
	@Override
	public void onInterrupt() {

		Log.d(TAG, "onInterrupt");
	}

	@Override
	protected void onServiceConnected() {
		Log.d(TAG, "onServiceConnected");
		info = new AccessibilityServiceInfo();
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		// Events from any other package are not delivered to this service.
		info.packageNames = new String[]{
				PACKAGE_QQ,
				PACKAGE_WECHAT,
                PACKAGE_FACEBOOK,
                PACKAGE_TWITTER,
                PACKAGE_GMAIL,
				PACKAGE_WHATSUP
                };
		// Events of the same type are delivered no sooner than 100 ms after the previous one.
		info.notificationTimeout = 100;
		setServiceInfo(info);
	}
}

package com.selmemex.smart_movement.helper;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class AppHelper {

	/**
	 * Registers a receiver of the app's own broadcasts. From Android 13 it is not exported, so
	 * other apps cannot send to it; system broadcasts still arrive.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * method: check the status of current app, background or front end
	 * 
	 * @param context
	 *            , the current context
	 * @return true if it is background, and false if it is front end
	 */
	public static boolean isBackground(Context context) {

		boolean result = false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo apps : list) {
			// If no process with this package name is listed, the loop ends without a match and
			// the app counts as front end.
			if (apps.processName.equals(context.getPackageName())) {
				if (apps.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = true;
				}
				break;
			}
		}

		return result;
	}

	/**
	 * method: check status of an activity, running or not.
	 * 
	 * @param context
	 * @param urlActivity
	 *            , package name, the activity including the package name
	 * @return true if a task of this app has the given activity as its base activity
	 */
	public static boolean isMainActivityRunning(Context context, String urlActivity) {

		boolean result = false;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);

		String PackageName = null;

		// If the package lookup fails, PackageName stays null, no task can match and the method
		// returns false.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			PackageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A task matches only when its top activity belongs to this app and its base activity's
		// class name equals urlActivity. Only the first 100 tasks from getRunningTasks are
		// checked.
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(PackageName) && info.baseActivity.getClassName().equals(urlActivity)) {

				result = true;
				break;
			}

		}

		return result;
	}
}

package com.selmemex.smart_movement.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sharing a screenshot with other apps, and network checks.
 */
public class ShareHelper {

	private static final String FILE_NAME_SHARE = "share.png";

	/**
	 * The installed activities that take an image by ACTION_SEND, keyed by activity class name
	 * (e.g. "com.twitter.android.composer.ComposerActivity").
	 */
	public static Map<String, ResolveInfo> setShareApp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
		Map<String, ResolveInfo> map = new HashMap<String, ResolveInfo>();
		for (ResolveInfo info : list) {
			map.put(info.activityInfo.name, info);
		}
		return map;
	}

	/**
	 * Sends the picture, with text as the message, straight to the activity of resolveInfo.
	 */
	public static void actionShare_default(ResolveInfo resolveInfo, Activity activity, Bitmap bmp, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
		// Through the media store where it takes the picture, else as the saved file.
		String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, "share", null);
		if (uri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		} else {
			File file = new File(getImagePath(activity, bmp));
			if (!file.exists()) {
				return;
			}
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Saves the picture as PNG in the app's external files folder and returns the file path.
	 */
	public static String getImagePath(Activity activity, Bitmap bmp) {
		File file = new File(activity.getExternalFilesDir(null), FILE_NAME_SHARE);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("PNG compression failed");
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			file.delete();
		}
		return file.getPath();
	}

	// 是否安装了QQ
	public static boolean isQQClientAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		return false;
	}
}

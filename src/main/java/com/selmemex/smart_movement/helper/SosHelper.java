/*
 * Gathers helpers for the SOS and settings features: SIM presence, opening the app's system
 * settings page, a per-device SOS text kept in preferences, mapping a Locale to the numeric
 * language code sent to the hardware, and checking whether a location provider is on. The methods
 * share no state except the preference key that SaveSosMessage and getSosMessage both build from
 * the default device's name.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class SosHelper {
	public static boolean hasSimCard(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		boolean result = true;
		// Only the absent and unknown states count as no SIM. Every other state, including locked
		// or not-ready ones, returns true.
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			result = false; // 没有SIM卡
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			result = false;
			break;
		}
		return result;
	}

	public static void getAppDetailSettingIntent(Context context) {
		Intent localIntent = new Intent();
		// Starting an activity from a Context that is not an Activity requires a new task, and
		// this context may not be one.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and later open the standard app-details screen through a package: URI. The other
		// branch targets the older settings component by class name and passes the package name as
		// an extra.
		if (Build.VERSION.SDK_INT >= 9) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		context.startActivity(localIntent);
	}

	public static final String SOS_MESSAGE_SEND = "SOS_MESSAGE_SEND";
	/**
	 * getSosMessage returns this when no message has been saved for the current default device.
	 */
	public static final String DEFAULT_SOS_MESSAGE = "你好，我是***，我处于危险之中,请速来救援！！！";

	public static void SaveSosMessage(String sosMessage) {
		final int indexDeviceDefault = DeviceHelper.getDefaultDevice();
		// The key uses ARRAY_DEVICE_NAME, not the ARRAY_DEVICE used by the sleep keys. Switching
		// the default device shows that device's own message, or the default if it has none.
		SpHelper.putString(SOS_MESSAGE_SEND + DeviceHelper.ARRAY_DEVICE_NAME[indexDeviceDefault], sosMessage);

	}

	public static String getSosMessage() {
		final int indexDeviceDefault = DeviceHelper.getDefaultDevice();
		return SpHelper.getString(SOS_MESSAGE_SEND + DeviceHelper.ARRAY_DEVICE_NAME[indexDeviceDefault],
				DEFAULT_SOS_MESSAGE);
	}

	/*** push语言信息 ***/
	/**
	 * 获取对应设置给硬件的语言编号
	 */
	public static int getLanguageType(Locale locale) {
		// Stays -1 for any locale not matched below. Locale.equals needs an exact match of
		// language and country: zh_CN and zh map to 0 and zh_TW to 1, while en_CA and sv_SE return
		// -1.
		int language = -1;
		if (locale.equals(Locale.CHINESE)) {// 简体中硬件推送为0
			language = 0;
		} else if (locale.equals(Locale.CHINA)) {
			language = 0;
		} else if (locale.equals(Locale.JAPAN)) {// 日语硬件推送为9
			language = 9;
		} else if (locale.equals(Locale.JAPANESE)) {
			language = 9;
		} else if (locale.equals(Locale.ENGLISH)) {// 英语硬件推送为2
			language = 2;
		} else if (locale.equals(Locale.US)) {
			language = 2;
		} else if (locale.equals(Locale.UK)) {
			language = 2;
		} else if (locale.equals(Locale.FRENCH)) {// 法语硬件推送为4
			language = 4;
		} else if (locale.equals(Locale.FRANCE)) {
			language = 4;
		} else if (locale.equals(Locale.GERMAN)) {// 德语硬件推送为5
			language = 5;
		} else if (locale.equals(Locale.GERMANY)) {
			language = 5;
		} else if (locale.equals(Locale.ITALIAN)) {// 意大利语硬件推送为7
			language = 7;
		} else if (locale.equals(Locale.ITALY)) {
			language = 7;
		} else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {// 繁体中文
			language = 1;
		} else if (locale.equals(new Locale("sv"))) {// 瑞典语
			language = 3;
		} else if (locale.equals(new Locale("nl"))) {// 荷兰语
			language = 6;
		} else if (locale.equals(new Locale("es"))) {// 西班牙
			language = 8;
		} else if (locale.equals(new Locale("ru"))) {// 俄语
			language = 10;
		}

		return language;
	}

	/**
	 * 检测GPS或网络定位是否打开（Android 6.0以下直接返回true）
	 */
	public static boolean checkPositionServiceIsOpen(Context context) {
		boolean result = true;

		// Below API 23 the method returns true without checking. From API 23 on, either the GPS or
		// the network provider being enabled is enough.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean isGpsAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			result = isGpsAvailable || isNetworkAvailable;
		}
		return result;
	}

}

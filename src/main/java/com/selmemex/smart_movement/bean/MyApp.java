/*
 * Sets up app-wide state at launch and exposes the single instance through the static getIntance.
 * onCreate initializes the Baidu map SDK, opens the "KEY_WRISTBAND" preferences and one shared
 * editor, records the files directory, applies the stored language, loads fonts, fills the device
 * name list and moves the portrait file. Other code reaches the services, fonts, device names and
 * run flags through public fields on this instance, so they are shared across the process.
 */
package com.selmemex.smart_movement.bean;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.SlidingDrawer;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.SDKInitializer;
import com.selmemex.smart_movement.global.Global;
import com.selmemex.smart_movement.helper.FileHelper;
import com.selmemex.smart_movement.helper.LaguageHelper;
import com.selmemex.smart_movement.service.BLEService;
import com.selmemex.smart_movement.service.DownloadService;

import java.util.ArrayList;
import java.util.Locale;

public class MyApp extends Application {
	/**
	 * Static, so these two flags are shared by all code in the process regardless of instance.
	 */
	public static boolean isHeartSetWork = false;
	public static boolean isHeartSetContinue = false;

	/**
	 * Set in onCreate; getIntance returns null if called before this Application's onCreate runs.
	 */
	private static MyApp myApp;
	public BLEService mService;
	public DownloadService mServiceDownload;
	public Typeface face_number = null;
	public Typeface face = null;
	public ArrayList<String> listDevice;
	public SlidingDrawer slidingDrawer;
	public int densityDPI;
	private SharedPreferences sp;
	public boolean isCameraRun = false;

	public boolean isCameraRun() {
		return isCameraRun;
	}

	public void setIsCameraRun(boolean isRun) {
		isCameraRun = isRun;
	}

	/**
	 * One Editor serves every caller, so edits from different places share pending changes until
	 * one of them commits or applies.
	 */
	private SharedPreferences.Editor editor;
	private String filePath;

	public boolean isAriUpWork = false;

	@Override
	public void onCreate() {
		SDKInitializer.initialize(this.getApplicationContext());
		BMapManager.init();
		myApp = this;
		sp = getSharedPreferences("KEY_WRISTBAND", MODE_PRIVATE);
		editor = sp.edit();
		filePath = getFilesDir().getPath();

		// initFace is also called here, so the ACTION_FONT_CHANGED broadcast goes out at launch as
		// well as on later calls.
		initLanguage();
		initFace();
		initDeviceName();

		FileHelper.cutFile(Global.FILE_NAME_PORTRAIT,
				FileHelper.PATH_PORTRAIT_NEW + "head.jpg");
		// The base onCreate runs only after all setup above has finished.
		super.onCreate();
	}

	public static MyApp getIntance() {
		return myApp;
	}

	public SharedPreferences getSharedPreferences() {
		return sp;
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	public String getFilePath() {
		return filePath;
	}

	public SlidingDrawer getSlidingDrawer() {
		return slidingDrawer;
	}

	public void setSlidingDrawer(SlidingDrawer dw) {
		slidingDrawer = dw;
	}

	public boolean isSending = false;

	public boolean isSending() {
		return isSending;
	}

	public void setIsSending(boolean isSending) {
		this.isSending = isSending;
	}

	/**
	 * The number font is always the same; the text font depends on the language. When a custom
	 * language is chosen, type 1 gives "zh", type 2 "en", type 9 "ja", type 0 keeps the locale
	 * language and any other type gives "sv". For example, type 1 leads to "zh" and the FZLTHEL_TC
	 * font, while "sv" falls to the AGaramondPro font.
	 */
	public void initFace() {
		face_number = Typeface.createFromAsset(getAssets(),
				"fonts/AppleSDGothicNeo-Thin.otf");
		String language = Locale.getDefault().getLanguage();
		if (LaguageHelper.isSystemLanguage())
			language = Locale.getDefault().getLanguage();
		else {
			int type = LaguageHelper.getLaguageType();
			// type 0 keeps the default locale language
			if (type == 9)
				language = "ja";
			else if (type == 1)
				language = "zh";
			else if (type == 2)
				language = "en";
			else if (type != 0)
				language = "sv";
		}
		// startsWith lets any language code beginning with "zh" pick the Chinese font, while "ja"
		// and "en" must match exactly.
		if (language.startsWith("zh")) {
			face = Typeface.createFromAsset(getAssets(), "fonts/FZLTHEL_TC.TTF");
		} else if (language.equals("ja")) {
			face = Typeface.createFromAsset(getAssets(), "fonts/SIMKAI.TTF");
		} else if (language.equals("en")) {
			face = Typeface
					.createFromAsset(getAssets(), "fonts/useforenglish.TTF");
		} else {
			face = Typeface.createFromAsset(getAssets(),
					"fonts/AGaramondPro-Regular.otf");
		}
		// Sent on every call so that listeners can reload the new typefaces.
		Intent intent = new Intent("ACTION_FONT_CHANGED");
		sendBroadcast(intent);
	}

	/**
	 * Passes the stored system-or-custom choice and language type from LaguageHelper to
	 * LaguageHelper.setLanguage.
	 */
	public void initLanguage() {
		boolean issystem = LaguageHelper.isSystemLanguage();
		int type = LaguageHelper.getLaguageType();
		LaguageHelper.setLanguage(this, issystem, type);
	}

	/**
	 * Rebuilds a fixed list of two device names on each call, dropping anything added before.
	 */
	private void initDeviceName() {
		listDevice = new ArrayList<String>();
		listDevice.add("Wristband");
		listDevice.add("SH09");
	}

}

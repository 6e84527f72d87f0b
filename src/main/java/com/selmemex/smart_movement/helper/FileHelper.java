package com.selmemex.smart_movement.helper;

import com.selmemex.smart_movement.bean.MyApp;

import java.io.File;

/**
 * Folders under the app's external files directory for the downloaded APK, firmware images and
 * portraits. Every PATH_ ends with "/", so a file name can be appended directly. The paths are
 * built when the class is first used, which must be after MyApp.onCreate has set its instance.
 */
public class FileHelper {

	private static final String PATH_ROOT = MyApp.getIntance().getExternalFilesDir(null).getPath() + "/";

	public static final String PATH_APK = PATH_ROOT + "apk/";
	public static final String FILE_NAME_APK = PATH_APK + "Trasense.apk";
	public static final String PATH_IMG = PATH_ROOT + "img/";
	public static final String PATH_PORTRAIT_NEW = PATH_ROOT + "portrait/";

	/**
	 * Creates the folder and any missing parents.
	 */
	public static void newDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Moves a file to a new path, creating the target's folder. Nothing happens when the source
	 * does not exist, so a file already moved stays where it is.
	 */
	public static void cutFile(String from, String to) {
		File fileFrom = new File(from);
		if (!fileFrom.exists()) {
			return;
		}
		File fileTo = new File(to);
		newDir(fileTo.getParent());
		fileFrom.renameTo(fileTo);
	}
}

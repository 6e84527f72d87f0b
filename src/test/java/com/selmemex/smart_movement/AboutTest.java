package com.selmemex.smart_movement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.selmemex.smart_movement.helper.FileHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.yundong.trasense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.UpdateServer;

/** About and updates, against the update-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private final byte[] apk = new byte[5000];
	private UpdateServer server;

	@After
	public void stop() {
		server.stop();
	}

	private Activity launch() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return AppStart.launch(server.url());
	}

	static AlertDialog updateDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& shadowOf(dialog).getTitle().toString().equals(dialog.getContext().getString(R.string.About_Detects_new_version))
				? dialog : null;
	}

	@Test
	public void checkFindsNewVersionAndDownloadsApk() throws Exception {
		apk[4999] = 7;
		server = new UpdateServer(0).version(1, "1.1").file("/download/android_Trasense.apk", apk);
		Activity main = launch();
		AppStart.click(main, R.id.button_back); // first start: profile -> settings
		AppStart.click(main, R.id.layout_about);
		AppStart.click(main, R.id.layout_check_version);
		AppStart.await(() -> updateDialog() != null);
		assertTrue(shadowOf(updateDialog()).getMessage().toString().contains("1.1"));

		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One task at a time: the progress notification is posted before the download can end it.
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 3 && shadowOf(notifications).getAllNotifications().isEmpty(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		File file = new File(FileHelper.FILE_NAME_APK);
		AppStart.await(() -> shadowOf(notifications).getAllNotifications().isEmpty());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void autoCheckSwitchIsStoredAndGatesTheCheckAtStart() throws Exception {
		server = new UpdateServer(0).version(1, "1.1");
		Activity main = launch(); // switch off: no check
		AppStart.click(main, R.id.button_back);
		AppStart.click(main, R.id.layout_about);
		AppStart.click(main, R.id.button_switch);
		assertTrue(VersionHelper.getAutoCheckVersion());

		launch(); // switch on: the start checks and offers the update
		AppStart.await(() -> updateDialog() != null);
		assertEquals(Collections.singletonList("/GPSManager/servlet/GetVersions?flag=1"), server.requests);
	}
}

package com.selmemex.smart_movement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.service.DfuService;
import com.yundong.trasense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import no.nordicsemi.android.dfu.DfuBaseService;
import standin.Band;
import standin.UpdateServer;

/** The band's firmware update from About: check, download, then Nordic DFU (H03 Pro) or SUOTA (H03). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

	private static final String NEW = "20180101.H03.1.NP";
	private final byte[] firmware = new byte[500];
	private UpdateServer server;

	@After
	public void stop() {
		server.stop();
	}

	/** A bound band on Nordic H03 firmware; Me -> About -> check the band's version -> upgrade. */
	private MainActivity update(Band band) throws Exception {
		new Random(5).nextBytes(firmware);
		server = new UpdateServer(0).version(50, NEW).file("/download/H03P_NP.zip", firmware);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = AppStart.launchBound(band.version("20170301.H03.1.NP"), server.url());
		AppStart.click(main, R.id.radio_me);
		AppStart.click(main, R.id.layout_about);
		assertTrue(AppStart.click(main, R.id.layout_check_version_watch).isShown());
		AppStart.await(() -> AboutTest.updateDialog() != null);
		assertTrue(shadowOf(AboutTest.updateDialog()).getMessage().toString().contains(NEW));
		AboutTest.updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return main;
	}

	@Test
	public void h03ProStartsTheNordicDfuAndShowsItsProgressAndEnd() throws Exception {
		Band band = new Band();
		MainActivity main = update(band);
		band.runUntil(() -> band.last(0x7f) != null); // downloaded; the band is told to enter DFU mode
		new Band("DfuTarg", "C0:FF:EE:00:00:02").advertise(); // it does so at its address + 1
		shadowOf(Looper.getMainLooper()).idle();
		Intent dfu; // after the BLEService started at launch
		do dfu = shadowOf(main.getApplication()).getNextStartedService();
		while (!dfu.getComponent().getClassName().equals(DfuService.class.getName()));
		assertEquals("C0:FF:EE:00:00:02", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		assertArrayEquals(firmware, Files.readAllBytes(Paths.get(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH))));

		// What DfuService broadcasts while it flashes, and the legacy DFU's last log line.
		LocalBroadcastManager.getInstance(main).sendBroadcast(
				new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, 42));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog updating = ShadowDialog.getLatestDialog();
		assertTrue(updating.isShowing() && AppStart.texts(updating.getWindow().getDecorView()).contains("current process:42%"));
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(DfuBaseService.BROADCAST_LOG)
				.putExtra(DfuBaseService.EXTRA_LOG_MESSAGE, "[DFU] Activate and Reset request sent"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.About_Upgrade_success), ShadowToast.getTextOfLatestToast());
		assertTrue(!updating.isShowing() && ((RadioButton) main.findViewById(R.id.radio_home)).isChecked());
		assertEquals(NEW, VersionHelper.getVersionWatch());
	}

	@Test
	public void h03UploadsTheImageOverSuotaAndRestarts() throws Exception {
		// An H03 keeps its battery as a gear (3: under 5 %), which the Nordic check (>= 3) lets pass.
		Band band = new Band("Wristband", "C0:FF:EE:00:00:03").battery(4);
		MainActivity main = update(band);
		Thread[] upload = new Thread[1]; // the next task the app runs is the upload
		ShadowPausedAsyncTask.overrideExecutor(task -> (upload[0] = new Thread(task)).start());
		String done = main.getString(R.string.About_Upgrade_success);
		band.runUntil(() -> {
			if (upload[0] != null)
				upload[0].interrupt(); // cuts the upload's pauses (80 ms to 2 s each) short
			return done.equals(ShadowToast.getTextOfLatestToast());
		});
		assertArrayEquals(firmware, band.suotaImage());
		Dialog restart = ShadowDialog.getLatestDialog();
		assertTrue(restart.isShowing() && AppStart.texts(restart.getWindow().getDecorView())
				.contains(main.getString(R.string.About_Upgrade_Tracker_is_restarting)));
		main.finish(); // ends the restart dialog's timer with the screen
		AppStart.closeFinished();
	}
}

package com.selmemex.smart_movement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.settings.AboutFragment;
import com.selmemex.smart_movement.service.DfuService;
import com.yundong.trasense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import no.nordicsemi.android.dfu.DfuBaseService;
import standin.Band;
import standin.DfuTarget;
import standin.UpdateServer;

/** The band's firmware update from About: check, download, then Nordic DFU (H03 Pro) or SUOTA (H03). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

	private static final String NEW = "20180101.H03.1.NP";
	private static final String DFU_TARGET = "C0:FF:EE:00:00:02"; // the band's address + 1
	private final byte[] firmware = new byte[500];
	private final byte[] init = new byte[14]; // a DFU zip's init packet (its content is the bootloader's)
	{
		new Random(5).nextBytes(firmware);
		new Random(6).nextBytes(init);
	}
	private UpdateServer server;

	@After
	public void stop() {
		server.stop();
	}

	/** A bound band on Nordic H03 firmware; Me -> About -> check the band's version -> upgrade to {@code zip} (null: the server lacks it). */
	private MainActivity update(Band band, byte[] zip) throws Exception {
		server = new UpdateServer(0).version(50, NEW);
		if (zip != null)
			server.file("/download/H03P_NP.zip", zip);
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

	/**
	 * An H03 Pro upgrades with a DFU zip (the image and its init packet); the band, told to enter
	 * DFU mode, comes back as {@code target} at its address + 1. The host runs the DfuService the
	 * app starts until it stops.
	 */
	private MainActivity dfu(DfuTarget target) throws Exception {
		Band band = new Band();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("application.bin"));
			out.write(firmware);
			out.putNextEntry(new ZipEntry("application.dat"));
			out.write(init);
		}
		MainActivity main = update(band, zip.toByteArray());
		band.runUntil(() -> band.last(0x7f) != null); // downloaded; the band is told to enter DFU mode
		target.advertise();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dfu; // after the BLEService started at launch
		do dfu = shadowOf(main.getApplication()).getNextStartedService();
		while (!dfu.getComponent().getClassName().equals(DfuService.class.getName()));
		assertEquals(DFU_TARGET, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		ServiceController<? extends Service> service = AppStart.run(dfu);
		AppStart.await(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		return main;
	}

	@Test
	public void h03ProFlashesTheBandOverNordicDfuAndShowsItsProgressAndEnd() throws Exception {
		// The phone's DFU settings ask for receipt notifications (every 12 packets), as on Android 5.1 and older.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(AboutFragment.SETTINGS_PACKET_RECEIPT_NOTIFICATION_ENABLED, true).apply();
		DfuTarget target = new DfuTarget(DFU_TARGET);
		MainActivity main = dfu(target);
		assertArrayEquals(firmware, target.image());
		assertArrayEquals(init, target.initPacket());
		Dialog updating = ShadowDialog.getLatestDialog();
		assertEquals("current process:100%", ((TextView) updating.findViewById(android.R.id.message)).getText().toString());
		assertEquals(main.getString(R.string.About_Upgrade_success), ShadowToast.getTextOfLatestToast());
		assertTrue(!updating.isShowing() && ((RadioButton) main.findViewById(R.id.radio_home)).isChecked());
		assertEquals(NEW, VersionHelper.getVersionWatch());
	}

	@Test
	public void dfuTargetGoneMidUploadShowsTheFailure() throws Exception {
		DfuTarget target = new DfuTarget(DFU_TARGET).goneAfter(firmware.length / 2);
		MainActivity main = dfu(target);
		assertNull(target.image());
		assertEquals(main.getString(R.string.About_Upgrade_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFirmwareDownloadThatFailsShowsTheFailure() throws Exception {
		MainActivity main = update(new Band(), null); // the server lacks the file: 404
		AppStart.await(() -> main.getString(R.string.About_Upgrade_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void h03UploadsTheImageOverSuotaAndRestarts() throws Exception {
		// An H03 keeps its battery as a gear (3: under 5 %), which the Nordic check (>= 3) lets pass.
		Band band = new Band("Wristband", "C0:FF:EE:00:00:03").battery(4);
		MainActivity main = update(band, firmware);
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

package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import standin.Band;

/**
 * The band drops: in front the app scans with its connecting dialog, in the background quietly
 * while the background-scan switch is on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

	@Test
	public void aDroppedBandIsScannedForReconnectedAndSyncedAgain() throws Exception {
		Band band = new Band();
		MainActivity main = AppStart.launchBound(band);

		band.inRange(false).drop();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(band.phoneScanning());
		assertEquals(main.getString(R.string.Dialog_Bluetooth_connecting), connectingText());
		band.inRange(true).runUntil(() -> band.connected() && band.frames(0x71).size() == 2 && !main.isSyncing());
	}

	@Test
	public void inTheBackgroundADroppedBandIsScannedForOnlyWithTheBackgroundScanSwitchOn() throws Exception {
		Band band = new Band();
		MainActivity main = AppStart.launchBound(band);
		switchBackgroundScan(main); // on
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				main.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		band.inRange(false).drop();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(band.phoneScanning());
		assertNull(connectingText());
		band.inRange(true).runUntil(() -> band.connected() && band.frames(0x71).size() == 2 && !main.isSyncing());

		switchBackgroundScan(main); // off again
		band.drop();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(band.phoneScanning());
	}

	/** The Me tab's background-scan switch flipped and saved; back to Home. */
	private static void switchBackgroundScan(MainActivity main) {
		AppStart.click(main, R.id.radio_me);
		AppStart.click(main, R.id.layout_background);
		AppStart.click(main, R.id.button_switch);
		AppStart.click(main, R.id.text_save);
		AppStart.click(main, R.id.radio_home);
	}

	/** The text of the progress dialog on screen, or null. */
	private static String connectingText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing()
				? ((TextView) dialog.findViewById(R.id.text_message)).getText().toString() : null;
	}
}

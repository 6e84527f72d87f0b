package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Band;

/** Me -> scan list -> pick the band -> bound and synced; then unbind from the bound screen. */
@RunWith(RobolectricTestRunner.class)
public class BandBindTest {

	/** Both tests end on the scan list, whose 30 s scan timeout would stop a later test's scan. */
	@After
	public void leave() {
		AppStart.closeAll();
	}

	@Test
	public void bindFromTheScanListThenUnbind() throws Exception {
		AppStart.phoneReady();
		Band band = new Band().signal(-60);
		MainActivity main = (MainActivity) AppStart.launch();
		main.findViewById(R.id.button_back).performClick(); // first start shows Profile; back to Me
		idle();
		main.findViewById(R.id.layout_bound).performClick();
		idle();

		ListView list = main.findViewById(R.id.list_device);
		band.runUntil(() -> list.getAdapter().getCount() > 1); // row 0 is the pull-to-refresh header
		assertEquals(band.name(), ((TextView) list.getChildAt(1).findViewById(R.id.text_name)).getText().toString());
		ImageView bars = list.getChildAt(1).findViewById(R.id.image_signal);
		assertEquals(R.drawable.image_signal_3_watch, shadowOf(bars.getDrawable()).getCreatedFromResId());

		list.performItemClick(list.getChildAt(1), 1, 1);
		band.runUntil(() -> band.last(0x71) != null && !main.isSyncing());
		assertTrue(band.notifying());
		assertTrue(band.boundOnBand());
		assertEquals(band.address(), DeviceHelper.getBoundDeviceAddress());

		main.findViewById(R.id.radio_me).performClick();
		idle();
		ImageView lock = main.findViewById(R.id.iv_me_bound);
		assertEquals(R.drawable.image_setting_watch_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.layout_bound).performClick();
		idle();
		main.findViewById(R.id.image_bound).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		band.runUntil(() -> !band.connected());
		assertNull(DeviceHelper.getBoundDeviceAddress());
		assertFalse(band.boundOnBand());
	}

	@Test
	public void bluetoothBackOnWhileTheScanListIsOpenScansAgain() throws Exception {
		AppStart.phoneReady();
		Band band = new Band();
		MainActivity main = (MainActivity) AppStart.launch();
		main.findViewById(R.id.button_back).performClick();
		idle();
		main.findViewById(R.id.layout_bound).performClick();
		band.runUntil(band::phoneScanning);
		bluetooth(main, BluetoothAdapter.STATE_OFF);
		assertFalse(band.phoneScanning());
		bluetooth(main, BluetoothAdapter.STATE_ON);
		assertTrue(band.phoneScanning());
	}

	private static void bluetooth(MainActivity main, int state) {
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

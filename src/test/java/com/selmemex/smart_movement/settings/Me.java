package com.selmemex.smart_movement.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.robolectric.RuntimeEnvironment;

import standin.Band;

/** The app started with a bound band of one type, connected and synced, on the Me tab. */
class Me {
	final Band band;
	final MainActivity main;

	/** A band bound as the scan screen binds it (H03 Pro for its name "WristbandH03"). */
	Me(Band band, String... permissions) throws Exception {
		this(band, -1, permissions);
	}

	/** {@code deviceType}, when not -1, is the DeviceHelper.TYPE_DEVICE_* chosen for the band. */
	Me(Band band, int deviceType, String... permissions) throws Exception {
		this.band = band;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		if (deviceType < 0) {
			main = AppStart.launchBound(band);
		} else {
			AppStart.bound(band, deviceType);
			main = AppStart.awaitSync(band, AppStart.launch());
		}
		click(main.findViewById(R.id.radio_me));
	}

	/** An H03 Pro on Nordic firmware ("NP"), the type whose rows the Me tab shows most of. */
	static Me h03pNordic(String... permissions) throws Exception {
		return new Me(new Band().version("20170301.H03.1.NP"), permissions);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	/** Taps a row of the Me tab. */
	void row(int id) {
		click(view("FRAGMENT_SETTINGS", id));
	}

	/** The screen shown under {@code tag}. */
	Fragment screen(String tag) {
		idle();
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(tag + " shown", fragment != null && fragment.isVisible());
		return fragment;
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(String tag, int id) {
		return (T) screen(tag).getView().findViewById(id);
	}

	void click(String tag, int id) {
		click(view(tag, id));
	}

	/** Unsigned bytes 1..n of the last frame of {@code command} the band got. */
	int[] sent(int command, int n) {
		byte[] frame = band.last(command);
		assertTrue("band got 0x" + Integer.toHexString(command), frame != null);
		int[] out = new int[n];
		for (int i = 0; i < n; i++)
			out[i] = frame[i + 1] & 0xff;
		return out;
	}
}

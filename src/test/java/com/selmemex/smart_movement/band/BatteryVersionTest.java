package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Band;

/** The band's battery and version, read in the sync, shown in Me, About and the battery screen. */
@RunWith(RobolectricTestRunner.class)
public class BatteryVersionTest {

	@Test
	public void batteryAndVersionShowAndTheBatteryScreenRefreshes() throws Exception {
		Band band = new Band().battery(80).version("20170301.H03.1.2");
		MainActivity main = AppStart.launchBound(band);
		main.findViewById(R.id.radio_me).performClick();
		idle();
		assertEquals("80 %", text(main, R.id.text_battery));

		main.findViewById(R.id.layout_about).performClick();
		idle();
		assertEquals("20170301.H03.1.2", text(main, R.id.text_version_code_watch));
		main.findViewById(R.id.button_back).performClick();
		idle();

		main.findViewById(R.id.layout_battery).performClick();
		idle();
		TextView level = main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS_BATTERY")
				.getView().findViewById(R.id.text_battery);
		assertEquals("80 %", level.getText().toString());
		band.battery(35);
		main.findViewById(R.id.image_battery).performClick();
		band.runUntil(() -> level.getText().toString().equals("35 %"));
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

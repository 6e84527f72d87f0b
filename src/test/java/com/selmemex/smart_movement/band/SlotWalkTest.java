package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertEquals;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Band;

/** Which record slots and hours a sync asks the band for: a full walk, then a partial one. */
@RunWith(RobolectricTestRunner.class)
public class SlotWalkTest {

	@Test
	public void aFullSyncWalksEverySlotFromTheOldestAndAPartialSyncOnlyTodaysHour() throws Exception {
		Band band = new Band().slots(5);
		MainActivity main = AppStart.launchBound(band); // first sync of the day: full
		int today = band.frames(0x13).get(band.frames(0x13).size() - 1)[1];
		List<String> walk = new ArrayList<>();
		for (int k = 1; k <= 5; k++)
			for (int hour = 0; hour < 24; hour += 6)
				walk.add((today + k) % 5 + "/" + hour);
		assertEquals(walk, asked(band, 0x13));
		assertEquals(walk, asked(band, 0x11));

		int hour = band.last(0x01)[5]; // the hour of the clock the app set
		AppStart.tap(SyncTest.shown(main, "FRAGMENT_HOME").findViewById(R.id.layout_circle));
		band.runUntil(() -> band.frames(0x71).size() == 2 && !main.isSyncing());
		walk.add(today + "/" + hour);
		assertEquals(walk, asked(band, 0x13));
		assertEquals(walk, asked(band, 0x11));
	}

	/** slot/hour of every record request of one command, in order. */
	private static List<String> asked(Band band, int command) {
		List<String> out = new ArrayList<>();
		for (byte[] frame : band.frames(command))
			out.add(frame[1] + "/" + frame[2]);
		return out;
	}
}

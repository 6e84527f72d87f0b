package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selmemex.smart_movement.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import standin.Band;

/** The start: launcher -> splash animation -> MainActivity. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartTest {

	@Test
	public void startsIntoMainActivity() throws Exception {
		Activity main = AppStart.launch();
		assertEquals(MainActivity.class, main.getClass());
		String texts = AppStart.texts(main);
		System.out.println("=== On screen ===\n" + texts);
		System.out.println("Screenshot: " + AppStart.screenshot(main, "start").getAbsolutePath());
		assertTrue(texts.length() > 0);
	}

	/** The same start with the band stand-in bound and in range: the app connects and syncs. */
	@Test
	public void startsWithTheBandAndShowsTheSyncedDay() throws Exception {
		Calendar today = Calendar.getInstance();
		int[] walk = { 0, 0, 0, 0, 0, 0, 120, 840, 1250, 430, 310, 620, 980, 540, 260, 380, 720, 1430, 1010, 560,
				300, 180, 90, 0 };
		int[] hours = new int[today.get(Calendar.HOUR_OF_DAY) + 1]; // what the band has counted so far
		System.arraycopy(walk, 0, hours, 0, hours.length);
		int steps = 0;
		for (int h : hours)
			steps += h;
		Band band = new Band().steps(today, hours).battery(76)
				.sleep(today, 1, 5, 10, 10, 10).sleep(today, 2, 10, 10, 5, 5).sleep(today, 3, 3, 5, 10, 10);
		MainActivity main = AppStart.launchBound(band);
		String texts = AppStart.texts(main);
		System.out.println("=== On screen, band synced ===\n" + texts);
		System.out.println("Screenshot: " + AppStart.screenshot(main, "start-synced").getAbsolutePath());
		assertTrue(texts, texts.contains(String.valueOf(steps)));
	}
}

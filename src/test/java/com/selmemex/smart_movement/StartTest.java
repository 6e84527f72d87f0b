package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selmemex.smart_movement.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launcher -> splash animation -> MainActivity. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
}

package com.selmemex.smart_movement.helper;

import java.util.Timer;

public class TimerHelper {

	/**
	 * Cancels the timer if there is one; a null timer is ignored.
	 */
	public static void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}
}

/*
 * Smooths RSSI readings with a moving average over the last four samples and maps a reading to a 0
 * to 5 signal level. The sample window is static, so every caller shares one history.
 */
package com.selmemex.smart_movement.helper;

public class RssiHelper {
	private static int[] rssiMoment = new int[RssiHelper.SECOND_TIMES];
	private static int[] rssiAverage = new int[RssiHelper.SECOND_TIMES];

	public static final int SECOND_TIMES = 4;
	public static final int TIMES_GET_RSSI = 500;

	public static final int TYPE_RSSI_0 = 0;
	public static final int TYPE_RSSI_1 = 1;
	public static final int TYPE_RSSI_2 = 2;
	public static final int TYPE_RSSI_3 = 3;
	public static final int TYPE_RSSI_4 = 4;
	public static final int TYPE_RSSI_5 = 5;

	public static int getRssiAverage(int rssi) {
		int rssiSum = 0;
		int expenseDivider = 0;
		// While the last slot is still 0, each sample fills the first empty slot and the filled
		// slots are averaged; -60 then -70 gives -60, then -130 / 2 = -65. After that the window
		// shifts left and the newest sample goes last. A sample of exactly 0 looks like an empty
		// slot.
		if (rssiMoment[RssiHelper.SECOND_TIMES - 1] == 0) {
			for (int i = 0; i < RssiHelper.SECOND_TIMES; i++) {
				if (rssiMoment[i] != 0) {
					expenseDivider++;
					rssiSum += rssiMoment[i];
				} else {
					rssiMoment[i] = rssi;
					expenseDivider++;
					rssiSum += rssiMoment[i];
					break;
				}
			}
			return rssiSum / expenseDivider;
		} else {
			for (int i = 0; i < RssiHelper.SECOND_TIMES - 1; i++) {
				rssiAverage[i] = rssiMoment[i + 1];
				rssiSum += rssiAverage[i];
			}

			rssiAverage[RssiHelper.SECOND_TIMES - 1] = rssi;
			rssiSum += rssiAverage[RssiHelper.SECOND_TIMES - 1];
			
			// Both fields now point to one array; the left shift above still works in place
			// because slot i is read from i+1 before i+1 is written.
			rssiMoment = rssiAverage;
			return rssiSum / RssiHelper.SECOND_TIMES;
		}
	}

	public static int getRssiLevel(int rssi) {
		// Bands are 0 to -42 for 5, then steps of about 12 dB down to -89 for 1; positive values
		// and anything below -89 give 0.
		if (rssi <= 0 && rssi >= -42) {
			return 5;
		} else if (rssi < -42 && rssi >= -54) {
			return 4;
		} else if (rssi < -54 && rssi >= -66) {
			return 3;
		} else if (rssi < -66 && rssi >= -78) {
			return 2;
		} else if (rssi < -78 && rssi >= -89) {
			return 1;
		} else {
			return 0;
		}
	}
}

package com.selmemex.smart_movement.main.helper;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.service.BLEService;

/**
 * Band link actions MainActivity runs in many places.
 */
public class MainBleHelper {

	/**
	 * Drops the link to the band. A connected link is only asked to disconnect: BLEService closes
	 * the GATT when the disconnect arrives. A link still connecting, or one that failed, gets no
	 * such callback, so its GATT is closed here at once. Does nothing while the service is not
	 * bound.
	 */
	public static void disconnect() {
		BLEService mService = MyApp.getIntance().mService;
		if (mService == null) {
			return;
		}
		mService.disconnect();
		if (mService.getConnectionState() != BLEService.STATE_CONNECTED) {
			mService.close();
		}
	}
}

package com.selmemex.smart_movement.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.selmemex.smart_movement.service.BLEService;
import com.yundong.trasense.R;

/**
 * Each command is sent only when getConnectionState() returns BLEService.STATE_CONNECTED. Any
 * other state takes the "not connected" branch, and the command is dropped rather than queued.
 */
public class SyncHelper {	
	private static final String TAG = "SyncHelper";


	
	/*********************** 设置本次绑定为非确认绑定 ***********************************/
	public static void setBoundStateNoConfirm(Context context,BLEService mService) {
		// A null service also takes the toast branch.
		if (mService != null && mService.getConnectionState() == BLEService.STATE_CONNECTED)
			mService.set_bound_state_no_confirm();
		else {
			Log.i(TAG, "not connected to your device");
			Toast.makeText(context, context.getString(R.string.Dialog_Please_connect_to_your_band_firstly), Toast.LENGTH_SHORT).show();
		}
	}
	
	/*********************** 查询本次绑定是否为确认绑定 ***********************************/
	public static void getBoundState(Context context,BLEService mService) {
		if (mService != null && mService.getConnectionState() == BLEService.STATE_CONNECTED)
			mService.get_bound_state();
		else {
			Log.i(TAG, "not connected to your device");
			Toast.makeText(context, context.getString(R.string.Dialog_Please_connect_to_your_band_firstly), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void beginScanDevice(BLEService mService) {
		if (mService != null) {
			// Scans only when the state is not STATE_CONNECTED, so a connected device is never
			// interrupted. A null service does nothing.
			if (mService.getConnectionState() != BLEService.STATE_CONNECTED) {
				Log.i(TAG, "no connected device, begin to scan");
				mService.scan(true);
			}
	       
		}
	}
	
	
	
	public static void setNotifyTrue(BLEService mService) {
		// A failed call here is only logged, with no toast.
		if (mService != null && mService.getConnectionState() == BLEService.STATE_CONNECTED)
			mService.set_notify_true();
		else {
			Log.i(TAG, "not connected to your device");
		}
	}
	/**
	 * One app-wide key, not per device. It reads false until set.
	 */
	public static void setIsBounding0509(boolean isFirstBound) {
		SpHelper.putBoolean(KEY_IS_BOUNDING_0509, isFirstBound);
	}
	public static boolean isBounding0509() {
		return SpHelper.getBoolean(KEY_IS_BOUNDING_0509, false);
	}
	
	
	

	private static final String KEY_IS_BOUNDING_0509 = "is_first_bound_0509";
}

package com.selmemex.smart_movement.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

/**
 * Class for initialise bluetooth adapter
 * 
 *
 */
public class BluetoothHelper {

	/**
	 * initialise bluetooth adapter, check the status of bluetooth and ask user to turn on
	 * 
	 * @param context
	 *            , activity
	 * @return adapter
	 */
	public static BluetoothAdapter initBluetooth_manual(Activity context) {

		BluetoothManager mBluetoothManager = null;
		BluetoothAdapter mBtAdapter = null;

		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			// With no Bluetooth service there is no adapter, and callers get null.
			if (mBluetoothManager == null) {
				return null;

			}
		}

		mBtAdapter = mBluetoothManager.getAdapter();
		if (mBtAdapter == null) {
			return null;
		}

		if (!mBtAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

			// Request code 11 is what the caller's onActivityResult receives. The user answers the
			// enable dialog later, so the adapter below may still be off when it is returned.
			context.startActivityForResult(enableIntent, 11);

		}

		return mBtAdapter;

	}

	/**
	 * initialise bluetooth adapter, not check the status of bluetooth
	 * 
	 * @param context
	 *            , activity
	 * @return adapter
	 */
	public static BluetoothAdapter initBluetooth_auto(Activity context) {

		BluetoothManager mBluetoothManager = null;
		BluetoothAdapter mBtAdapter = null;

		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return null;

			}
		}

		mBtAdapter = mBluetoothManager.getAdapter();

		return mBtAdapter;

	}

	/**
	 * method: get bytes value title, if it is negative number, then add 256(total number of byte)
	 * 
	 * @param title
	 *            , byte value
	 * @return integer value
	 */
	public static int getByteValue(byte title) {

		int value = title;
		// Reads the byte as unsigned, for example -1 becomes 255 and -128 becomes 128, so the
		// result is always 0 to 255.
		if (title < 0) {
			value += 256;
		}
		return value;
	}

}

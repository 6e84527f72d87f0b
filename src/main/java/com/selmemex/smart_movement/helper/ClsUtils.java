package com.selmemex.smart_movement.helper;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Calls hidden BluetoothDevice pairing methods by reflection.
 */
public class ClsUtils {

	public static boolean createBond(Class<BluetoothDevice> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	public static boolean setPin(Class<BluetoothDevice> btClass, BluetoothDevice btDevice, String pin) throws Exception {
		Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
		return (Boolean) setPinMethod.invoke(btDevice, new Object[] { pin.getBytes() });
	}

	public static boolean cancelPairingUserInput(Class<BluetoothDevice> btClass, BluetoothDevice btDevice) throws Exception {
		Method cancelMethod = btClass.getMethod("cancelPairingUserInput");
		return (Boolean) cancelMethod.invoke(btDevice);
	}
}

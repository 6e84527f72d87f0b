package com.selmemex.smart_movement.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A band found by the scan (or already paired), with its last signal strength.
 */
public class Device {
	private String name;
	private String mac;
	private int rssi;
	private BluetoothDevice device;
	private boolean isPair;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public void setIsPair(boolean isPair) {
		this.isPair = isPair;
	}
}

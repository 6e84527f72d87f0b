package com.selmemex.smart_movement.helper;

import com.selmemex.smart_movement.bean.Device;

import java.util.Comparator;

/**
 * Orders scanned bands by signal strength, strongest (highest RSSI) first.
 */
public class MyCompartor implements Comparator<Device> {

	@Override
	public int compare(Device lhs, Device rhs) {
		return Integer.compare(rhs.getRssi(), lhs.getRssi());
	}
}

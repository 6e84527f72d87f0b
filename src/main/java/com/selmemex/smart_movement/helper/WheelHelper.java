package com.selmemex.smart_movement.helper;

import kankan.wheel.widget.WheelView;

/**
 * Wheel selection by item text.
 */
public class WheelHelper {

	/**
	 * Selects the first item equal to value. A value not among the items leaves the wheel as it
	 * is.
	 */
	public static void setWheelCurrentItem(String value, String[] items, WheelView wheel) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(value)) {
				wheel.setCurrentItem(i);
				return;
			}
		}
	}
}
